/*
 * Loads a city's hotel list, narrows it with a shared filter and shows it both as map markers and
 * as a list, in pages of 20 up to 80, sorted by distance to a movable destination, by price or by
 * star rating. Loading starts from onCreate with a version request; onHttpDownLoadDone then reads
 * the list from a cached file or from the server, and once the first page is shown, add-on data is
 * fetched and merged. Hotels pass through three adapters: mShopAdapter holds all of them, filt
 * copies matches into mFilterShopAdapter, and moreShop appends the next page into
 * mShowShopAdapter, with mShowCount marking progress. Sorting, filtering and paging run on plain
 * threads, AsyncTasks or the MyHandler thread and change these shared fields, then post codes to
 * handler or mSetNewDestHandler on the main thread to refresh views. mIsDestroy, set in onDestroy,
 * makes pending work skip view updates.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CommonTools;
import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.dialog.FilterWindow;
import cn.jalvetix.hotelfinder.model.LocateHelper;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.HotelItemListAdapter;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelDao;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.map.HotelOverlay;
import cn.jalvetix.hotelfinder.model.map.IndicatorOverlay;
import cn.jalvetix.hotelfinder.model.param.HFHotelAddOnParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelListParams;
import cn.jalvetix.hotelfinder.model.param.HFHotelVersionParams;
import cn.jalvetix.hotelfinder.model.parser.HotelListParser;
import cn.jalvetix.hotelfinder.model.parser.HotelVersionParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelAddtionalInfoAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelVersionAdapter;
import cn.jalvetix.hotelfinder.provider.HotelSearchSuggestionProvider;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.HotelAddOnService;
import cn.jalvetix.hotelfinder.service.HotelService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.PullToLoadMoreListView;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.novoda.imageloader.core.ImageManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.xml.sax.SAXException;

/**
 * Acts as its own listener for clicks, list taps, scroll and load-more events, download and parse
 * results, filter submission and location updates, so every callback reads and writes the same
 * activity fields.
 */
