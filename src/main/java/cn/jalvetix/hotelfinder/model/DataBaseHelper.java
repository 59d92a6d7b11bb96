/*
 * Opens the app's SQLite database and hands schema work to DAOs from DaoFactory. On first
 * creation, every DAO type in mDaoType creates its table, in array order. On a version change,
 * only the hotel DAO's onUpdate runs.
 */
package cn.jalvetix.hotelfinder.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DataBaseHelper.class.getSimpleName();
	
	// DAO类型，建库时逐一建表
	private int[] mDaoType = new int[]{IItemDao.CITY_TYPE, IItemDao.HOTEL_TYPE, IItemDao.FAV_HOTEL_TYPE};
	
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.d(TAG, "onCreate() -- start");
		for(int i=0; i<mDaoType.length; i++){
			IItemDao dao = DaoFactory.getInstance().createItemDao(mDaoType[i]);
			dao.createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the stored version is below the requested one, for example 1 to 2, so the city
		// and favourite tables are not touched here.
		IItemDao dao = DaoFactory.getInstance().createItemDao(IItemDao.HOTEL_TYPE);
		dao.onUpdate(db, oldVersion, newVersion);
	}

}
