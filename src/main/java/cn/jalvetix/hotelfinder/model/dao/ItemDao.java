/*
 * Abstract base that gives Item-typed DAOs the same static SQLiteOpenHelper from DBManager that
 * CommonDao uses.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.hotelfinder.model.DBManager;
import cn.jalvetix.hotelfinder.model.item.Item;

public abstract class ItemDao<E extends Item> implements IItemDao<E> {
    protected static SQLiteOpenHelper mDBHelper = 
            DBManager.instance().getDBHelper();

}
