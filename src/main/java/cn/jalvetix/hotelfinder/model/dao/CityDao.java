/*
 * Stores city records as LocationItem rows in city_table and reads them back. Each read method
 * queries the shared helper's database, copies the cursor column by column into a LocationItem and
 * closes the cursor. Each write method copies the item's fields into ContentValues and inserts
 * them. Every method other than createTable assumes city_table already exists with the columns
 * that createTable builds.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class CityDao extends CommonDao<LocationItem> {
	private static final String TAG = CityDao.class.getSimpleName();
    public static final String TABLE_NAME = "city_table";
    public static final String PINYIN_KEY = "pinyin";
    public static final String LAT_KEY = "latitude";
    public static final String LON_KEY = "longitude";
    public static final String HOT_INDEX_KEY = "hot_index";
    public static final String TYPE_KEY = "type";
    public static final String SUPPORTSUBSYS_KEY = "support_sub_system";

    @Override
	public LocationItem findItemById(String id) {
    	LocationItem item = new LocationItem();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Matches on the primary key, so at most one row comes back.
		Cursor cur = db.query(TABLE_NAME, null, ID_KEY+"=?", new String[] {id}, null,  null, null, null);
		cur.moveToFirst();
		// moveToFirst on an empty cursor leaves it after the last row, so this is the no-match
		// case: the cursor is closed and null is returned.
		if(cur.isAfterLast()){
			cur.close();
			return null;
		}else{
			item.setId(cur.getString(cur.getColumnIndex(ID_KEY)));
			item.setName(cur.getString(cur.getColumnIndex(NAME_KEY)));
			item.setNamePinyin(cur.getString(cur.getColumnIndex(PINYIN_KEY)));
			item.setLat(cur.getString(cur.getColumnIndex(LAT_KEY)));
			item.setLon(cur.getString(cur.getColumnIndex(LON_KEY)));
			item.setHotIndex(cur.getString(cur.getColumnIndex(HOT_INDEX_KEY)));
			item.setType(cur.getString(cur.getColumnIndex(TYPE_KEY)));
			
			cur.close();
		}
		return item;
	}
    
    public LocationItem findItemByName(String name) {
    	LocationItem item = null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// Name has no unique constraint, so several rows can match; only the first row the cursor
		// returns is used.
		Cursor cur = db.query(TABLE_NAME, null, NAME_KEY+"=?", new String[] {name}, null,  null, null, null);
		cur.moveToFirst();
		if(cur.isAfterLast()){
			cur.close();
			return null;
		}else{
			item =new LocationItem();
			item.setId(cur.getString(cur.getColumnIndex(ID_KEY)));
			item.setName(cur.getString(cur.getColumnIndex(NAME_KEY)));
			item.setNamePinyin(cur.getString(cur.getColumnIndex(PINYIN_KEY)));
			item.setLat(cur.getString(cur.getColumnIndex(LAT_KEY)));
			item.setLon(cur.getString(cur.getColumnIndex(LON_KEY)));
			item.setHotIndex(cur.getString(cur.getColumnIndex(HOT_INDEX_KEY)));
			item.setType(cur.getString(cur.getColumnIndex(TYPE_KEY)));
			
			cur.close();
		}
		return item;
	}

    @Override
    public List<LocationItem> findAllItems() {
    	List<LocationItem> list = new ArrayList<LocationItem>();
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		// Reads every row with no ordering clause; on an empty table the loop never runs and an
		// empty list, not null, comes back.
		Cursor cur = db.query(TABLE_NAME, null, null, null, null,  null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			LocationItem item = new LocationItem();
			item.setId(cur.getString(cur.getColumnIndex(ID_KEY)));
			item.setName(cur.getString(cur.getColumnIndex(NAME_KEY)));
			item.setNamePinyin(cur.getString(cur.getColumnIndex(PINYIN_KEY)));
			item.setLat(cur.getString(cur.getColumnIndex(LAT_KEY)));
			item.setLon(cur.getString(cur.getColumnIndex(LON_KEY)));
			item.setHotIndex(cur.getString(cur.getColumnIndex(HOT_INDEX_KEY)));
			item.setType(cur.getString(cur.getColumnIndex(TYPE_KEY)));
			
			list.add(item);
			
			cur.moveToNext();
		}
		cur.close();
		
        return list;
    }

    /**
     * Inserts one row. Because id is the primary key, inserting an existing id makes
     * SQLiteDatabase.insert return -1 without throwing, and the stored row is left unchanged.
     */
    @Override
    public void saveItem(LocationItem item) {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ID_KEY, item.getId());
		cv.put(NAME_KEY, item.getName());
		cv.put(PINYIN_KEY, item.getNamePinyin());
		cv.put(LAT_KEY, item.getLat());
		cv.put(LON_KEY, item.getLon());
		cv.put(HOT_INDEX_KEY, item.getHotIndex());
		cv.put(TYPE_KEY, item.getType());
		
		db.insert(TABLE_NAME, null, cv);
    }
    
    //save all found city list,at one time
    public void saveAllItem(List<LocationItem> cityList){
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// One ContentValues is reused for all items, and clear() after each insert keeps a field
    	// from one city from carrying into the next. Each insert runs on its own with no
    	// surrounding transaction, so a duplicate id skips only that city and the loop continues.
    	ContentValues cv = new ContentValues();
    	int len = cityList.size();
    	for(int i=0;i<len;i++){
    		LocationItem item = cityList.get(i);
    		cv.put(ID_KEY, item.getId());
    		cv.put(NAME_KEY, item.getName());
    		cv.put(PINYIN_KEY, item.getNamePinyin());
    		cv.put(LAT_KEY, item.getLat());
    		cv.put(LON_KEY, item.getLon());
    		cv.put(HOT_INDEX_KEY, item.getHotIndex());
    		cv.put(TYPE_KEY, item.getType());
    		
    		db.insert(TABLE_NAME, null, cv);
    		cv.clear();
    	}
    }

    @Override
    public void deleteItem(LocationItem item) {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// A null id skips the delete, but the database is still closed below.
    	if (item.getId() != null) {
    		db.delete(TABLE_NAME, ID_KEY+"=?", new String[]{item.getId()});
    	}
		db.close();
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }

    @Override
    public void createTable(SQLiteDatabase db) {
    	LogUtils.d(TAG, "createTable() -- start");
        // id and name are not null; every other column is nullable text, including latitude and
        // longitude, which are stored as strings.
        String create_table= "create table "+ TABLE_NAME + "(" 
	        + ID_KEY + " text primary key not null, " 
	        + NAME_KEY + " text not null, " 
	        + PINYIN_KEY + " text, " 
	        + LAT_KEY + " text, " 
	        + LON_KEY + " text,"
	        + HOT_INDEX_KEY  + " text,"
	        + TYPE_KEY  + " text,"
	        + SUPPORTSUBSYS_KEY + " text)";
        db.execSQL(create_table);
    }
    @Override
    public void deleteAll() {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// Removes every row but keeps the table.
    	db.delete(TABLE_NAME, null, null);
    }
}
