/*
 * Holds a list of LocationItem cities plus an id and name, and answers queries on that list
 * without reordering it. The queries return a full copy, a filter by pinyin initials typed one
 * letter per syllable, or the cities that have a hot index sorted by it. Each returns a new
 * ArrayList holding the same LocationItem objects.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityAdapter extends ItemAdapter<LocationItem>{

    private String id;

    private String name;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public List<LocationItem> getAllCity() {

        // A copy lets callers add or remove entries without altering the adapter's own list.
        List<LocationItem> mList = new ArrayList<LocationItem>();
        for(LocationItem locationItem:list){
            mList.add(locationItem);
        }
        return mList;
    }

    //按拼音首字母逐位筛选城市，每个字符对应拼音中的一个字
    public List<LocationItem> getCityByLetter(String firstLetter) {
        List<LocationItem> mList = new ArrayList<LocationItem>();
        // Empty input skips the loop and returns an empty list, not every city.
        if (firstLetter.length() != 0) {
            for (int i = 0; i < firstLetter.length(); i++) {
                String cell = firstLetter.substring(i, i + 1);
                // The first letter seeds mList from all cities, and each later letter i only
                // narrows it by syllable i, so for "bj" the pinyin "bei jing" passes both steps.
                if (i == 0) {
                    for(LocationItem locationItem:list){
                        String[] pyShort = locationItem.getNamePinyin().split(" ");
                        // Names with fewer syllables than letters, or with an empty syllable from
                        // doubled spaces, never match; case is ignored.
                        if (pyShort.length > i && pyShort[i].length() > 0 && cell.equalsIgnoreCase(pyShort[i].substring(0, 1))) {
                            mList.add(locationItem);
                        }
                    }
                } else {
                    List<LocationItem> m2List = new ArrayList<LocationItem>();
                    for (LocationItem locationItem : mList) {
                        String[] pyShort2 = locationItem.getNamePinyin().split(" ");
                        if (pyShort2.length > i && pyShort2[i].length() > 0 && cell.equalsIgnoreCase(pyShort2[i].substring(0, 1))) {
                            m2List.add(locationItem);
                        }
                    }
                    mList = m2List;
                    // Once nothing matches, later letters cannot add cities back, so the empty
                    // list returns early.
                    if (m2List.size() == 0) return mList;
                }
            }
        }
        return mList;
    }

    public List<LocationItem> getHotIndexOrderBy() {
        List<LocationItem> mList = new ArrayList<LocationItem>();
        for(LocationItem locationItem:list){
            // Cities with a null hot index are dropped rather than sorted.
            if(locationItem.getHotIndex()!=null){
                mList.add(locationItem);
            }
        }
        Comparator<LocationItem> comparator = new Comparator<LocationItem>(){
            public int compare(LocationItem l, LocationItem l2) {
                // Ascending numeric order, so "1" precedes "5"; a non-integer hot index makes
                // parseInt throw and aborts the sort.
                return Integer.parseInt(l.getHotIndex()) - Integer.parseInt(l2.getHotIndex());
            }
        };
        Collections.sort(mList, comparator);
        return mList;
    }
}
