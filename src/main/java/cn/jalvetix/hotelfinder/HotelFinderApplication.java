/*
 * Holds process-wide state for the hotel-search screens and starts the app's shared services. On
 * start, onCreate copies a bundled database from assets if it is missing, then initialises the
 * download service and the database manager. It then reads the temporary user id, loads the city
 * list into an adapter, reads version strings into static fields and builds the image loader.
 * Screens share the stay dates, location results, selected city, hotel, room and promotion, login
 * state and listeners through plain getters and setters. Persistent settings live in the "MTPref"
 * preferences file; each helper opens it, writes with a synchronous commit and reads back on every
 * call.
 */
package cn.jalvetix.hotelfinder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.DBManager;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.dao.CityDao;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.item.PromotionItem;
import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFVersionAdapter;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @category 应用管理类
 * 
 */
public class HotelFinderApplication extends Application {
	/**
	 * Copies the build flag, which is false here, so any branch guarded by it is fixed when the
	 * code is compiled.
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * Stays null until getCheckIn or setCheckIn is called; getCheckIn then fills it with the
	 * current time.
	 */
	private Calendar checkIn;

	/**
	 * Stays null until getCheckOut or setCheckOut is called; getCheckOut then fills it with one
	 * day after the time of that call.
	 */
	private Calendar checkOut;

	private String mLocationLat;

	private String mLocationLon;

	private LocationItem mLocationCity;

	private Geocoder mLocationGeocoder;

	private GeoPoint mLocationGeopoint;

	private String locationCityName;

	private LocationItem mSelectedCity;

	private GeoPoint mSelectedCurrentPoint;

	private GeoPoint mSelectedDestPoint;

	private String currentLat;

	private String currentLon;

	public SharedPreferences mSharedPref;

	/**
	 * Starts as "0" and is replaced in onCreate by getTempUid, which also yields "0" when no id
	 * has been stored.
	 */
	private String uid = "0";

	/**
	 * Static, so it keeps the value set by getLocatioanProviderSatuts across screens until the
	 * next query.
	 */
	public static boolean GPS_STATUS = false;

	public static boolean NETWORK_STATUS = false;

	private CityAdapter mCityAdapter;

	private OnCheckVersionListener checkVersionListener;

	private OnAutoLoginCompleteListener autoLoginCompleteListener;

	private OnBackPressedInterceptListener backPressedInterceptListener;

	/**
	 * getCityAdapterFromDB sets this to true before it loads the list.
	 */
	private boolean cityListSaveComplete;

	private ConnectivityManager mConManager;

	/**
	 * Static so that getImageLoader can return it without a reference to the application; it is
	 * null until onCreate has run normalImageManagerSettings.
	 */
	private static ImageManager mImageManager = null;

	private List<View> mTouchHandleViewList;

	/***** 地图 *****/
	public static boolean isMapFullMode = false;

	private HotelItem selectedHotelItem;
	private PromotionItem mPromotionDetail;

	/**
	 * This default is overwritten in onCreate by the MARKET_NAME string resource.
	 */
	public static String MARKET = "ika";
	private HotelRoomItem selectedHotelRoomItem;

	private String CURRENT_CITY_KEY = "current_city";

	private String RANDOM_UID_KEY = "random_uid";

	private String HF_VERSION_KEY = "hf_version";

	/**
	 * Only setTempUid sets this flag to true; until then getTempUid ignores any stored random id
	 * and returns "0".
	 */
	private String IS_USE_PREFERENCE = "is_use_preference";

	private String CITY_VERSION_KEY = "city_version";

	private String AUTO_LOGIN_FLAG = "auto_login_flag";

	private String REM_PASS_FLAG = "remember_password_flag";

	private String USER_NAME = "user_name";

	private String USER_PWD = "user_pwd";

	private String USER_UID = "user_uid";

	public static String APP_VERSION;

	/**
	 * Replaced in onCreate by the stored city version, or by the city_version resource when none
	 * is stored, so this literal is only seen before onCreate.
	 */
	public static String CITY_VERSION = "7";

	/**
	 * Keeps "0" if the package lookup in onCreate fails on the first start.
	 */
	public static String VERSION = "0";

