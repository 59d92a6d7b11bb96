/*
 * Adds three string properties and two linear lookups to the null-tolerant row list; each lookup
 * returns the first element whose name or id equals the argument.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter.common;

import cn.jalvetix.hotelfinder.model.item.Item;

public class ItemAdapter<E extends Item> extends BasicAdapter<E> {

    protected String cityId;
    protected String count;
    protected String version;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Scans in list order and stops at the first match. It returns null when the list is null or
     * empty, or when nothing matches; a null name argument never matches, because equals(null) is
     * false.
     */
    public E findItemByName(String name) {
        if (list != null) {
            for (E item : list) {
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Works like findItemByName but compares getId(). With duplicate ids, the earliest element in
     * the list wins.
     */
    public E findItemById(String id) {
        if (list != null) {
            for (E item : list) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

}
