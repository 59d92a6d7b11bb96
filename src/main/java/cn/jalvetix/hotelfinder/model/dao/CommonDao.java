/*
 * Base class for DAOs that share one SQLiteOpenHelper and count how many DAO instances hold the
 * database open, so that close() only closes it for the last one.
 */
package cn.jalvetix.hotelfinder.model.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.hotelfinder.model.DBManager;

import java.util.HashSet;
import java.util.Set;

public abstract class CommonDao<E> implements IItemDao<E> {

    /**
     * These fields are static, so the set and count are shared by every subclass instance; a DAO
     * is counted once however often it opens.
     */
    private static Set<CommonDao> mDaosUsingDatabase = new HashSet<CommonDao>();
    private static int mUseCount = 0;
    protected static SQLiteOpenHelper mDBHelper = 
            DBManager.instance().getDBHelper();
    protected SQLiteDatabase mDatabase;

    public void openToRead() {
        if (!mDaosUsingDatabase.contains(this)) {
            mDaosUsingDatabase.add(this);
            mUseCount++;
        }
        mDatabase = mDBHelper.getReadableDatabase();
    }

    public void openToWrite() {
        if (!mDaosUsingDatabase.contains(this)) {
            mDaosUsingDatabase.add(this);
            mUseCount++;
        }
        mDatabase = mDBHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        boolean isOpen = false;
        if ((mDatabase != null) && mDatabase.isOpen()) {
            isOpen = true;
        }
        return isOpen;
    }

    public void close() {
        mDaosUsingDatabase.remove(this);
        if (mUseCount > 0) {
            mUseCount--;
        }
        // Example: two DAOs open and the count is 2. The first close drops it to 1 and the
        // database stays open; the second drops it to 0 and closes it.
        if (isOpen() && (0 == mUseCount)) {
            mDatabase.close();
        }
    }
}
