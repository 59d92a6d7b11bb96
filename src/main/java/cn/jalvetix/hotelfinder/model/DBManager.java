/*
 * Keeps one process-wide DataBaseHelper opened on hotelFinder.db at schema version 2. init must
 * run before instance(), which returns null until then.
 */
package cn.jalvetix.hotelfinder.model;

import android.content.Context;
import android.util.Log;

/**
 * @ClassName: DBManager
 * @Description: 数据库管理类
 * 
 */
public class DBManager {

	private String DB_NAME = "hotelFinder.db";

	private int VERSION = 2; // 版本，从1开始间隔1增加

	private DataBaseHelper mDBHelper;

	public static final int VERSION_1_0 = 1;
	
	public static final int VERSION_2_0 = 2;

	private DBManager(Context context) {
		// 数据库初始化
		mDBHelper = new DataBaseHelper(context, DB_NAME, null, VERSION);
		Log.d("mDBHelper", mDBHelper.toString());
	}

	private static DBManager mInstance;

	/**
	 * Only the first call builds the manager, so a later call with another Context keeps the first
	 * helper.
	 */
	public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
	}

	public static void destory() {
	}

	public static DBManager instance() {
		return mInstance;
	}

	// 获取数据库操作类
	public DataBaseHelper getDBHelper() {
		return mDBHelper;
	}

}