	private static final String SHARED_PRE_SAVE_DATA = "shared_pre_save_data";

	private boolean isLocating = false;

	private UserItem mLoginUser = null;

	private boolean isLogin = false;

	public static String APP_DEFAULT_SERVER_ADDR;

	private HFVersionAdapter mHfVersionAdapter;

	private Filter mFilter;

	public static final String SETTTING_AUTO_LOGIN = "auto_login";
	public static final String SETTTING_REMEMBER_PWD = "remember_pwd";
	public static final String SETTTING_USER_NAME = "user_name";
	public static final String SETTTING_PWD = "password";

	@Override
	public void onCreate() {
		// exportDatabaseFile runs first so the bundled database file is in place before the
		// database manager is initialised and the city list is read.
		super.onCreate();
		// 数据库迁移
		exportDatabaseFile();

		NetworkManager.initDownLoadService(this);

		DBManager.init(this);

		// HotelFinderPref is a separate file from MTPref, which is what the preference helpers
		// below use.
		mSharedPref = this.getSharedPreferences("HotelFinderPref",
				Context.MODE_PRIVATE);
		DBManager.init(this.getApplicationContext());
		

		// Stays "0" unless setTempUid was called in an earlier run.
		uid = getTempUid();
		Log.e("william", "Application.onCreate() -- uid is "+uid);

		// The city list is read from the database synchronously during start-up, before any screen
		// can ask for the adapter.
		getCityAdapterFromDB();

		PackageManager manager;
		PackageInfo info = null;
		// On any failure VERSION keeps its previous value, "0" on a fresh process, and start-up
		// continues.
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			VERSION = info.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		MARKET = getString(R.string.MARKET_NAME);

		APP_VERSION = getString(R.string.app_version);
		// A stored city version takes priority; the resource value is used only when
		// getCityVersion returns null, meaning nothing has been stored yet.
		CITY_VERSION = getCityVersion();
		if(null == CITY_VERSION)
			CITY_VERSION = getString(R.string.city_version);

		// The image loader is built last, so getImageLoader returns null while the steps above are
		// running.
		normalImageManagerSettings();
		
	}

	/**
	 * Builds the loader with an in-memory LRU bitmap cache and asynchronous loading, then calls
	 * clean on its file manager every time the application starts.
	 */
	private void normalImageManagerSettings() {
		mImageManager = new ImageManager(HotelFinderApplication.this,
				new LoaderSettings.SettingsBuilder().withCacheManager(
						new LruBitmapCache(HotelFinderApplication.this))
						.withAsyncTasks(true).build(
								HotelFinderApplication.this));
		
		mImageManager.getFileManager().clean();
	}

	/**
	 * Returns null if called before the application's onCreate.
	 */
	public static ImageManager getImageLoader() {
		return mImageManager;
	}

	public void setSelectedHotelItem(HotelItem item) {
		this.selectedHotelItem = item;
	}

	public HotelItem getSelectedHotelItem() {
		return selectedHotelItem;
	}

	public void setSelectedHotelRoomItem(HotelRoomItem item) {
		this.selectedHotelRoomItem = item;
	}

	public HotelRoomItem getSelectedHotelRoomItem() {
		return selectedHotelRoomItem;
	}

	public interface OnLocationCompleteListener {
		void locationComple();
	}

	public static interface OnCheckVersionListener {
		void checkVersionComple();
	}

	/**
	 * Called by login() only when a listener has been registered; exit() clears it.
	 */
	public static interface OnAutoLoginCompleteListener {
		void loginComple();
	}

	public interface OnBackPressedInterceptListener {
		void handle();
	}

	/**
	 * 获取GPS地位提供状态
	 * 
	 * @return
	 */
	public static boolean getGPSProviderStatus() {
		return GPS_STATUS;
	}

	/**
	 * 设置GPS地位提供状态
	 * 
	 * @param gpsStatus
	 */
	public static void setGPSProviderStatus(boolean gpsStatus) {
		GPS_STATUS = gpsStatus;
	}

	/**
	 * 获取NETWORK定位提供状态
	 */
	public static boolean getNetworkProviderStatus() {
		return NETWORK_STATUS;
	}

