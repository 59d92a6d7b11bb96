/*
 * Stores favorite hotels in fav_table_hotel and the cities they belong to in fav_table_city, so
 * the city table lists the cities that have favorites. saveItem writes to both tables. deleteItem
 * removes the hotel, then drops its city once getHotelListByCity finds no hotels left for it.
 * getHotelListsGroupByCity reads the city table and fetches each city's hotels. Every method here
 * except createTable and onUpdate works on mDatabase after openToWrite, so this instance joins
 * CommonDao's open count on first use.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import java.util.LinkedList;
import java.util.List;

public abstract class HotelFavoriteDao extends CommonDao<HotelItem> {
    private static final String TAG = HotelFavoriteDao.class.getSimpleName();
    
    public static final String TABLE_NAME_HOTEL = "fav_table_hotel";
    public static final String TABLE_NAME_CITY = "fav_table_city";
    private static String HOTEL_ID = "hotel_id";
    private static String HOTEL_NAME = "hotel_name";
    private static String HOTEL_STAR = "hotel_star";
    private static String HOTEL_ADDRESS = "hotel_address";
    private static String HOTEL_IMG = "hotel_img";
    private static String CITY_ID = "city_id";
    private static String CITY_NAME = "city_name";
    private static String HOTEL_LAT = "hotel_lat";
    private static String HOTEL_LON = "hotel_lon";
    private static String HOTEL_TYPE = "hotel_type";

    @Override
	public void deleteAll() {
    	// Clears both tables so that no city entry is left without its hotels.
    	openToWrite();
		mDatabase.delete(TABLE_NAME_HOTEL, null, null);
    	mDatabase.delete(TABLE_NAME_CITY, null, null);
	}

	@Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the hotel table is dropped; fav_table_city keeps its rows because createTable uses
        // IF NOT EXISTS.
        String sql="DROP TABLE IF EXISTS fav_table_hotel";
		db.execSQL(sql);
		createTable(db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        LogUtils.d(TAG, "createTable() -- start");
        
        // Both statements use IF NOT EXISTS, so calling createTable again on an existing database
        // does nothing.
        String sqlFav ="CREATE TABLE IF NOT EXISTS fav_table_hotel (" 
			        +HOTEL_ID+" text primary key, "
			        +HOTEL_NAME+" text , "
			        +HOTEL_STAR+" text , "
			        +HOTEL_ADDRESS+" text , "
			        +HOTEL_IMG+" text , "
			        +HOTEL_LAT+" text , "
			        +HOTEL_LON+" text , "
			        +HOTEL_TYPE+" text, "
			        +CITY_ID+" text , "
			        +CITY_NAME+" text);";
        
        String sqlCity ="CREATE TABLE IF NOT EXISTS fav_table_city (" 
		        +CITY_ID+" text primary key, "
		        +CITY_NAME+" text);";
        
		db.execSQL(sqlFav);
		db.execSQL(sqlCity);
    }

    @Override
    public HotelItem findItemById(String id) {
    	HotelItem item = null;
		openToWrite();
		if(id == null){
			return null;
		}
		// hotel_id is the primary key, so at most one row matches; a miss returns null.
		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, HOTEL_ID + "=?", new String[]{id}, null, null, null, null);
		cur.moveToFirst();
		if(cur.isAfterLast()){
			cur.close();
			return null;
		}else{
			item = new HotelItem();
			item.setId(cur.getString(cur.getColumnIndex(HOTEL_ID)));
			item.setName(cur.getString(cur.getColumnIndex(HOTEL_NAME)));
			item.setStar(cur.getString(cur.getColumnIndex(HOTEL_STAR)));
			item.setAddress(cur.getString(cur.getColumnIndex(HOTEL_ADDRESS)));
			item.setImg(cur.getString(cur.getColumnIndex(HOTEL_IMG)));
			item.setLatitude(cur.getString(cur.getColumnIndex(HOTEL_LAT)));
			item.setLongitude(cur.getString(cur.getColumnIndex(HOTEL_LON)));
			item.setCityId(cur.getString(cur.getColumnIndex(CITY_ID)));
			item.setCityName(cur.getString(cur.getColumnIndex(CITY_NAME)));
			item.setType(cur.getString(cur.getColumnIndex(HOTEL_TYPE)));
			
			cur.close();
		}
		return item;
    }

    @Override
    public List<HotelItem> findAllItems() {
        return null;
    }

    @Override
    public void saveItem(HotelItem item) {
    	// Items without an id or a city id are ignored without any error, because both tables key
    	// on these values.
    	if(item != null && item.getId() != null && item.getCityId() != null){
    		//save hotel_item into fav_table_hotel
    		openToWrite();
    		ContentValues cv = new ContentValues();
    		cv.put(HOTEL_ID, item.getId());
    		cv.put(HOTEL_NAME, item.getName());
    		cv.put(HOTEL_STAR, item.getStar());
    		cv.put(HOTEL_ADDRESS, item.getAddress());
    		cv.put(HOTEL_IMG, item.getImg());
    		cv.put(CITY_ID, item.getCityId());
    		cv.put(CITY_NAME, item.getCityName());
    		cv.put(HOTEL_LAT, item.getLatitude());
    		cv.put(HOTEL_LON, item.getLongitude());
    		cv.put(HOTEL_TYPE, item.getType());
    		
    		// A favorite already saved with this hotel_id violates the primary key, so insert
    		// returns -1 without throwing and the old row stays.
    		mDatabase.insert(TABLE_NAME_HOTEL, null, cv);
    		//save city_item into fav_table_city
    		ContentValues cvCity = new ContentValues();
    		cvCity.put(CITY_ID, item.getCityId());
    		cvCity.put(CITY_NAME, item.getCityName());
    		// The city row is inserted on every save. When the city is already listed, the primary
    		// key makes this insert fail quietly, which leaves one row per city.
    		mDatabase.insert(TABLE_NAME_CITY, null, cvCity);

    		LogUtils.e("HotelFavoriteDao", "item.getCityId()="+item.getCityId()+", item.getCityName()="+item.getCityName());
    	}
    }
    
    @Override
    public void deleteItem(HotelItem itemHotel) {
    	if(itemHotel != null && itemHotel.getId() != null){
    		openToWrite();
    		// The city id is read before the delete, since the hotel row is its only source and is
    		// gone afterwards.
    		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, HOTEL_ID+"=?", new String[]{itemHotel.getId()}, null, null, null);
    		String cityId = null;
    		if(cur != null && cur.getCount()>0){
    			cur.moveToFirst();
    			cityId = cur.getString(cur.getColumnIndex(CITY_ID));
    		}
    		if(cur != null){
    			cur.close();
    		}
    		//delete hotel item by hotelId
    		mDatabase.delete(TABLE_NAME_HOTEL, HOTEL_ID+"=?", new String[]{itemHotel.getId()});
    		//no one hotel of this city exist,then delete the city ralated
    		if(cityId != null){
    			// Example: with two favorites in city 7, deleting one leaves a list of one and the
    			// city stays. Deleting the second leaves an empty list, and city 7 is removed from
    			// fav_table_city.
    			List<HotelItem> hotelList = getHotelListByCity(cityId);
        		if(hotelList == null || hotelList.size() == 0){
        			deleteCityItem(cityId);
        		}
    		}
    	}
    }
    
    /**
     * Removes only the city row; hotels that still name this city remain in fav_table_hotel.
     */
    public void deleteCityItem(String cityid){
    	if(cityid != null){
    		openToWrite();
    		mDatabase.delete(TABLE_NAME_CITY, CITY_ID+"=?", new String[]{cityid});
    	}
	}

	public List<LocationItem> getCityList(){
		List<LocationItem> list = new LinkedList<LocationItem>();
		openToWrite();
		// There is no ordering clause, so the city order, and with it the group order in
		// getHotelListsGroupByCity, is whatever SQLite returns.
		Cursor cur = mDatabase.query(TABLE_NAME_CITY, null, null, null, null, null, null);
		if(cur != null && cur.getCount() > 0){
		    for(int i=0; i<cur.getCount(); i++){
		    	cur.moveToPosition(i);
		    	LocationItem item = new LocationItem();
		    	item.setId(cur.getString(cur.getColumnIndex(CITY_ID)));
		    	item.setName(cur.getString(cur.getColumnIndex(CITY_NAME)));
		    	list.add(item);
		    }
		}
    	cur.close();
		return list;
	}
    
    private List<HotelItem> getHotelListByCity(String cityId){
    	List<HotelItem> list = new LinkedList<HotelItem>();
		openToWrite();
		// Returns an empty list, never null, when the city has no favorites.
		Cursor cur = mDatabase.query(TABLE_NAME_HOTEL, null, CITY_ID+"=?", new String[]{cityId}, null, null, null);
		if(cur != null && cur.getCount() > 0){
		    for(int i=0; i<cur.getCount(); i++){
				cur.moveToPosition(i);
				HotelItem item = new HotelItem();
				item.setId(cur.getString(cur.getColumnIndex(HOTEL_ID)));
				item.setName(cur.getString(cur.getColumnIndex(HOTEL_NAME)));
				item.setStar(cur.getString(cur.getColumnIndex(HOTEL_STAR)));
				item.setAddress(cur.getString(cur.getColumnIndex(HOTEL_ADDRESS)));
				item.setImg(cur.getString(cur.getColumnIndex(HOTEL_IMG)));
				item.setLatitude(cur.getString(cur.getColumnIndex(HOTEL_LAT)));
				item.setLongitude(cur.getString(cur.getColumnIndex(HOTEL_LON)));
				item.setCityId(cur.getString(cur.getColumnIndex(CITY_ID)));
				item.setCityName(cur.getString(cur.getColumnIndex(CITY_NAME)));
				item.setType(cur.getString(cur.getColumnIndex(HOTEL_TYPE)));
				LogUtils.e("HotelFavoriteDao", "item.getImg()="+item.getImg());
				list.add(item);
		    }
	    }
		cur.close();
		return list;
    }
    
    /**
     * Produces one inner list per city row with a non-null id, in getCityList order, each holding
     * the favorites whose city_id matches. With no cities it returns an empty outer list.
     */
    public List<List<HotelItem>> getHotelListsGroupByCity(){
    	List<List<HotelItem>> groupList = new LinkedList<List<HotelItem>>();
    	List<LocationItem> cityList = getCityList();
        if(cityList != null && cityList.size() > 0){
        	for(int i=0; i<cityList.size(); i++){
        		LocationItem city = cityList.get(i);
        		if(city != null && city.getId() != null){
        			List<HotelItem> hotelList = getHotelListByCity(city.getId());
        			groupList.add(hotelList);
        		}
        	}
        }
        return groupList;
    }
    
    
}
