/*
 * Builds a city picker list and its letter index from a list of LocationItem. prepareData lays out
 * the rows at construction: a leading locate row, a hot-city section, then one section per initial
 * letter from A to Z. Each section opens with a header row whose position goes into
 * mAlphabeticIndexer for getPositionByIndex. search replaces those rows with a flat list of
 * matches, and restore rebuilds the full layout. Matching is by Chinese name substring or, for
 * lowercase input, by pinyin syllables through isStringMatchCondition.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.Item;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CityListItem> items;
    private List<LocationItem> mAllCities;
    private HashMap<String, Integer> mAlphabeticIndexer;
    private Context mContext;
    private int mCityType;
    /**
     * These are two-letter pinyin initials; a match that stops right after one of them counts as
     * typing that whole initial.
     */
    private final static List<String> retroflexInitials = new ArrayList<String>();

    static {
        retroflexInitials.add("zh");
        retroflexInitials.add("ch");
        retroflexInitials.add("sh");
    }

    public CityListAdapter(Context context,List<LocationItem> allCities,int cityType) {
    	mContext = context;
    	mAllCities = allCities;
    	mAlphabeticIndexer = new HashMap<String,Integer>();
    	mCityType = cityType;
        mInflater = LayoutInflater.from(context);
        items = new ArrayList<CityListItem>();
        prepareData();
    }

    /**
     * 搜索
     * @param str
     */
     public void search(String str) {
      // Search results are plain city rows with no headers, so positions from getPositionByIndex
      // no longer line up until restore runs.
      items.clear();
      List<LocationItem> result = getCityByLetter(str);
      for (LocationItem city : result) {
       items.add(new CityListItem(city));
      }
      this.notifyDataSetChanged();
     }
     /**
      * 还原数据列表
      */
     public void restore() {
      items.clear();
      // The indexer is never cleared; rebuilding from the same mAllCities puts the same positions
      // back, overwriting the old entries.
      prepareData();
      this.notifyDataSetChanged();
     }

    /**
     * 根据首字母获取索引项
     * @param index
     */
     public int getPositionByIndex(String index){
    	 // Only letters with at least one city get an entry; for any other key the missing Integer
    	 // is unboxed and throws NullPointerException.
    	 return mAlphabeticIndexer.get(index);
     }
    /**
     * 添加数据
     */
    private void prepareData() {
        items.add(new CityListItem("定位到当前位置"));
        addHotCities();
        Map<String,List<CityListItem>> pinyinMap = createPinyinCityMap();
                
        // Walking from A to Z fixes the section order; map keys outside A to Z, such as a pinyin
        // starting with a digit, are never shown.
        for(char c='A';c<='Z';c++) {
            String key = String.valueOf(c);
        	if(pinyinMap.keySet().contains(key)) {
        		//字母表
	            items.add(new CityListItem(key));
	            //设置索引
	            mAlphabeticIndexer.put(key,items.size()-1);
	            //某个字母打头的所有城市
	            List<CityListItem> aphabeticCityList= pinyinMap.get(key);
	            if(aphabeticCityList!=null) {
	            	items.addAll(aphabeticCityList);
	            	//标识城市结尾
	            	aphabeticCityList.get(aphabeticCityList.size()-1).isLast = true;
	            }
        	}
        }
    }

    /**
     * 获得当地拼音到城市的映射
     */
    private Map<String,List<CityListItem>> createPinyinCityMap() {
        Map<String,List<CityListItem>> list = new HashMap<String, List<CityListItem>>();
        for(int i=0;i<mAllCities.size();i++){
            LocationItem city = mAllCities.get(i);
            String namePinyin = city.getNamePinyin();
            if(namePinyin!=null){
           	 namePinyin = namePinyin.trim();
           	 // Blank and single-character pinyin are skipped, so such cities appear only among hot
           	 // cities or in search results.
           	 if(namePinyin.length()>1) {
	            String firstLetter = namePinyin.substring(0, 1).toUpperCase();
	            List<CityListItem> aphabeticCityList = list.get(firstLetter);
	            if(aphabeticCityList==null){
	            	aphabeticCityList = new ArrayList<CityListItem>();
	            	list.put(firstLetter, aphabeticCityList);
	            }
	            aphabeticCityList.add(new CityListItem(city));
           	 }
           }
        }
        return list;
    }

    /**
     * 添加热门城市
     */
    private void addHotCities() {
        List<CityListItem> hotCities = new ArrayList<CityListItem>();
        for(int i=0;i<mAllCities.size();i++){
            LocationItem city = mAllCities.get(i);
            // Any non-null hot index qualifies, and cities keep their order in mAllCities rather
            // than an order set by the index value.
            if(city.getHotIndex()!=null)
            	hotCities.add(new CityListItem(city));
        }
        if(hotCities.size()>0){
        	items.add(new CityListItem("热门城市"));
        	items.addAll(hotCities);
        	items.get(items.size()-1).isLast = true;
        }
    }

    public List<LocationItem> getCityByLetter(String firstLetterOrName) {
        List<LocationItem> cityList = new ArrayList<LocationItem>();
    	// Null or empty input returns an empty list. Input made only of lowercase letters takes
    	// the pinyin path; anything else, including uppercase, is matched as a substring of the
    	// Chinese name.
    	if (firstLetterOrName != null && firstLetterOrName.length() > 0) {
	       if (firstLetterOrName.matches("[a-z]+")) {
	           for (LocationItem city : mAllCities) {
	               // A city without pinyin cannot match a pinyin search.
	               if (city.getNamePinyin() == null) {
	                   continue;
	               }
	               String[] pinyinFormatArray = city.getNamePinyin()
	                       .split(" ");
	               PinyinMatch match = isStringMatchCondition(pinyinFormatArray,
	                       firstLetterOrName);
	               // start == 0 keeps only matches that begin at the first syllable: for "bei
	               // jing", "bj" matches, but "jing" matches at syllable 1 and is dropped.
	               if (match != null && match.start == 0) {
	                   cityList.add(city);
	               }
	           }
	       } else {
	           for (LocationItem city : mAllCities) {
	               if (city.getName().contains(firstLetterOrName)) {
	                   cityList.add(city);
	               }
	           }
	       }
    	}
        return cityList;
    }

    /**
     * 按拼音音节逐个匹配输入串，必要时把zh/ch/sh拆分后重新匹配；不匹配时返回null
     */
    public PinyinMatch isStringMatchCondition(String[] source,
            String condition) {
        // i walks the syllables, j the character within syllable i, and m the position in the
        // condition; result.start is the syllable where the current attempt began.
        int i = 0;
        int j = 0;
        int m = 0;
        PinyinMatch result = new PinyinMatch();
        boolean flag = false;
        while (i < source.length) {

            // Consumes matching characters greedily; a ',' in the condition stops it and forces a
            // syllable boundary.
            while (j < source[i].length() && m < condition.length()
                    && condition.charAt(m) != ','
                    && source[i].charAt(j) == condition.charAt(m)) {
                m++;
                j++;
            }

            if (m == condition.length()) {
                // Example: [bei, jing] with "bj": b matches in bei, the mismatch at e keeps only
                // that initial, then j matches jing, giving start 0 and length 2.
                result.length = i - result.start + 1;
                return result;
            }

            // flag records that the current syllable matched at least one character.
            if (flag || j > 0) {
                flag = true;
            } else {
                flag = false;
            }

            if (condition.charAt(m) == ',') {
                j = 0;
                i++;
                m++;
                flag = false;
            } else if (j == source[i].length()) {
                j = 0;
                i++;
                flag = false;
            } else {
                // Example: [zhang, jia, kou] with "zhjk" stops after zh in zhang. Both letters
                // stay as the initial and matching moves on without rewinding m; then j and k
                // match the next two syllables.
                if (j == 2
                        && retroflexInitials.contains(source[i].substring(0, 2))) {
                    j = 0;
                    i++;
                    flag = false;
                } else if (flag) {
                    // On a partial match, only the first matched character is kept as this
                    // syllable's initial, and the other j-1 characters are given back to the next
                    // syllable.
                    m = m - j + 1;
                    j = 0;
                    i++;
                    flag = false;
                } else {
                    // Nothing matched in this syllable. If the consumed input holds z, c or s
                    // followed by h, a ',' is inserted before that h so the two letters must match
                    // separate syllables, and the match restarts from the beginning.
                    int pos = condition.substring(0, m).indexOf('h');
                    if (pos > 0
                            && retroflexInitials.contains(condition.substring(
                                    pos - 1, pos + 1))) {
                        StringBuilder sb = new StringBuilder(condition);
                        sb.insert(pos, ',');
                        condition = sb.toString();
                        m = 0;
                        j = 0;
                        i = 0;
                        flag = false;
                    } else {
                        // Otherwise the attempt restarts at the syllable after the current start:
                        // "jing" against [bei, jing] fails at bei and retries from jing with start
                        // 1.
                        j = 0;
                        m = 0;
                        i = result.start + 1;
                        flag = false;
                    }
                }
            }
            // Only a fresh attempt moves start; a rewind that leaves m above 0 keeps the original
            // start.
            if (j == 0 && m == 0) {
                result.start = i;
            }
        }
        // Running out of syllables before consuming the whole condition means no match.
        return null;
    }

    class PinyinMatch {
        public int start;
        public int length;
    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public CityListItem getItem(int position) {
        return items!=null?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
       // Row 0, the locate row, stays clickable although it is an index item; other headers are
       // disabled, and city rows follow the default.
       return position==0?true:items.get(position).type==CityListItem.TYPE_INDEX?false:super.isEnabled(position);
    }

    /**
     * 城市列表项
     */
    public class CityListItem {

        public static final int TYPE_INDEX=1;  //索引项
        public static final int TYPE_CITY=2;   //城市项
        public static final int TYPE_TRAVEL=3;
        private int type; //类型
        private String text; //显示串
        private Item location; //城市信息
        private boolean isLast;
        public CityListItem(String index) {
            text = index;
            type = TYPE_INDEX;
        }

        public CityListItem(LocationItem city) {
            location = city;
            type = TYPE_CITY;
        }


        public String getText() {
        	String result = "";
        	if(type==TYPE_INDEX){
        		result = text;
        	}else if(type==TYPE_CITY){
        		LocationItem areaOrCity = (LocationItem)location;
        		if(areaOrCity!=null){
        			result = areaOrCity.getName();
        		}
        	}
        	return result;
        }

        public LocationItem[] getLocation() {
        	// Index 1 is never filled here, and index rows return two nulls.
        	LocationItem result[] = new LocationItem[2];
        	if(type == TYPE_CITY)
        		result[0] = (LocationItem)location;
        	return result;
        }

        public int getType() {
        	return type;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh TextView for each call without reusing convertView. Row 0 gets the
        // city-row style even though it is a header, and other headers get the smaller gray style.
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        tv.setSingleLine(true);

        CityListItem item = getItem(position);
        if(item.getType()==CityListItem.TYPE_INDEX) {
          if(position==0) {
            tv.setPadding(DisplayUtils.dp2pix(mContext, 10),DisplayUtils.dp2pix(mContext, 10), 0, DisplayUtils.dp2pix(mContext, 10));
            tv.setTextSize(18);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.city_item_back_color));
            tv.setText(item.getText());
          }	else {
            tv.setPadding(DisplayUtils.dp2pix(mContext, 10),DisplayUtils.dp2pix(mContext, 5), 0, DisplayUtils.dp2pix(mContext, 5));
            tv.setTextSize(14);
            tv.setTextColor(Color.DKGRAY);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            tv.setText(item.getText());
          }
        } else {
          tv.setPadding(DisplayUtils.dp2pix(mContext, 10),DisplayUtils.dp2pix(mContext, 10), 0, DisplayUtils.dp2pix(mContext, 10));
          tv.setTextSize(18);
          tv.setTextColor(Color.BLACK);
          tv.setBackgroundColor(mContext.getResources().getColor(R.color.city_item_back_color));
          tv.setText(item.getText());
        }

        return tv;
    }
}
