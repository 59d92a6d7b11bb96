/*
 * Contract shared by the DAOs: find, save and delete for one item type E, plus createTable and
 * onUpdate, which take the SQLiteDatabase to work on as a parameter.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IItemDao<E> {
    public static int HOTEL_TYPE = 0x003;
    public static int CITY_TYPE = 0x001;
    public static int ORDER_TYPE = 0x002;
    public static int FLINGHT_ITINERARY_TYPE = 0x006;
    public static int FAV_HOTEL_TYPE = 0x005;
    public static int FAV_CANTEEN_TYPE = 0x007;
    public static int FAV_THEATER_TYPE = 0x008;
    /**
     * Column names shared by implementing tables: city_table uses both, and hotel_table uses
     * ID_KEY.
     */
    public static final String ID_KEY = "id";
    public static final String NAME_KEY = "name";
    
    public E findItemById(String id);
    public List<E> findAllItems();
    public void saveItem(E e);
    public void deleteItem(E e);
    public void deleteAll();
    
    public void createTable(SQLiteDatabase db);
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
}