public class HotelMapListActivity extends BaseMapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener,
		AbsListView.OnScrollListener, FilterWindow.FilterWindowListener, PullToLoadMoreListView.OnLoadMoreListener,
		LocateHelper.HFLocationListener {

	private static final String TAG = HotelMapListActivity.class.getSimpleName();

	final int MAX_SEARCH_RESULTS = 5;

	/**
	 * LOAD_DATA is only sent to the background MyHandler; the other codes in this block and the
	 * next go to the main-thread handler.
	 */
	private static final int LOAD_DATA = 0x1;
	private static final int LOADED = 0x2;
	private static final int WAITING = 0x3;
	private static final int LOAD_SUCCESS = 0x4;
	private static final int LOAD_FAILED = 0x5;

	private static final int REQUEST_UPDATE_DATAVIEW = 0x6;
	private static final int GET_HOTEL_LIST_DONE = 0x7;
	private static final int REQUEST_SHOW_ALERT_DIALOG = 0x8;
	/**
	 * Bundle keys under which filt passes the title and body of the "no result" alert to the
	 * REQUEST_SHOW_ALERT_DIALOG case.
	 */
	private static final String KEY_MESSAGE_TITLE = "message_title";
	private static final String KEY_MESSAGE_CONTENT = "message_content";
	private static final int REQUEST_FRESH_LIST = 0x10;
	private static final int REQUEST_SORT = 0x11;
	private static final int GET_ADD_ON_DONE = 0x12;
	private static final int REFILT_DONE = 0x13;

	/**
	 * Page size for moreShop; with mMaxShopNum as the cap, successive pages reach 20, 40, 60 and
	 * 80 shown hotels and then stop.
	 */
	private final int mIncreaseNum = 20;
	protected final int mMaxShopNum = 80;
	/**
	 * Holds the view id of the selected sort button, and sortAs switches on that same id, so the
	 * button ids double as sort keys.
	 */
	protected int mSelectedSortResID = R.id.distance_sort;
	/**
	 * Number of filtered hotels already copied into mShowShopAdapter, which is also the index in
	 * mFilterShopAdapter where the next page starts; filt resets it to 0.
	 */
	protected int mShowCount = 0;
	protected GeoPoint mDestPoint;
	protected GeoPoint mLocationPoint;
	protected LocationItem mCity;
	/**
	 * Full parsed list for the city; onDataParse or the hotel download replaces this instance, and
	 * the add-on merge writes into it.
	 */
	protected HotelItemAdapter mShopAdapter;
	protected HotelItemAdapter mRecentShopAdapter;
	/**
	 * Hotels currently displayed; filt replaces the instance, so the list and map only see the new
	 * one after updateDataView passes it on.
	 */
	protected HotelItemAdapter mShowShopAdapter;
	/**
	 * Hotels from mShopAdapter that match mFilter, in mShopAdapter's order; paging and keyword
	 * search both read from it.
	 */
	protected HotelItemAdapter mFilterShopAdapter;
	protected HotelItemListAdapter mListAdapter;
	protected ProgressDialog mProgressDlg;
	/**
	 * Main-thread handler for destination changes: what 0 comes from a long press on the
	 * destination marker, 1 from picking a search result, 2 from the re-sort thread when it
	 * finishes.
	 */
	Handler mSetNewDestHandler;
	protected ViewGroup mListMapMainView;
	protected View mListLayout;
	protected PullToLoadMoreListView mListView;
	protected View mMapLayout;
	protected int type = 0;
	protected boolean isMapMode = true;
	protected HotelOverlay mShowShopOverlay;
	protected IndicatorOverlay mDestOverlay;
	protected IndicatorOverlay mMylocationIndicator;
	private MyHandler myHandler;

	/**
	 * Set first thing in onDestroy; background threads and handler cases check it before touching
	 * adapters or views.
	 */
	protected boolean mIsDestroy = false;
	protected Button mMapFilterButton;
	protected Button mListFilterButton;
	protected Button mMoreButton;
	protected ImageButton mDestButton;
	protected ImageButton mLocationButton;
	protected Button mDistanceButton;
	protected Button mPriceButton;
	protected Button mStarRateButton;
	private boolean isActive = true;
	/**
	 * Lets the first distance sort run without recording an analytics event; later distance sorts
	 * do record one.
	 */
	private boolean isFirst = true;
	private String mSearchKeyWords;

	protected HotelFinderApplication mApp;

	// hotel filter info
	protected Filter mFilter;

	/**
	 * Ids returned by the services for the three requests; onHttpDownLoadDone and onDataParse
	 * compare against them to tell the responses apart, and -1 means no request yet.
	 */
	private int mHotelTaskID = -1;
	private int mHotelVersionTaskID = -1;
	private int mHotelAddOnTaskID = -1;
	private BasicSimpleService mHotelVersionService;
	private int currentVersion;
	private HotelVersionAdapter mHotelVersionAdapter;
	private HotelService mHotelService;
	private HotelAddOnService mHotelAddOnService;
	private HotelAddtionalInfoAdapter mHotelAddtionalInfoAdapter;
	private LocateHelper mLocateHelper;
	public int count;

	/**
	 * Starts this screen with no extras; city, destination and dates are taken from the
	 * application object instead.
	 */
	public static void launch(Activity context) {
		Intent intent = new Intent(context, HotelMapListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Sorts only the displayed page on a new thread and then posts a view refresh; when nothing is
	 * displayed it neither sorts nor refreshes.
	 */
	private void requestSort(final int resID) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				if (mShowShopAdapter != null && mShowShopAdapter.size() > 0) {
					sortAs(resID, false);
					handler.sendEmptyMessage(REQUEST_UPDATE_DATAVIEW);
				}
			}
		}.start();
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so every case here runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Posted 2 seconds after a page load or a filter submit; re-enables the list that was
			// disabled when the work began and closes the load-more footer.
			case LOADED:
				if (!mIsDestroy) {
					updateDataView();
				}
				mListView.setEnabled(true);
				mListView.onLoadMoreComplete();
				endLoading();
				break;
			case LOAD_FAILED:
				getHotelListFailed();
				break;
			case LOAD_SUCCESS:
				if (!mIsDestroy) {
					getHotelListDone();
				}
				break;
			case REQUEST_UPDATE_DATAVIEW:
				if (!mIsDestroy) {
					updateDataView();
				}
				break;
			case GET_HOTEL_LIST_DONE:
				if (!mIsDestroy) {
					updateDataView();
				}
				// Nothing to show, so the add-on fetch is skipped. With a price filter active,
				// loading stays on until REFILT_DONE, because the list is filtered again after
				// add-on data is merged; a failed add-on fetch ends it in onHttpDownLoadDone.
				if (mFilterShopAdapter == null || mFilterShopAdapter.size() == 0) {
					endLoading();
					return;
				}
				// Without a price filter the shown page is already final, so loading ends and the
				// long-press tip fades in now; add-on data is still fetched for prices.
				if (mFilter == null || !mFilter.isUsePriceFilter()) {
					endLoading();
					Animation fadein = AnimationUtils.loadAnimation(HotelMapListActivity.this, android.R.anim.fade_in);
					findViewById(R.id.long_press_tip_text).startAnimation(fadein);
					findViewById(R.id.long_press_tip_text).setVisibility(View.VISIBLE);
				}
				getHotelAddOn();
				break;
			case WAITING:
				showLoading(R.string.common_display_more_text);
				break;
			case REQUEST_SHOW_ALERT_DIALOG:
				Bundle data = msg.getData();
				String title = data.getString(KEY_MESSAGE_TITLE);
				String content = data.getString(KEY_MESSAGE_CONTENT);
				CommonTools.showNoticeDialog(HotelMapListActivity.this, title, content);
				break;
			// Posted by every moreShop call: at the 80-hotel cap a toast appears and loading more
			// is switched off, and it is also switched off once every filtered hotel is shown.
			case REQUEST_FRESH_LIST:
				if (mShowCount == mMaxShopNum) {
					mListView.setRefreshable(false);
					if (mShowCount == mMaxShopNum) {
						Toast.makeText(HotelMapListActivity.this, R.string.over_80_hotel_msg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(HotelMapListActivity.this, R.string.over_max_hotel_msg, Toast.LENGTH_LONG)
								.show();
					}
				}
				if (mShowCount == mFilterShopAdapter.size()) {
					mListView.setRefreshable(false);
				}
				break;
			case REQUEST_SORT:
				// The button id boxed into msg.obj by onClick.
				final int resID = (Integer) msg.obj;
				requestSort(resID);
				break;
			// Add-on data has just been merged into mShopAdapter; a price filter needs the whole
			// filter-and-page pass again, while otherwise only a price sort is redone, since
			// getHotelListDone left price sorting until prices were merged.
			case GET_ADD_ON_DONE:
				if (mFilter != null && mFilter.isUsePriceFilter()) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							if (mIsDestroy == false) {
								filt();
								// filt resets mShowCount to 0, so this shows the first page of the
								// newly filtered list rather than extending the old one.
								moreShop();
								sendEmptyMessage(REFILT_DONE);
							}
						}
					}.start();
				} else {
					new Thread() {

						@Override
						public void run() {
							if (mSelectedSortResID == R.id.price_sort) {
								sortAs(mSelectedSortResID, false);
							}
							sendEmptyMessage(REQUEST_UPDATE_DATAVIEW);
						}
					}.start();
				}
				break;
			// End of the price-filter path started in GET_HOTEL_LIST_DONE: views refresh, loading
			// ends and the tip appears, as the non-price path did earlier.
			case REFILT_DONE:
				if (!mIsDestroy) {
					updateDataView();
					endLoading();
					Animation fadein = AnimationUtils.loadAnimation(HotelMapListActivity.this, android.R.anim.fade_in);
					findViewById(R.id.long_press_tip_text).startAnimation(fadein);
					findViewById(R.id.long_press_tip_text).setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onPause() {
		super.onPause();
		// Detaches the list adapter from image-cache notifications while paused; onResume attaches
		// it again.
		HotelFinderApplication.getImageLoader().getCacheManager().setEntryListener(null);
		UmengUtil.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recentres the map on the destination each time the screen resumes; onClick ignores it
		// while a load is running.
		mDestButton.performClick();
		HotelFinderApplication.getImageLoader().getCacheManager().setEntryListener(mListAdapter);
		UmengUtil.onResume(this);
	}

	protected void onStop() {
		super.onStop();
		mListAdapter.clear();
	}

	/**
	 * basicInitView both builds the screen and starts the hotel download, so everything it reads
	 * (application, layout) must be set before it; the location listener added here is removed in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (HotelFinderApplication) this.getApplication();
		LocationItem selectedCity;
		// cityId is only logged; basicInitData reads the city again into mCity.
		String cityId = ((selectedCity = mApp.getmSelectedCity()) != null) ? selectedCity.getId() : null;
		LogUtils.d(TAG, "getCanteenData() -- cityId is " + cityId);

		setContentView(R.layout.main_map_list);
		basicInitView();
		mLocateHelper = LocateHelper.getInstance(mApp);
		mLocateHelper.addHFLocationListener(this);

	}

	/**
	 * Collects destination candidates in the background: filtered hotels whose name contains the
	 * keyword, AMap POIs around the destination, and filtered hotels whose address contains it.
	 * Only hotels with valid coordinates qualify. The combined list lists name matches and POIs
	 * before address matches, and a one-item or longer result opens the picker dialog.
	 */
	public void startSearch(final String keyword) {
		// start searching...
		AsyncTask<Void, Void, List<SearchResult>> task = new AsyncTask<Void, Void, List<SearchResult>>() {

			@Override
			protected List<SearchResult> doInBackground(Void... arg) {

				// Searches mFilterShopAdapter, so hotels hidden by the current filter are never
				// offered.
				List<HotelItem> shopList = mFilterShopAdapter.getList();
				List<SearchResult> optionItems = new ArrayList<SearchResult>();
				List<SearchResult> addressItems = new ArrayList<SearchResult>();

				if (shopList != null && !shopList.isEmpty()) {
					// filt through recent shop list
					for (HotelItem item : shopList) {
						String name = item.getName();

						// find matched item, add to optionItems list.
						if ((name != null && name.contains(keyword)) && item.isHaveValidGeoPoint()) {
							optionItems.add(new SearchResult(item));
						} else {
							String address = item.getAddress();
							if (address != null && address.contains(keyword) && item.isHaveValidGeoPoint()) {
								// search location as address
								Address hotelAddress = new Address(Locale.CHINA);
								hotelAddress.setThoroughfare(address);
								hotelAddress.setLatitude(item.getLatAsDouble());
								hotelAddress.setLongitude(item.getLonAsDouble());
								addressItems.add(new SearchResult(hotelAddress));
							}
						}
					}

					mSearchKeyWords = keyword;

					// search POIs around the destination
					GeoPoint point = mDestPoint;
					// GeoPoint stores microdegrees; dividing by 1E6 gives degrees, e.g. 39904200
					// becomes 39.9042.
					int lat = point.getLatitudeE6();
					int lon = point.getLongitudeE6();

					// call AMap Search API
					double degLat = lat / 1E6;
					double degLon = lon / 1E6;
					PoiSearch.Query query = new PoiSearch.Query(keyword, "");
					PoiSearch poiSearch = new PoiSearch(HotelMapListActivity.this, query);
					LatLonPoint center = new LatLonPoint(degLat, degLon);
					// Limits the POI search to a radius of 100000 around the destination and reads
					// only page 1 of the results, ten per page.
					PoiSearch.SearchBound bound = new PoiSearch.SearchBound(center, 100000);
					poiSearch.setBound(bound);
					poiSearch.setPageSize(10);
					try {
						PoiPagedResult result = poiSearch.searchPOI();
						if (result.getPageCount() > 0) {
							List<PoiItem> poiItems = result.getPage(1);
							for (PoiItem item : poiItems) {
								LatLonPoint poiPoint = item.getPoint();
								// A POI without a point keeps -1 for both values, which the picker
								// later turns into a GeoPoint of (-1000000, -1000000).
								double poiLat = -1;
								double poiLon = -1;
								if (poiPoint != null) {
									poiLat = poiPoint.getLatitude();
									poiLon = poiPoint.getLongitude();
								}

								Address poiAddInfo = new Address(Locale.CHINA);
								poiAddInfo.setThoroughfare(item.getTitle());
								poiAddInfo.setLatitude(poiLat);
								poiAddInfo.setLongitude(poiLon);
								optionItems.add(new SearchResult(poiAddInfo));
							}
						}
					} catch (AMapException e) {
						// A failed AMap search is only logged; the hotel matches found above are
						// still returned.
						e.printStackTrace();
					}

					optionItems.addAll(addressItems);
				} else {
					// With no filtered hotels at all, no POI search is made and null tells
					// onPostExecute to show nothing.
					optionItems = null;
				}

				return optionItems;
			}

			protected void onPostExecute(List<SearchResult> optionItems) {
				// The progress dialog shown before execute is dismissed here whether or not
				// anything was found.
				stopProgressDlg();

				if (optionItems == null || optionItems.size() <= 0) {
					// empty result set
					return;
				}

				// show dialog for user select, one or more candidates found.
				showSelectDestDlg(optionItems);
			}
		};

		showProgressDlg(null, getText(R.string.tip_search_keyword).toString());
		// Subclass of AsyncTask need to execute at UI thread.
		task.execute();
	}

	/**
	 * Each row either wraps a hotel or an address; a tap converts its degrees to a microdegree
	 * GeoPoint and sends what 1 to mSetNewDestHandler, which moves the destination, re-sorts and
	 * animates the map there.
	 */
	private void showSelectDestDlg(List<SearchResult> optionItems) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDlg = builder.create();

		final List<SearchResult> results = optionItems;

		alertDlg.setTitle(R.string.title_select_dest);

		ListView lv = new ListView(this);

		lv.setBackgroundColor(Color.WHITE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchResult selectedItem = (SearchResult) parent.getItemAtPosition(position);

				GeoPoint point = null;
				if (!selectedItem.mIsAddress) {
					HotelItem hotelItem = selectedItem.mHotelItem;
					// The cast truncates, e.g. 116.4074 * 1E6 = 116407400.
					int lat = (int) (hotelItem.getLatAsDouble() * 1E6);
					int lon = (int) (hotelItem.getLonAsDouble() * 1E6);

					point = new GeoPoint(lat, lon);
					mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(1, point));

					// dismiss dialog
					alertDlg.dismiss();
				} else {
					Address address = selectedItem.mAddress;
					int latE6 = (int) (address.getLatitude() * 1e6);
					int lonE6 = (int) (address.getLongitude() * 1e6);
					point = new GeoPoint(latE6, lonE6);

					mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(1, point));

					// dismiss dialog
					alertDlg.dismiss();
				}
			}
		});

		// Overrides getView so each row shows the hotel name or the address thoroughfare instead
		// of the default toString text; an empty or null name falls back to the unknown-location
		// string.
		lv.setAdapter(new ArrayAdapter<SearchResult>(this, R.layout.simple_list_item_single_choice, results) {

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					SearchResult r = getItem(position);

					String name = null;
					if (!r.mIsAddress) {
						name = r.mHotelItem.getName();
					} else {
						name = r.mAddress.getThoroughfare();
					}

					if (name == null || name.length() == 0) {
						name = getString(R.string.unknow_location);
					}
					tv.setText(name);
				}
				return v;
			}
		});

		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setCacheColorHint(0);
		lv.setSelector(R.drawable.list_item_selector);

		// Adds 5 pixels of spacing on each side of the list inside the dialog.
		alertDlg.setView(lv, 5, 5, 5, 5);

		alertDlg.show();

		return;
	}

	/**
	 * Same path as choosing a search result: the destination moves, the hotels are re-sorted and
	 * the map animates to the point.
	 */
	public void relocateDestPoint(GeoPoint point) {
		mSetNewDestHandler.sendMessage(mSetNewDestHandler.obtainMessage(1, point));
	}

	// filt hotel by filter.
	protected void filt() {

		mFilterShopAdapter.clear();
		mShowShopAdapter = new HotelItemAdapter();
		mShowCount = 0;

		// filt hotel to update datamap
		if (mFilter.getConditionCount() > 0) {
			// The filter is tested against every hotel in mShopAdapter order, so the filtered list
			// keeps any distance order already applied to mShopAdapter.
			for (int i = 0; i < mShopAdapter.size(); ++i) {
				HotelItem item = mShopAdapter.get(i);
				if (mFilter.isMatch(item)) {
					mFilterShopAdapter.add(item);
				}
			}
		} else {
			if (mShopAdapter != null) {
				// With no conditions every hotel passes, added in one step by appending
				// mShopAdapter's items to the filtered list.
				mFilterShopAdapter.getList().addAll(mShopAdapter.getList());
			}
		}

		if (mFilterShopAdapter.size() == 0) {
			// post alert dialog message
			Message msg = Message.obtain();
			msg.what = REQUEST_SHOW_ALERT_DIALOG;

			Bundle data = new Bundle();
			data.putString(KEY_MESSAGE_TITLE, getString(R.string.notice_information_title));
			data.putString(KEY_MESSAGE_CONTENT, getNoSearchResultMessage());
			msg.setData(data);

			// send request message
			handler.sendMessage(msg);
		}

	}

	/**
	 * Body of the empty-result alert; subclasses can return a different message.
	 */
	protected String getNoSearchResultMessage() {
		return getString(R.string.hotel_nothing_search_notice);
	}

	/**
	 * Order matters: basicInitData loads city, points and filter first, views are looked up before
	 * basicInitMap and basicInitList use mMapView and mListView, and getHotelList comes last so
	 * its callbacks find a finished screen.
	 */
	private void basicInitView() {
		basicInitData();
		superInitView();
		if (mCity != null) {
			setTitle(mCity.getName());
		}

		mMapLayout = findViewById(R.id.map_mode);
		mMapView = (MapView) findViewById(R.id.map);

		mListLayout = findViewById(R.id.list_mode);
		mListView = (PullToLoadMoreListView) findViewById(R.id.poi_list);
		mListView.setonLoadMoreListener(this);

		mMapFilterButton = (Button) findViewById(R.id.map_filter_button);
		mMapFilterButton.setOnClickListener(this);
		mListFilterButton = (Button) findViewById(R.id.list_filter_button);
		mListFilterButton.setOnClickListener(this);

		Button mapChange = (Button) findViewById(R.id.map_change);
		mapChange.setOnClickListener(this);
		Button listChange = (Button) findViewById(R.id.list_change);
		listChange.setOnClickListener(this);

		mMoreButton = (Button) findViewById(R.id.more_shop_button);
		mMoreButton.setOnClickListener(this);
		mDestButton = (ImageButton) findViewById(R.id.dest_button);
		mDestButton.setOnClickListener(this);
		mLocationButton = (ImageButton) findViewById(R.id.location_button);
		// The locate button only works when the selected city is the city the device was located
		// in; otherwise it is hidden and disabled.
		if (mCity != null && mCity.getId() != null
				&& mApp.getLocationCity() != null && mCity.getId().equals(mApp.getLocationCity().getId())) {
			mLocationButton.setOnClickListener(this);
		} else {
			mLocationButton.setVisibility(View.GONE);
			mLocationButton.setClickable(false);
			mLocationButton.setEnabled(false);
		}

		mDistanceButton = (Button) findViewById(R.id.distance_sort);
		mDistanceButton.setOnClickListener(this);
		mPriceButton = (Button) findViewById(R.id.price_sort);
		mPriceButton.setOnClickListener(this);
		mStarRateButton = (Button) findViewById(R.id.star_sort);
		mStarRateButton.setOnClickListener(this);

		initView();
		basicInitMap();
		basicInitList();
		if (isMapMode) {
			gotoMapMode();
		} else {
			gotoListMode();
		}

		getHotelList();
	}

	/**
	 * Looks the buttons up again and highlights only the one matching mSelectedSortResID; any
	 * other id leaves their state unchanged.
	 */
	private void updateSortButtonStatus() {
		mDistanceButton = (Button) findViewById(R.id.distance_sort);
		mPriceButton = (Button) findViewById(R.id.price_sort);
		mStarRateButton = (Button) findViewById(R.id.star_sort);
		if (mSelectedSortResID == R.id.distance_sort) {
			mDistanceButton.setSelected(true);
			mPriceButton.setSelected(false);
			mStarRateButton.setSelected(false);
		} else if (mSelectedSortResID == R.id.price_sort) {
			mPriceButton.setSelected(true);
			mDistanceButton.setSelected(false);
			mStarRateButton.setSelected(false);
		} else if (mSelectedSortResID == R.id.star_sort) {
			mStarRateButton.setSelected(true);
			mDistanceButton.setSelected(false);
			mPriceButton.setSelected(false);
		}
	}

	private void basicInitList() {
		initListAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Sets up the plain map, the draggable destination marker wired to mSetNewDestHandler, the
	 * optional my-location marker and the hotel overlay created by initMap.
	 */
	private void basicInitMap() {

		mMapView.setSatellite(false);
		mMapView.setStreetView(false);
		mMapView.setTraffic(false);
		mMapView.setBuiltInZoomControls(true);
		if (mDestPoint != null) {
			mMapView.getController().setCenter(mDestPoint);
		}

		mSetNewDestHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// long click.
					mDestPoint = (GeoPoint) msg.obj;
					HotelSearchSuggestionProvider.mDestPoint = mDestPoint;
					// resetDestGeoPoint returns at once when no hotels are loaded, yet mDestPoint
					// has already been updated here.
					resetDestGeoPoint((GeoPoint) msg.obj, false);
					mDestOverlay.setData((GeoPoint) msg.obj);
					break;

				case 1:
					// new destination selected.
					mDestPoint = (GeoPoint) msg.obj;
					HotelSearchSuggestionProvider.mDestPoint = mDestPoint;
					resetDestGeoPoint((GeoPoint) msg.obj, false);
					mDestOverlay.setData((GeoPoint) msg.obj);
					mMapView.getController().animateTo((GeoPoint) msg.obj);
					break;
				case 2:
					// Posted by the resetDestGeoPoint thread once sorting and paging are done; the
					// hook runs before the views are refreshed.
					onDestPointReset();
					updateDataView();
					mListView.setEnabled(true);
					mListView.setRefreshable(true);
					endLoading();
					break;

				default:
					break;
				}
			}
		};
		mDestOverlay = new IndicatorOverlay(getResources().getDrawable(R.drawable.map_marker));
		mDestOverlay.setData(mDestPoint);
		mDestOverlay.setChangable(true);
		mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);
		mDestOverlay.setOnIndicatorChangedListener(new IndicatorOverlay.OnIndicatorChangedListener() {

			public boolean OnTap(GeoPoint p, MapView mapView) {
				return false;
			}

			public void OnIndicatorChanged(GeoPoint p) {
			}
		});

		// The my-location marker is added only when the selected city is the city the device was
		// located in.
		if (mApp.getmSelectedCity().equals(mApp.getLocationCity())) {
			setMyLocationOverlay();
		}
		initMap();

		mMapView.getOverlays().add(mDestOverlay);
		// mShowShopOverlay exists here only because initMap created it on the line above.
		mMapView.getOverlays().add(mShowShopOverlay);
	}

	/**
	 * Creates empty recent, shown and filtered adapters, reads the city, location and destination
	 * from the application, and shares the destination with the search suggestion provider through
	 * its static field.
	 */
	protected void basicInitData() {

		mRecentShopAdapter = new HotelItemAdapter();
		mShowShopAdapter = new HotelItemAdapter();
		mFilterShopAdapter = new HotelItemAdapter();

		mCity = mApp.getmSelectedCity();
		mLocationPoint = mApp.getLocationGeoPoint();
		mDestPoint = mApp.getmSelectedDestPoint();
		LogUtils.d(TAG, "basicInitData() -- mDestPoint is " + mDestPoint);
		if (mDestPoint == null) {
			mDestPoint = mApp.getmSelectedDestPoint();
		}
		HotelSearchSuggestionProvider.mDestPoint = mDestPoint;
		initFilter();
	}

	/**
	 * Replaces any earlier my-location marker with one at mLocationPoint, so repeated calls never
	 * stack markers; returns false and changes nothing when the location is unknown.
	 */
	protected boolean setMyLocationOverlay() {
		boolean hasData = false;

		if (mLocationPoint != null) {

			if (mMylocationIndicator != null) {
				mMapView.getOverlays().remove(mMylocationIndicator);
				mMylocationIndicator = null;
			}

			mMylocationIndicator = new IndicatorOverlay(getResources().getDrawable(
					R.drawable.ic_maps_indicator_current_position));
			mMylocationIndicator.setNeedShadow(false);
			mMylocationIndicator.setData(mLocationPoint);
			mMapView.getOverlays().add(mMylocationIndicator);

			hasData = true;
		}

		return hasData;
	}

	public void setListAdatper(ListAdapter listAdapter) {
		mListView.setAdapter(listAdapter);
	}

	public void setListViewClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	protected void recordRecentShop(HotelItem item) {
		mRecentShopAdapter.add(item);
	}

	/**
	 * Must run on the main thread; refreshes the list first, then the map overlay and zoom.
	 */
	protected void updateDataView() {
		LogUtils.d(TAG, "updateDataView() -- start");
		if (!mIsDestroy) {
			updateDataList();
			updateDataMap();
		}
	}

	private void updateDataList() {
		updateList();
	}

	private void updateDataMap() {
		LogUtils.d(TAG, "updateDataMap() -- mIsDestroy is " + mIsDestroy);
		if (!mIsDestroy) {
			// The overlay gets the current mShowShopAdapter instance, which matters because filt
			// replaces it.
			mShowShopOverlay.setData(mShowShopAdapter);
			setMapData(mShowShopOverlay);
			updateZoomLevel(mDestPoint, true);
		}
	}

	/**
	 * mIsDestroy is set before anything is released so background threads and queued messages stop
	 * touching the adapters and views being cleared.
	 */
	@Override
	protected void onDestroy() {
		mIsDestroy = true;
		mLocateHelper.removeHFLocationListener(this);
		int currentVersion = Build.VERSION.SDK_INT;
		LogUtils.d(TAG, "onDestroy() -- currentVersion is " + currentVersion);
		mListAdapter.clear();
		mListAdapter = null;
		mListView.setAdapter(null);
		if (mFilterShopAdapter != null) {
			mFilterShopAdapter.clear();
		}
		if (mShowShopAdapter != null) {
			mShowShopAdapter.clear();
		}
		super.onDestroy();
	}

	/**
	 * Every refresh clears all overlays and adds destination, my-location (when there is one) and
	 * hotel overlays again, in that order.
	 */
	public void setMapData(HotelOverlay overlay) {
		mShowShopOverlay = overlay;
		if (mMapView != null && mMapView.getOverlays() != null) {
			// Clearing first keeps each overlay in the list once, since basicInitMap and
			// setMyLocationOverlay also add overlays.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mDestOverlay);
			if (mMylocationIndicator != null) {
				mMapView.getOverlays().add(mMylocationIndicator);
			}
			mMapView.getOverlays().add(mShowShopOverlay);
			mMapView.invalidate();
		}
	}

	/**
	 * Refreshes the sort button highlight, because the sort buttons belong to the list layout.
	 */
	protected void gotoListMode() {
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mListLayout.startAnimation(fadeIn);
		mMapLayout.startAnimation(fadeOut);
		updateSortButtonStatus();
		mMapLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.VISIBLE);
		isMapMode = false;
	}

	protected void gotoMapMode() {
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mListLayout.startAnimation(fadeOut);
		mMapLayout.startAnimation(fadeIn);
		mListLayout.setVisibility(View.GONE);
		mMapLayout.setVisibility(View.VISIBLE);
		isMapMode = true;
	}

	/**
	 * Every click is ignored while a load is running, so sorts, filters and paging cannot overlap
	 * a running pass.
	 */
	public void onClick(View v) {
		LogUtils.d(TAG, "onClick()--start");
		super.onClick(v);
		if (!isLoading()) {
			switch (v.getId()) {
			case R.id.distance_sort:
			case R.id.price_sort:
			case R.id.star_sort:
				mSelectedSortResID = v.getId();
				updateSortButtonStatus();

				// remove previous sort request.
				handler.removeMessages(REQUEST_SORT);
				// A queued view refresh is dropped too; the new sort thread posts its own when it
				// finishes.
				handler.removeMessages(REQUEST_UPDATE_DATAVIEW);

				Message msg = Message.obtain();
				msg.what = REQUEST_SORT;
				msg.obj = v.getId();
				handler.sendMessage(msg);

				break;
			case R.id.list_filter_button:
				UmengUtil.onEvent(this, "ListView", "AdvancedSearch");
				showFilterWindow();
				break;
			case R.id.map_change:
				UmengUtil.onEvent(this, "ListView", "Map");
				gotoMapMode();
				// Tells the managing activity about the mode change through a broadcast carrying
				// the new map-mode flag.
				Intent intentmap = new Intent(HotelMapListManagerActivity.ACTION_CHANGE_MODE);
				intentmap.putExtra(HotelMapListManagerActivity.EXTRA_IS_MAP_MODE, true);
				sendBroadcast(intentmap);
				break;
			case R.id.more_shop_button:
				UmengUtil.onEvent(this, "MapView", "MoreHotel");
				LogUtils.d(TAG, "onClick() -- click more shop button");
				// moreShop runs on the UI thread here; sorting and refresh start only if the page
				// actually grew, e.g. from 20 to 35 when 35 hotels pass the filter, and nothing
				// happens at the cap or the end of the list.
				int shownBefore = mShowCount;
				moreShop();
				if (mShowCount != shownBefore) {
					AsyncTask<Void, Void, Void> moreTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showLoading(getString(R.string.common_display_more_text));
						}

						@Override
						protected Void doInBackground(Void... params) {
							sortAs(mSelectedSortResID, false);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							updateDataView();
							endLoading();
						}
					};
					moreTask.execute();
				}
				break;
			case R.id.list_change:
				UmengUtil.onEvent(this, "MapView", "List");
				gotoListMode();
				Intent intentList = new Intent(HotelMapListManagerActivity.ACTION_CHANGE_MODE);
				intentList.putExtra(HotelMapListManagerActivity.EXTRA_IS_MAP_MODE, false);
				sendBroadcast(intentList);
				break;
			case R.id.map_filter_button:
				UmengUtil.onEvent(this, "MapView", "AdvancedSearch");
				showFilterWindow();
				break;
			case R.id.dest_button:
				UmengUtil.onEvent(this, "MapView", "Destination");
				moveToDest();
				break;
			case R.id.location_button:
				UmengUtil.onEvent(this, "MapView", "Location");
				moveToLocation();
				break;
			default:
				break;
			}
		}

	}

	// recentShop---item to display
	// dest---
	private void moveToHotel(HotelItem recentShop, GeoPoint dest) {
		mDestPoint = dest;
		mDestOverlay.setData(dest);
		mMapView.getController().animateTo(dest);

		mShowShopAdapter.clear();
		mShowShopAdapter.add(recentShop);

		updateDataView();
	}

	/**
	 * Ignored while loading; asks the parent for its adapter so position is resolved by whatever
	 * adapter the list view reports.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// switch to item detail activity
		if (!isLoading()) {
			HotelItem selectedShop = (HotelItem) parent.getAdapter().getItem(position);
			gotoDetail(selectedShop);
		}
	}

	/**
	 * Opens the filter popup on the current mFilter at the bottom of the root view; the result
	 * comes back through onFilterSubmit.
	 */
	protected void showFilterWindow() {
		FilterWindow advanceSearchDialog = new FilterWindow(this, mFilter);
		advanceSearchDialog.setFilterWindowListener(this);
		advanceSearchDialog.setAnimationStyle(R.style.advance_search_dialog);
		advanceSearchDialog.showAtLocation((View) findViewById(R.id.list_map_root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Appends the next page from mFilterShopAdapter into mShowShopAdapter, capped at 80 and at the
	 * filtered size. Example: 60 shown and 100 filtered gives end 80; a later call gives 80 again
	 * and adds nothing; 40 shown and 45 filtered gives 45. It always posts REQUEST_FRESH_LIST.
	 */
	protected void moreShop() {
		LogUtils.d(TAG, "moreShop() -- start");
		int end;
		if (mShowCount + mIncreaseNum > mMaxShopNum) {
			end = mMaxShopNum;
		} else {
			end = mShowCount + mIncreaseNum;
		}
		if (end > mFilterShopAdapter.size()) {
			end = mFilterShopAdapter.size();
		}
		LogUtils.d(TAG, "moreShop() -- mShowCount is " + mShowCount);
		LogUtils.d(TAG, "moreShop() -- end is " + end);
		for (int i = mShowCount; i < end; ++i) {
			mShowShopAdapter.add(mFilterShopAdapter.get(i));
			LogUtils.d(TAG, "The item.id " + mFilterShopAdapter.get(i).getId());
			LogUtils.d(TAG, "The item.name is " + mFilterShopAdapter.get(i).getName());
		}

		mShowCount = end;

		// notify fresh list to prompt error msg.
		handler.sendEmptyMessage(REQUEST_FRESH_LIST);

	}

	private void moveToDest() {
		if (mDestPoint != null) {
			mMapView.getController().animateTo(mDestPoint);
		}
	}

	private void moveToLocation() {
		if (mLocationPoint != null) {
			mMapView.getController().animateTo(mLocationPoint);
		}
	}

	private void resetDestGeoPoint(GeoPoint dest, boolean fromRecentShop) {
		resetDestGeoPoint(dest, fromRecentShop, false);
	}

	/**
	 * Disables the list and shows loading, then on a thread sorts the full list by distance to the
	 * new destination, refilters, shows the first page, applies the selected sort and posts what 2
	 * to end loading. Returns before doing anything when no hotels are loaded.
	 */
	private void resetDestGeoPoint(final GeoPoint dest, final boolean fromRecentShop, boolean onlySearchForDest) {

		if (mShopAdapter == null || mShopAdapter.size() == 0) {
			return;
		}
		showLoading();
		mListView.setEnabled(false);
		new Thread() {
			public void run() {
				long startTime = SystemClock.uptimeMillis();
				LogUtils.d(TAG, "doInBackGround() -- start sortByDistance()");
				if (!mIsDestroy) {
					sortAsDistance(mShopAdapter);
				}
				LogUtils.d(TAG, "doInBackground() -- sortByDistance takes " + (SystemClock.uptimeMillis() - startTime));
				startTime = SystemClock.uptimeMillis();
				LogUtils.d(TAG, "doInBackGround() -- start filt()");
				if (!mIsDestroy) {
					filt();
					LogUtils.d(TAG, "doInBackground() -- filt() takes " + (SystemClock.uptimeMillis() - startTime));
					startTime = SystemClock.uptimeMillis();
					LogUtils.d(TAG, "doInBackground() -- start moreShop()");
					moreShop();
					sortAs(mSelectedSortResID, false);
					LogUtils.d(TAG, "doInBackground() -- moreShop() takes " + (SystemClock.uptimeMillis() - startTime));
					mSetNewDestHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Hook for subclasses, called on the main thread after a destination change and before the
	 * views refresh.
	 */
	protected void onDestPointReset() {

	}

	/**
	 * Rebinds the list to the current mShowShopAdapter instance, since filt may have replaced the
	 * one the list adapter held.
	 */
	protected void updateList() {
		mListAdapter.setData(mShowShopAdapter);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Computes each hotel's distance to mDestPoint, stores it on the hotel, and rebuilds the list
	 * in ascending distance by inserting one hotel at a time. Hotels missing latitude or longitude
	 * are marked N/A and are not put into the rebuilt list. Does nothing without a destination or
	 * list.
	 */
	protected void sortAsDistance(HotelItemAdapter hotelList) {

		if (mDestPoint == null || hotelList == null) {
			return;
		}

		// cnt is the index of the previously inserted hotel; comparing the new distance with
		// prevDistance picks which side of it to search.
		int cnt = -1; // Count to track the number of POIs in sorted list.
		double prevDistance = 0.0; // Holder for the most recent distance value
		// List for hotels sorted by distance.
		List<HotelItem> sortedList = new ArrayList<HotelItem>();
		for (Iterator<HotelItem> iterator = hotelList.getList().iterator(); iterator.hasNext();) {
			HotelItem hotelItem = iterator.next();

			if ((hotelItem.getLatitude() == null) || (hotelItem.getLongitude() == null)) {
				hotelItem.setDistance("N/A");
				continue;
			}

			double distanceDouble = hotelItem.getDistance2DestAsDouble(mDestPoint);

			hotelItem.setDistanceDouble(distanceDouble);
			// Truncates to an int, drops the last digit and divides by 1000, e.g. 1234.7 becomes
			// 1230 and then the string "1.23".
			hotelItem.setDistance(Double.toString((((int) distanceDouble) / 10) * 10 / 1000.0));

			// Binary sorting by distance.
			int listSize = sortedList.size();
			// listSize was read before the first add, so the block below is skipped for the first
			// hotel.
			if (listSize == 0) {
				// First POI in the list.
				sortedList.add(hotelItem);
				cnt = 0;
				prevDistance = distanceDouble;
			}
			if (listSize > 0) {
				if (distanceDouble > prevDistance) {
					// New POI has larger distance than the previous one,
					// so search the sublist that has larger index.
					cnt = binarySearch(sortedList, cnt, listSize - 1, hotelItem);
				} else if (distanceDouble < prevDistance) {
					// New POI has smaller distance than the previous one,
					// so search the sublist that has smaller index.
					cnt = binarySearch(sortedList, 0, cnt, hotelItem);
				} else if (distanceDouble == prevDistance) {
					// New POI has equal distance as the previous one,
					// so insert the new POI next to the previous one.
					sortedList.add(cnt + 1, hotelItem);
				}
				prevDistance = distanceDouble;
			}
		}

		hotelList.setList(sortedList);
	}

	/**
	 * Searches the first sub-list of POI items sorted by their distance to the
	 * destination, where the numerical distance of the input element should be
	 * no larger than those in the sub-list.
	 * 
	 * @param A
	 *            the POI list with POIs sorted by their distance to the
	 *            destination.
	 * @param first
	 *            the beginning index of the sub-list.
	 * @param last
	 *            the last index of the sub-list.
	 * @param key
	 *            the POI to be searched.
	 * @return the index of the first sub-list for inserting the input element.
	 */
	private int binarySearch(List<HotelItem> A, int first, int last, HotelItem key) {
		int mid;
		HotelItem temp;
		int pos = 0;

		if (first < last) {
			// Shift by one halves the sum, e.g. first 0 and last 5 give mid 2.
			mid = (first + last) >> 1;
			temp = A.get(mid);
			if (temp.getDistanceDouble() > key.getDistanceDouble()) {
				if (mid > 0) {
					if (mid == first)
						pos = binarySearch(A, first, first, key);
					else
						pos = binarySearch(A, first, mid - 1, key);
				} else if (mid == 0) {
					A.add(mid, key);
					pos = mid;
				}
			} else {
				if (temp.getDistanceDouble() < key.getDistanceDouble()) {
					if (mid < last) {
						pos = binarySearch(A, mid + 1, last, key);
					} else if (mid == last) {
						A.add(mid + 1, key);
						pos = mid + 1;
					}
				} else {
					if (temp.getDistanceDouble() == key.getDistanceDouble()) {
						A.add(mid + 1, key);
						pos = mid + 1;
					}
				}
			}
		} else {
			// One-element range: key goes before that element when its distance is at least key's,
			// otherwise after it; a range with first greater than last inserts nothing and returns
			// 0.
			if (first == last) {
				temp = A.get(first);
				if (temp.getDistanceDouble() >= key.getDistanceDouble()) {
					A.add(first, key);
					pos = first;
				} else {
					A.add(first + 1, key);
					pos = first + 1;
				}
			}
		}

		return pos;
	}

	/**
	 * Zooms to 80% of the shown hotels' latitude and longitude span, e.g. a span of 50000 becomes
	 * 40000, and first centres on dest when centerSubject is set.
	 */
	protected void updateZoomLevel(GeoPoint dest, boolean centerSubject) {
		LogUtils.d(TAG, "updateZoomLevel() -- start");

		LogUtils.d(TAG, "updateZoomLevel() -- mShowShopAdapter.size is " + mShowShopAdapter.size());
		int lantspan = mShowShopOverlay.getLatSpanE6();
		LogUtils.d(TAG, "updateZoomLevel() -- lantSpan is " + lantspan);
		int longspan = mShowShopOverlay.getLonSpanE6();
		LogUtils.d(TAG, "updateZoomLevel() -- longSpan is " + longspan);
		if (centerSubject) {
			mMapView.getController().animateTo(dest);
			mMapView.getController().setCenter(dest);
		}
		mMapView.getController().zoomToSpan((int) (lantspan * 0.8), (int) (longspan * 0.8));
	}

	/* override this method to show detail in proper activity class */
	protected void gotoDetail(HotelItem hotelItem) {
		if (hotelItem != null) {
			mApp.setSelectedHotelItem(hotelItem);
			HotelDetailActivity.launch(this);
		}
	}

	/**
	 * Sorts only the displayed page, not the filtered list, and records the choice in
	 * mSelectedSortResID; an unknown id leaves the order unchanged.
	 */
	protected void sortAs(int resID, boolean clean) {
		mSelectedSortResID = resID;
		switch (resID) {
		case R.id.distance_sort:
			if (isFirst) {
				isFirst = false;
			} else {
				UmengUtil.onEvent(this, "ListView", "Distance");
			}
			sortAsDistance(mShowShopAdapter);
			break;
		case R.id.price_sort:
			UmengUtil.onEvent(this, "ListView", "Price");
			sortAsPrice(mShowShopAdapter);
			break;
		case R.id.star_sort:
			UmengUtil.onEvent(this, "ListView", "Star");
			sortAsRating(mShowShopAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * Ascending by price as an int, so "129.9" counts as 129 and a missing or unparsable price
	 * counts as 0 and sorts first.
	 */
	private void sortAsPrice(HotelItemAdapter shopAdapter) {
		Collections.sort(shopAdapter.getList(), new Comparator<HotelItem>() {

			public int compare(HotelItem lhs, HotelItem rhs) {
				int leftPrice = 0;
				try {
					leftPrice = (int) Double.parseDouble(lhs.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
				int rightPrice = 0;
				try {
					rightPrice = (int) Double.parseDouble(rhs.getPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return leftPrice - rightPrice;
			}
		});
	}

	/**
	 * Descending by star as an int; a missing or unparsable star counts as 0 and sorts last.
	 */
	private void sortAsRating(HotelItemAdapter shopAdapter) {
		Collections.sort(shopAdapter.getList(), new Comparator<HotelItem>() {

			public int compare(HotelItem lhs, HotelItem rhs) {
				int leftStar = 0;
				try {
					leftStar = (int) Double.parseDouble(lhs.getStar());
				} catch (Exception e) {
					e.printStackTrace();
				}
				int rightStar = 0;
				try {
					rightStar = (int) Double.parseDouble(rhs.getStar());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return rightStar - leftStar;
			}
		});
	}

	/**
	 * A tap on the focused marker recentres the map on it; a tap on any other marker opens that
	 * hotel's detail.
	 */
	protected void initMap() {

		mShowShopOverlay = new HotelOverlay(this, (BitmapDrawable) getResources().getDrawable(R.drawable.price_high));
		mShowShopOverlay.setDrawFocusedItem(true);
		mShowShopOverlay.setOnClickItemListener(new HotelOverlay.OnClickOverlayListener<HotelItem>() {

			@Override
			public void onClickItem(GeoPoint point, HotelItem data, boolean fromFocused) {
				if (fromFocused) {
					mMapView.getController().animateTo(point);
				} else {
					gotoDetail(data);
				}
			}
		});

	}

	/**
	 * The list adapter starts on the current mShowShopAdapter; updateList passes later instances.
	 */
	protected void initListAdapter() {
		HotelItemAdapter data = mShowShopAdapter;
		ImageManager imageManager = HotelFinderApplication.getImageLoader();
		mListAdapter = new HotelItemListAdapter(this, data, imageManager);
	}

	/**
	 * Starts a looper thread named "nearby" that runs MyHandler, so paging from scrolling happens
	 * off the UI thread.
	 */
	protected void initView() {
		HandlerThread thread = new HandlerThread("nearby");
		thread.start();
		myHandler = new MyHandler(thread.getLooper());

	}

	protected void filter() {

	}

	/**
	 * Reuses the filter kept by the application, so filters chosen earlier carry over; a new empty
	 * Filter otherwise.
	 */
	protected void initFilter() {
		Log.d(TAG, "iniFilter() -- start");
		mFilter = mApp.getFilter();
		if (mFilter == null) {
			mFilter = new Filter();
		}
	}

	protected int getIncreasedNum() {
		return mIncreaseNum;
	}

	protected int getMaxShopNum() {
		return mMaxShopNum;
	}

	/**
	 * The destination marker cannot be moved while loading, so no second re-sort starts mid-pass;
	 * endLoading unlocks it.
	 */
	@Override
	public void showLoading() {
		super.showLoading();
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(false);
		}
	}

	@Override
	public void showLoading(int content) {
		super.showLoading(content);
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(false);
		}
	}

	@Override
	public void endLoading() {
		super.endLoading();
		if (mDestOverlay != null) {
			mDestOverlay.setChangable(true);
		}
	}

	/**
	 * Orders hotels by ascending distance to mCurPoint, with equal distances comparing as 0.
	 */
	private class DistanceComparator implements Comparator<HotelItem> {

		private GeoPoint mCurPoint;

		private DistanceComparator(GeoPoint curPoint) {
			mCurPoint = curPoint;
		}

		public int compare(HotelItem a1, HotelItem a2) {
			double c1 = a1.getDistance2DestAsDouble(mCurPoint);
			double c2 = a2.getDistance2DestAsDouble(mCurPoint);

			return c1 < c2 ? -1 : c1 > c2 ? 1 : 0;
		}
	}

	/**
	 * One search candidate: exactly one of mAddress and mHotelItem is set, and mIsAddress says
	 * which.
	 */
	private class SearchResult {

		private final Address mAddress;
		private final HotelItem mHotelItem;
		private final boolean mIsAddress;

		private SearchResult(Address address) {
			mAddress = address;
			mIsAddress = true;
			mHotelItem = null;
		}

		private SearchResult(HotelItem poiItem) {
			mHotelItem = poiItem;
			mIsAddress = false;
			mAddress = null;
		}
	}

	// Progress dialog impl.
	private void showProgressDlg(String title, String message) {

		// Created once, not cancelable, and swallowing every key so the user waits for the search.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setIndeterminate(true);
			mProgressDlg.setCancelable(false);
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// ignore all hardkeys.
					return true;
				}
			});
		}

		// Title and message are only changed when the dialog is not already showing.
		if (!mProgressDlg.isShowing()) {
			mProgressDlg.setTitle(title);
			mProgressDlg.setMessage(message);
			mProgressDlg.show();
		}
	}

	/**
	 * Expects showProgressDlg to have run first, since mProgressDlg is created there.
	 */
	private void stopProgressDlg() {
		mProgressDlg.dismiss();
	}

	/**
	 * One past the last visible list position, kept current by onScroll.
	 */
	private int lastItem;

	/**
	 * When the bottom of the shown page is reached, e.g. first visible 14 plus 6 visible equals
	 * mShowCount 20, and more filtered hotels remain below the cap, the list is disabled and the
	 * next page is requested.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (lastItem == mShowCount && (mShowCount < mMaxShopNum)) {
			if (mShowCount < mFilterShopAdapter.size()) {
				if (mListView != null) {
					mListView.setEnabled(false);
				}
				myHandler.sendEmptyMessage(LOAD_DATA);
			}
		}
	}

	/**
	 * Runs on the "nearby" thread: shows loading through handler, extends and sorts the page, then
	 * posts LOADED after 2 seconds, which refreshes the views and re-enables the list.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			synchronized (this) {
				switch (msg.what) {
				case LOAD_DATA:
					handler.sendEmptyMessage(WAITING);
					moreShop();
					sortAs(mSelectedSortResID, false);
					handler.sendEmptyMessageDelayed(LOADED, 2000);
					break;
				default:
					break;
				}
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * First step of loading: asks for the city's hotel data version, with this activity as both
	 * download and parse listener, so onDataParse fills mHotelVersionAdapter before
	 * onHttpDownLoadDone decides where the list comes from.
	 */
	private void getHotelList() {
		showLoading();
		if (mHotelVersionService == null) {
			mHotelVersionService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
		}
		mHotelVersionTaskID = mHotelVersionService.getDataFromService(new HFHotelVersionParams(mApp.getUid(),
				mCity.getId()), this, this);
	}

	/**
	 * Requests the full list for the city and check-in and check-out dates, sending the version
	 * just received; no parse listener is passed, and on success the list is read from the
	 * service's downloaded adapters.
	 */
	private void getHotelListFromServer() {
		if (mHotelService == null) {
			mHotelService = (HotelService) ServiceFactory.instance().createService(IService.HOTEL);
		}
		mHotelService.setCityID(mCity.getId());
		mHotelService.setVersion(mHotelVersionAdapter.getVersion());
		mHotelService.setContext(this);
		Log.e("robin", "getHotelListFromServer() -- mApp.getUid() is " + mApp.getUid());
		mHotelTaskID = mHotelService.getDataFromService(new HFHotelListParams(mApp.getUid(), mCity.getId(), mApp
				.getCheckInStr(), mApp.getCheckOutStr()), this, null);
	}

	/**
	 * Reads the cached list file named by the DAO for the city and parses it like a download; a
	 * missing file or null value ends as LOAD_FAILED, success as LOAD_SUCCESS.
	 */
	private void getHotelListFromDB() {
		AsyncTask<Void, Void, Boolean> getHotelListFromDBTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean result;
				HotelDao hotelDao = (HotelDao) DaoFactory.getInstance().createItemDao(IItemDao.HOTEL_TYPE);
				String fileName = hotelDao.findItemById(mCity.getId());
				try {
					InputStream inputStream = mApp.openFileInput(fileName);
					// The \A delimiter matches only the start of input, so next returns the whole
					// file as one string.
					String respondText = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
					// Any id other than mHotelVersionTaskID makes onDataParse parse a hotel list
					// into a new mShopAdapter.
					String parseResult = onDataParse(10000, respondText);
					if ("Success".equals(parseResult)) {
						result = true;
					} else {
						result = false;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					result = false;
				} catch (NullPointerException e) {
					e.printStackTrace();
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		};
		getHotelListFromDBTask.execute();
	}

	/**
	 * Requests add-on data for the same city and dates; the reply comes back through
	 * onHttpDownLoadDone.
	 */
	private void getHotelAddOn() {
		if (mHotelAddOnService == null) {
			mHotelAddOnService = (HotelAddOnService) ServiceFactory.instance().createService(IService.HOTEL_ADD_ON);
		}
		mHotelAddOnTaskID = mHotelAddOnService.getDataFromService(new HFHotelAddOnParams(mApp.getUid(), mCity.getId(),
				mApp.getCheckInStr(), mApp.getCheckOutStr()), this, null);
	}

	/**
	 * Merges add-on data into the full list off the UI thread, then posts GET_ADD_ON_DONE; nothing
	 * runs once the activity is destroyed.
	 */
	private void getHotelAddOnDone() {
		AsyncTask<Void, Void, Void> mergeTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mHotelAddOnService.mergeAddon(mHotelAddtionalInfoAdapter, mShopAdapter);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				handler.sendEmptyMessage(GET_ADD_ON_DONE);
			}
		};
		if (!mIsDestroy) {
			mergeTask.execute();
		}
	}

	private void getHotelListFailed() {
		endLoading();
		Toast.makeText(this, R.string.hotel_data_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Keeps the server-issued uid only when the list code is "0", the app's uid is still "0" and
	 * the response carries a non-empty uid other than "0". Then sorts the full list by distance,
	 * filters, shows the first page and applies the selected sort, except price, which waits for
	 * add-on prices.
	 */
	private void getHotelListDone() {
		// Store the uid returned by the server
		if ((mShopAdapter.getCode().equals("0")) && ("0".equals(mApp.getUid()))
				&& (!StringUtils.isTextEmpty(mShopAdapter.getUid())) && (!"0".equals(mShopAdapter.getUid()))) {
			mApp.setTempUid(mShopAdapter.getUid());
			mApp.setUid(mShopAdapter.getUid());
		}

		new Thread() {
			public void run() {
				LogUtils.d(TAG, "getHotelListDone() -- start");
				long startSort = SystemClock.uptimeMillis();
				sortAsDistance(mShopAdapter);
				LogUtils.d(TAG, "getHotelListDone()-- sortAsDistance takes " + (SystemClock.uptimeMillis() - startSort));
				if (mIsDestroy == false) {
					filt();
					moreShop();
					if (mSelectedSortResID != R.id.price_sort) {
						sortAs(mSelectedSortResID, false);
					}
					handler.sendEmptyMessage(GET_HOTEL_LIST_DONE);
				}
			}
		}.start();
	}

	/**
	 * Dispatches by task id. Version: a successful download with code "0" and a version equal to
	 * the DAO's stored one reads the cache, a different version downloads the list, and any other
	 * outcome falls back to the cache. List: success with code "0" means LOAD_SUCCESS, else
	 * LOAD_FAILED. Add-on: success with code "0" starts the merge, otherwise loading just ends.
	 */
	@Override
	public void onHttpDownLoadDone(int taskID, String downloadState) {

		if (!mIsDestroy) {
			if (mHotelVersionTaskID == taskID) {
				if ("Success".equals(downloadState)) {
					// seriously handle version status message
					if ("0".equals(mHotelVersionAdapter.getCode())) {
						LogUtils.w(TAG, "onHttpDownLoadDone()--mHotelVersionAdapter.getVersion is "
								+ mHotelVersionAdapter.getVersion());
						HotelDao hotelDao = (HotelDao) DaoFactory.getInstance()
								.createItemDao(IItemDao.HOTEL_TYPE);
						if (mHotelVersionAdapter.getVersion().equals(hotelDao.getVersion(mCity.getId()))) {
							getHotelListFromDB();
						} else {
							getHotelListFromServer();
						}
					} else {
						getHotelListFromDB();
					}
				} else {
					getHotelListFromDB();
				}
			} else if (taskID == mHotelTaskID) {
				if ("Success".equals(downloadState)) {
					// Only the first downloaded adapter is used.
					mShopAdapter = mHotelService.getDownloadAdapterData().get(0);
					// seriously handle hotel list status message
					if (mShopAdapter.getCode().equals("0")) {
						handler.sendEmptyMessage(LOAD_SUCCESS);
					} else {
						handler.sendEmptyMessage(LOAD_FAILED);
					}
				} else {
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			} else if (taskID == mHotelAddOnTaskID) {
				if ("Success".equals(downloadState)) {
					mHotelAddtionalInfoAdapter = mHotelAddOnService.getDownloadAdapterData()
							.get(0);
					// seriously handle add-on status message
					if ("0".equals(mHotelAddtionalInfoAdapter.getCode())) {
						getHotelAddOnDone();
					} else {
						endLoading();
					}
				} else {
					endLoading();
				}
			}
		}
	}

	/**
	 * Returns "Success" or null when the XML fails to parse; the version id fills a new version
	 * adapter, and every other id replaces mShopAdapter with a newly parsed list.
	 */
	@Override
	public String onDataParse(int taskID, String xmlSource) {
		String parseState = null;
		if (taskID == mHotelVersionTaskID) {
			try {
				mHotelVersionAdapter = new HotelVersionAdapter();
				Xml.parse(xmlSource, new HotelVersionParser(mHotelVersionAdapter));
				parseState = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mShopAdapter = new HotelItemAdapter();
				Xml.parse(xmlSource, new HotelListParser(mShopAdapter));
				parseState = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return parseState;
	}

	/**
	 * Does nothing before any hotels are loaded; otherwise refilters, shows the first page and
	 * sorts on a thread, with LOADED after 2 seconds. Refreshing is switched back on because filt
	 * starts paging from zero.
	 */
	private void submitFilter() {
		if (mShopAdapter == null || mShopAdapter.size() == 0) {
			return;
		}

		showLoading();
		mListView.setEnabled(false);
		mListView.setRefreshable(true);
		new Thread() {
			public void run() {
				filt();
				moreShop();
				sortAs(mSelectedSortResID, false);
				handler.sendEmptyMessageDelayed(LOADED, 2000);
			}
		}.start();
	}

	@Override
	public void onFilterSubmit(PopupWindow window, Filter filter) {
		mFilter = filter;
		// Saved in the application so initFilter picks the same filter up next time.
		mApp.setFilter(filter);
		window.dismiss();
		if (!mIsDestroy) {
			submitFilter();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Pull-to-load-more requests a page without the bottom and size checks onScrollStateChanged
	 * makes; moreShop then adds nothing when no more hotels remain.
	 */
	@Override
	public void onLoadMore() {
		myHandler.sendEmptyMessage(LOAD_DATA);
	}

	@Override
	public void onLocateSuccess(double latitude, double longitude) {
		if (mApp.getmSelectedCity() != null && mApp.getmSelectedCity().equals(mApp.getLocationCity())) {
			// Degrees to microdegrees, e.g. 31.2304 becomes 31230400; only applied when the
			// selected city is the located city.
			mLocationPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			setMyLocationOverlay();
			mMapView.invalidate();
		}
	}

	/**
	 * Address and city results and location failures are not used by this screen; these callbacks
	 * do nothing.
	 */
	@Override
	public void onFindAddressFailed(String msg) {
	}

	@Override
	public void onFindAddress(String nearbyPOIName) {
	}

	public boolean isMapMode() {
		return isMapMode;
	}

	public static final String ENGINE_POI = "poi";

	@Override
	public void onFindCitySuccess(LocationItem city) {
	}

	@Override
	public void onFindCityFailed(String msg) {
	}

	@Override
	public void locationFailed() {
	}

}
