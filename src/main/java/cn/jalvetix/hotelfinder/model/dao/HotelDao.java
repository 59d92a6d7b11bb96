/*
 * Keeps one row per id in hotel_table, holding a version string and a content value of the form
 * city_<id>. update() is the entry point for writes: it reads the stored version through
 * getVersion, then either inserts a new row or rewrites the version through setVersion.
 * findItemById returns the content column and getVersion returns the version column.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class HotelDao extends CommonDao<String> {
    public static final String TABLE_NAME = "hotel_table";
    public static final String LIST_VER = "ver";
    private static String CONTENT = "content";
    private static String CITY_PRE = "city_";

    @Override
	public void deleteAll() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	db.delete(TABLE_NAME, null, null);
    	db.close();
	}

	@Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and recreates the empty table.
        String sql="DROP TABLE IF EXISTS hotel_table";
		db.execSQL(sql);
		createTable(db);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql ="CREATE TABLE hotel_table (" 
			        +ID_KEY+" INTEGER primary key, "
			        +LIST_VER+" text , "
			        +CONTENT+" text);";
		db.execSQL(sql);
    }
    
    public long update(String id, String ver){
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// id must parse as a long, otherwise NumberFormatException is thrown before any database
    	// work. The parsed value is what is returned when the row already exists.
    	long ret = Long.parseLong(id);
    	String v = getVersion(id);
    	
    	// Null here means no row for this id was found. Example: update("42", null) inserts id 42,
    	// content "city_42" and version "0", then returns the new row id, or -1 if the insert
    	// fails.
    	if(v == null){
    		ContentValues cv = new ContentValues();
    		cv.put(ID_KEY, id);
    		cv.put(CONTENT, CITY_PRE + id);
    		cv.put(LIST_VER, (ver == null)?"0": ver);
    		ret = db.insert(TABLE_NAME, null, cv);
    	}else{
    		setVersion(id, ver);
    	}
    	return ret;
    }

    @Override
    public String findItemById(String id) {
        String content = null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if(id == null){
			return null;
		}
		Cursor cur = db.query(TABLE_NAME, null, ID_KEY + "=?", new String[]{id}, null, null, null, null);
		cur.moveToFirst();
		if(cur.isAfterLast()){
			cur.close();
			return null;
		}else{
			content = cur.getString(cur.getColumnIndex(CONTENT));
			cur.close();
		}
		return content;
    }

    @Override
    public List<String> findAllItems() {
        return null;
    }

    @Override
    public void saveItem(String item) {
    }
    
    public String getVersion(String id) {
    	String version = null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if(id == null){
			return null;
		}
		Cursor cur = db.query(TABLE_NAME, null, ID_KEY + "=?", new String[]{id}, null, null, null, null);
		cur.moveToFirst();
		if(cur.isAfterLast()){
			cur.close();
			return null;
		}else{
			version = cur.getString(cur.getColumnIndex(LIST_VER));
			cur.close();
		}
		return version;
	}
    
    public void setVersion(String id, String version){
    	SQLiteDatabase db = mDBHelper.getWritableDatabase(); 
    	ContentValues cv = new ContentValues();
    	cv.put(LIST_VER, version);
    	
    	// Unlike update(), this stores a null version as is rather than as "0".
    	db.update(TABLE_NAME, cv, "id = ?", new String[]{id});  
    }

    @Override
    public void deleteItem(String id) {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	if(id != null){
    		db.delete(TABLE_NAME, ID_KEY+"=?", new String[]{id});
    	}
		db.close();
    }

}