	/**
	 * 设置NETWORK定位提供状态
	 * 
	 * @param networkStatus
	 */
	public static void setNetworkProviderStatus(boolean networkStatus) {
		NETWORK_STATUS = networkStatus;
	}

	/**
	 * 获取用户ID
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 设置用户ID
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 首次载入软件获取一个随机id
	 */
	public void setTempUid(String id) {
		// Writes the id and the use flag in one commit, so getTempUid starts returning this id
		// from then on.
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		editor.putString(RANDOM_UID_KEY, id);
		editor.putBoolean(IS_USE_PREFERENCE, true);
		editor.commit();
	}

	public String getTempUid() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);

		boolean isUsePre = preference.getBoolean(IS_USE_PREFERENCE, false);
		Log.e("william", "isUsePre is "+isUsePre);
		// If the flag is false the result is "0" even when an id is stored; if the flag is true
		// but the id is missing, the default "0" is returned.
		return isUsePre?preference.getString(RANDOM_UID_KEY, "0"):"0";
	}

	public boolean isUsePreId() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);

		boolean isUsePre = preference.getBoolean(IS_USE_PREFERENCE, false);

		return isUsePre;
	}

	/**
	 * 导出数据库文件
	 */
	private void exportDatabaseFile() {
		// Copies the asset database into this fixed directory only when the file does not exist
		// yet, so an existing database is never overwritten.
		String dbPath = "/data/data/cn.jalvetix.hotelfinder/databases/";

		File file_dbPath = new File(dbPath);
		if (!file_dbPath.exists()) {
			// mkdir creates only the last directory level; the parent directory must already
			// exist.
			file_dbPath.mkdir();
		}
		File oldFile = new File(dbPath + "hotelFinder.db");
		if (!oldFile.exists()) {
			InputStream open = null;
			FileOutputStream fos = null;
			try {
				open = this.getAssets().open("hotelFinder.db");
				fos = new FileOutputStream(dbPath + "hotelFinder.db");
				byte[] b = new byte[1024];
				int size;
				// read returns -1 at the end of the stream, and the loop also stops on a read of 0
				// bytes; each chunk is at most 1024 bytes.
				while ((size = open.read(b)) > 0) {
					fos.write(b, 0, size);
				}
				// On success the streams are closed here; the catch block closes them only when an
				// IOException occurs.
				open.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (open != null) {
						open.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A partial copy is removed, so the next start copies again.
				oldFile.delete();
			}
		}
	}

	/**
	 * 获取当天日期
	 */
	public Date getToday() {
		return new Date(System.currentTimeMillis());
	}

	public void setAutoLoginFlag(boolean flag) {
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(AUTO_LOGIN_FLAG, flag);
		editor.commit();
	}

	/**
	 * Returns false until setAutoLoginFlag(true) has been committed.
	 */
	public boolean getAutoLoginFlag() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);
		return preference.getBoolean(AUTO_LOGIN_FLAG, false);
	}

	public void setRememberPasswordFlag(boolean flag) {
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(REM_PASS_FLAG, flag);
		editor.commit();
	}

	public boolean getRememberPasswordFlag() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);
		return preference.getBoolean(REM_PASS_FLAG, false);
	}

	public void saveUserLoginName(String name) {
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		editor.putString(USER_NAME, name);
		editor.commit();
	}

	public String getUserLoginName() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);
		// Returns null when no name has ever been saved.
		return preference.getString(USER_NAME, null);
	}

	public void saveUserLoginPwd(String pwd) {
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		// The password is stored only in the form returned by native_encrypt; getUserLoginPwd
		// reverses it with native_decryption.
		editor.putString(USER_PWD, StringUtils.native_encrypt(pwd));
		editor.commit();
	}

	public String getUserLoginPwd() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);
		String pwd = preference.getString(USER_PWD, null);
		// Decryption is skipped when nothing is stored, so callers get null in that case.
		if(pwd != null)
			pwd = StringUtils.native_decryption(pwd);
		return pwd;
	}

	/* 初始化 */
	public void getLocatioanProviderSatuts(LocationManagerProxy locationManager) {
		// 获取GPS定位提供
		boolean GPSStatus = locationManager
				.isProviderEnabled("gps");
		// Each call re-queries the "gps" and "network" providers on the given proxy; the static
		// flags reflect only the last call.
		setGPSProviderStatus(GPSStatus);

		// 获取NETWORK定位提供
		boolean NetworkStatus = locationManager
				.isProviderEnabled("network");
		setNetworkProviderStatus(NetworkStatus);
	}

	/* 定位结果 */
	public LocationItem getLocationCity() {
		return mLocationCity;
	}

	public void setLocationCity(LocationItem mLocationCity) {
		this.mLocationCity = mLocationCity;
	}

	public GeoPoint getLocationGeoPoint() {
		return mLocationGeopoint;
	}

	public void setLocationGeoPoint(GeoPoint geopoint) {
		this.mLocationGeopoint = geopoint;
	}

	public Geocoder getLocationGeocoder() {
		return mLocationGeocoder;
	}

	public void setLocationGeocoder(Geocoder geocoder) {
		this.mLocationGeocoder = geocoder;
	}

	public String getLocationLat() {
		return mLocationLat;
	}

	public void setLocationLat(String mLocationLat) {
		this.mLocationLat = mLocationLat;
	}

	public String getLocationLon() {
		return mLocationLon;
	}

	public void setLocationLon(String mLocationLon) {
		this.mLocationLon = mLocationLon;
	}

	public String getLocationCityName() {
		return locationCityName;
	}

	public void setLocationCityName(String locationCityName) {
		this.locationCityName = locationCityName;
	}

	public LocationItem getmSelectedCity() {
		return mSelectedCity;
	}

	public void setmSelectedCity(LocationItem mSelectedCity) {
		this.mSelectedCity = mSelectedCity;
	}

	public GeoPoint getmSelectedCurrentPoint() {
		return mSelectedCurrentPoint;
	}

	public void setmSelectedCurrentPoint(GeoPoint currentPoint) {
		this.mSelectedCurrentPoint = currentPoint;
	}

	public GeoPoint getmSelectedDestPoint() {
		return mSelectedDestPoint;
	}

	public void setmSelectedDestPoint(GeoPoint destPoint) {
		this.mSelectedDestPoint = destPoint;
	}

	public void setCurrentLat(String lat) {
		currentLat = lat;
	}

	public String getCurrentLat() {
		return currentLat;
	}

	public void setCurrentLon(String lng) {
		currentLon = lng;
	}

	public String getCurrentLon() {
		return currentLon;
	}

	public String getTodayStr() {
		// Uses the pattern yyyy-MM-dd with the default locale; a new formatter is made on each
		// call.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public String getCheckInStr() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// getCheckIn creates a default calendar when none is set, so this never sees a null
		// check-in.
		return simpleDateFormat.format(getCheckIn().getTime());
	}

	public String getCheckOutStr() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(getCheckOut().getTime());
	}

	public void setCityVersion(String version) {
		SharedPreferences.Editor editor = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE).edit();
		editor.putString(CITY_VERSION_KEY, version);
		editor.commit();
	}

	public String getCityVersion() {
		SharedPreferences preference = getSharedPreferences("MTPref",
				Context.MODE_PRIVATE);
		// Null means nothing has been stored yet; onCreate relies on this to fall back to the
		// resource value.
		return preference.getString(CITY_VERSION_KEY, null);
	}

	public void setCityLisAdapter(CityAdapter adapter) {
		this.mCityAdapter = adapter;
	}

	public CityAdapter getCityListAdapter() {
		return mCityAdapter;
	}

	public void setCityListSaveComplete(boolean saveComple) {
		this.cityListSaveComplete = saveComple;
	}

	public boolean getCityListSaveComplete() {
		return cityListSaveComplete;
	}

	public boolean getNetworkState() {
		boolean networkState = false;
		// The connectivity service is looked up again on every call and kept in mConManager.
		mConManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = mConManager.getActiveNetworkInfo();

		// True for a connected or connecting active network; false when there is no active network
		// at all.
		if (net != null && net.isConnectedOrConnecting()) {
			networkState = true;
		}
		return networkState;
	}

	/**
	 * 获取入住时间
	 * 
	 * @return
	 */
	public Calendar getCheckIn() {
		// The default is the current time, so a check-in that was never set is today, at the time
		// of the first call.
		if (checkIn == null) {
			checkIn = Calendar.getInstance();
		}
		return checkIn;
	}

	/**
	 * 设置入住时间
	 * 
	 * @param checkIn
	 */
	public void setCheckIn(Calendar checkIn) {
		// Passing null makes the next getCheckIn create a fresh default again.
		this.checkIn = checkIn;
	}

	/**
	 * 获取离店时间
	 * 
	 * @return
	 */
	public Calendar getCheckOut() {
		if (checkOut == null) {
			checkOut = Calendar.getInstance();
			// The default is independent of checkIn: a check-out that was never set is one day
			// after the time of this call, and DAY_OF_YEAR rolls over month and year ends.
			checkOut.add(Calendar.DAY_OF_YEAR, 1);
		}
		return checkOut;
	}

	/**
	 * 设置离店时间
	 * 
	 * @param checkOut
	 */
	public void setCheckOut(Calendar checkOut) {
		this.checkOut = checkOut;
	}

	/**
	 * 是否正在定位
	 * 
	 * @return
	 */
	public boolean isLocating() {
		return isLocating;
	}

	/**
	 * 设置定位中状态
	 * 
	 * @param isLocating
	 */
	public void setLocating(boolean isLocating) {
		this.isLocating = isLocating;
	}

	/**
	 * 获取登录用户
	 * 
	 * @return
	 */
	public UserItem getLoginUser() {
		return mLoginUser;
	}

	/**
	 * 设置登录用户
	 * 
	 * @param loginUser
	 */
	public void setLoginUser(UserItem loginUser) {
		this.mLoginUser = loginUser;
	}

	/**
	 * 用户是否已登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * 设置用户登录状态
	 * 
	 * @param isLogin
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	private void getCityAdapterFromDB() {
		// The flag is set to true before the load and stays true even if the load throws.
		setCityListSaveComplete(true);

		CityDao dao = null;
		if (dao == null) {
			// A fresh city DAO is taken from the factory on every call; its full item list goes
			// into a new adapter that replaces any earlier one.
			dao = (CityDao) DaoFactory.getInstance().createItemDao(IItemDao.CITY_TYPE);
		}
		mCityAdapter = new CityAdapter();
		mCityAdapter.setList(dao.findAllItems());
	}

	public List<View> getTouchHandleViewList() {
		return mTouchHandleViewList;
	}

	public void setTouchHandleViewList(List<View> mTouchHandleViewList) {
		this.mTouchHandleViewList = mTouchHandleViewList;
	}

	public OnBackPressedInterceptListener getBackPressedInterceptListener() {
		return backPressedInterceptListener;
	}

	public void setBackPressedInterceptListener(
			OnBackPressedInterceptListener listener) {
		this.backPressedInterceptListener = listener;
	}

	/**
	 * 获取搜索过滤器
	 * 
	 * @return
	 */
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * 设置搜索过滤器
	 * 
	 * @param filter
	 */
	public void setFilter(Filter filter) {
		this.mFilter = filter;
	}

	/**
	 * 设置促销详情项
	 * 
	 * @param item PromotionItem 促销详情项
	 */
	public void setSelectedPromotionDetail(PromotionItem item) {
		this.mPromotionDetail = item;
	}

	/**
	 * 获取促销详情项
	 * 
	 * @return PromotionItem 促销详情项
	 */
	public PromotionItem getSelectedPromotionDetail() {
		return mPromotionDetail;
	}
	/**
	 * No credentials are checked here; this only notifies the registered auto-login listener, if
	 * there is one.
	 */
	public void login() {
		if (autoLoginCompleteListener != null) {
			autoLoginCompleteListener.loginComple();
		}
	}

	public OnAutoLoginCompleteListener getAutoLoginCompleteListener() {
		return autoLoginCompleteListener;
	}

	public void setAutoLoginCompleteListener(
			OnAutoLoginCompleteListener autoLoginCompleteListener) {
		this.autoLoginCompleteListener = autoLoginCompleteListener;
	}
	public void exit(){
		// Clears the login state and the listener only; the stored flags, user name and password
		// in MTPref are left as they are.
		setLogin(false);
		setLoginUser(null);
		setAutoLoginCompleteListener(null);
	}
	
	
	

	
}
