package cn.jalvetix.hotelfinder.model.parser.adapter.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows for a list screen. The list may be replaced or set to null through setList, so
 * clear, size, get and add check for null first.
 */
public class BasicAdapter<E> extends DefaultBasicAdapter {
    protected List<E> list = new ArrayList<E>();

    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

    public void initList() {
        // Swaps in a new empty list rather than clearing, so a list got earlier from getList keeps
        // its old contents.
        list = new ArrayList<E>();
    }

    public int size() {
        return list == null ? 0 : list.size();
    }

    public E get(int position) {
        // A null list gives null, but a position out of range still throws from List.get.
        return list == null ? null : list.get(position);
    }

    public void add(E object) {
        if (list == null) {
            list = new ArrayList<E>();
        }
        list.add(object);
    }

    /**
     * Returns the live list, not a copy; changes made by the caller show up here.
     */
    public List<E> getList() {
        return list;
    }

    public void setList(List<E> list) {
        // Stores the caller's list itself, or null.
        this.list = list;
    }
}
