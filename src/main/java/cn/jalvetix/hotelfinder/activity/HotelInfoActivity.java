/*
 * Shows a selected hotel's details on a map and lets the user plan a route to it. On create, it
 * reads the hotel from the application and puts markers for the hotel on a NavigatorOverLay, plus
 * the device location when it is in the same city. It then centres the map and asks a service for
 * the hotel's details. The parsed reply fills the gallery and description, and supplies the
 * hotel's coordinates when they were missing. Tapping the map view enters a full-map mode
 * registered with the application, so a back press calls handle() to restore the layout. In that
 * mode the route panel takes its start point from the current location, a map tap or a text
 * search, and each search runs on a worker thread that reports back through mHandler messages.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.ImageAdapter;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.ImageItem;
import cn.jalvetix.hotelfinder.model.map.IndicatorOverlay;
import cn.jalvetix.hotelfinder.model.map.NavigatorOverLay;
import cn.jalvetix.hotelfinder.model.param.HFHotelDetailParams;
import cn.jalvetix.hotelfinder.model.parser.HotelDetailParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelDetailAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.RouteSearchPoiDialog;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.RouteMessageHandler;
import com.amap.mapapi.map.RouteOverlay;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.amap.mapapi.route.Route;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Hotel Information Activity
 *
 */
public class HotelInfoActivity extends BaseMapActivity implements NetworkManager.OnHttpDownloadListener,
		NetworkManager.OnDataParseListener, View.OnClickListener, HotelFinderApplication.OnBackPressedInterceptListener,
		RouteMessageHandler {

	private final static String TAG = HotelInfoActivity.class.getSimpleName();

	private HotelFinderApplication mApp;

	private Gallery mGallery;
	private TextView mDescText;
	/**
	 * Hotel object shared with the application; getHotelDetailDone writes latitude, longitude,
	 * address and image into it.
	 */
	private HotelItem mHotelItem;
	/**
	 * Marker overlay holding the hotel item and possibly a current-location item; it is taken off
	 * the map while the route panel is used and put back by handle().
	 */
	private NavigatorOverLay mNavigatorOverLay;

	private ImageAdapter mHotelImageGalleryAdapter;

	private IndicatorOverlay mLocationOverlay;
	private IndicatorOverlay mDestOverlay;

	/**
	 * Message codes that worker threads send to mHandler; they only need to be distinct from one
	 * another.
	 */
	private final static int SHOW_START_LOCATION_DIALOG = 2;
	private final static int ROUTE_SEARCH_SUCCESS = 1;
	private final static int ROUTE_SEARCH_FAIL = 3;
	private final static int ROUTE_SEARCH_EMPTY = 4;

	private List<String> mSuggestionTexts;
	private String mSuggestQuery;
	/**
	 * Written by the POI search thread and read on the main thread when SHOW_START_LOCATION_DIALOG
	 * arrives.
	 */
	private List<PoiItem> mSuggestionItems;

	/**
	 * Set by the route thread before it sends ROUTE_SEARCH_SUCCESS; the handler and the option
	 * dialog index into it.
	 */
	private List<Route> mRouteResult;

	private BasicSimpleService mHotelDetailService;

	/**
	 * Stays -1 until getHotelDetail stores the service's task id; callbacks carrying any other id
	 * are ignored.
	 */
	private int mHotelDetailTaskID = -1;

	/**
	 * Replaced by onDataParse on each parse; onHttpDownLoadDone reads its code and
	 * getHotelDetailDone reads its fields.
	 */
	private HotelDetailAdapter mHotelDetailAdapter;
	/**
	 * Text put into the start field when the device location is the start; onClick compares the
	 * field with it to decide whether mStartPoint can be used without a POI search.
	 */
	private final static String CURRENT_LOCATION_TEXT = "当前位置";
	/**
	 * Text put into the start field by a map tap; it is compared in onClick the same way as the
	 * current-location text.
	 */
	private final static String MAP_TAP_TEXT = "地图点选";

	private LinearLayout mSearchRouteLayout;
	private RadioGroup mTransitModeGroup;
	private RadioButton mBusButton;
	private RadioButton mDrivingButton;
	private RadioButton mWalkButton;
	private AutoCompleteTextView mStartLocationText;
	private Button mSearchRouteButton;
	private Button mCheckRouteButton;
	private Button mCurrentLocationButton;

	private RouteOverlay mRouteOverlay;

	/**
	 * Created only when the map view is tapped into full-map mode, so it is null before that;
	 * handle() checks for null.
	 */
	private RouteEndPointOverlay mStartPointOverlay;
	/**
	 * May be null until the detail reply supplies coordinates; several branches skip
	 * hotel-specific UI while it is null.
	 */
	private GeoPoint mHotelPoint;

	/**
	 * Set by updateMapData when the device location is in the hotel's city; it gates using the
	 * current location as a route start.
	 */
	private boolean mIsDisplayCurrentLocation;

	private enum START_POINT_TYPE {
		CURRENT_LOCATION, TAP_MAP, INPUT_TEXT
	}

	private boolean isActive = true;

	private START_POINT_TYPE mStartPointType;

	// route mode: 0 transit, 10 driving, 23 walking
	private int mCurrentMode = 0;

	/**
	 * Route start chosen from the device location, a map tap, or a POI picked in the suggestion
	 * dialog.
	 */
	private GeoPoint mStartPoint;

	private GeoPoint mEndPoint;

	/**
	 * Created with the activity, so handleMessage runs on the UI thread; the worker threads only
	 * send codes here, and every branch except an unknown code ends the loading indicator.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == ROUTE_SEARCH_SUCCESS) {
				// A single route is drawn at once; several routes open a chooser whose selection
				// calls displayRoute.
				int routeSize = mRouteResult.size();
				if (routeSize == 1) {
					Route route = mRouteResult.get(0);
					displayRoute(route);
				} else {
					showRouteOptionDialog();
				}
				endLoading();
			} else if (msg.what == SHOW_START_LOCATION_DIALOG) {
				// Loading is ended before the empty check, so the indicator also closes when no
				// suggestions were found.
				endLoading();
				if (mSuggestionItems == null || mSuggestionItems.isEmpty()) {
					Toast.makeText(HotelInfoActivity.this, "抱歉,未能得到对应的起始地址", Toast.LENGTH_SHORT).show();
					return;
				}
				RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(HotelInfoActivity.this, mSuggestionItems);
				dialog.setTitle("您要找的起始地址是:");
				dialog.show();
				dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
					@Override
					public void onListItemClick(RouteSearchPoiDialog dialog, PoiItem startpoiItem) {
						// The chosen POI becomes the start, and a route search to the hotel begins
						// at once.
						mStartPoint = startpoiItem.getPoint();
						mStartLocationText.setText(startpoiItem.getTitle());
						searchRouteResult(startpoiItem.getPoint(), mHotelPoint);
					}
				});
			} else if (msg.what == ROUTE_SEARCH_FAIL) {
				endLoading();
				Toast.makeText(HotelInfoActivity.this, "抱歉，因网络原因查询路线失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == ROUTE_SEARCH_EMPTY) {
				endLoading();
				Toast.makeText(HotelInfoActivity.this, "抱歉，没有找到相应的路线", Toast.LENGTH_SHORT)
						.show();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Draws one route and fits the map to it. When route is null, range stays empty and only
	 * setFitView and invalidate run.
	 */
	private void displayRoute(Route route) {
		ArrayList<GeoPoint> range = new ArrayList<GeoPoint>();

		if (route != null) {

			LogUtils.w(TAG,"route.overview is "+route.getOverview());
			LogUtils.w(TAG,"route.getStepCount is "+route.getStepCount());

			// The start/end marker views and the tap overlay are removed before drawing, so map
			// taps no longer move the start point.
			mStartPointOverlay.clear();
			mMapView.getOverlays().remove(mStartPointOverlay);
			// Logs each step's description.
			for (int i = 0; i < route.getStepCount(); i++) {
				LogUtils.w(TAG,"step description is "+route.getStepedDescription(i));
				route.getStep(i);
			}

			// Any previously drawn route is removed first, so only one route is on the map.
			if (mRouteOverlay != null) {
				mRouteOverlay.removeFromMap(mMapView);
			}
			mRouteOverlay = new RouteOverlay(HotelInfoActivity.this, route);
			// Registers this activity for drag and route events; its handlers below do nothing,
			// and onRouteEvent returns false.
			mRouteOverlay.registerRouteMessage(this);
			mRouteOverlay.addToMap(mMapView);
			mRouteOverlay.showRouteButton(true);
			// The route's lower-left and upper-right corners go to setFitView, which zooms the map
			// to show the whole route.
			range.add(route.getLowerLeftPoint());
			range.add(route.getUpperRightPoint());
			// After drawing, the panel is hidden and the check-route button shown, so the user can
			// start a new search.
			displayCheckRouteButton();
			hideSearchRouteLayout();
		}
		mMapView.getController().setFitView(range);
		mMapView.invalidate();
	}

	/**
	 * Lists each route's overview. The clicked position is used directly as an index into
	 * mRouteResult, which must still hold the same list when the user picks.
	 */
	private void showRouteOptionDialog() {
		final CharSequence[] optionArray = new CharSequence[mRouteResult.size()];
		for (int index = 0; index < mRouteResult.size(); index++) {
			optionArray[index] = mRouteResult.get(index).getOverview();
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("路线列表");
		dialogBuilder.setItems(optionArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayRoute(mRouteResult.get(which));
					}
				});
		dialogBuilder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mApp must be set before initView, because initData reads the selected hotel from it.
		mApp = (HotelFinderApplication) this.getApplication();
		setContentView(R.layout.hotelfinder_hotel_info);
		initView();
	}

	private void initView() {
		// initData runs first because initMap adds mNavigatorOverLay, which initData creates.
		initData();
		mGallery = (Gallery) findViewById(R.id.gallery);
		mDescText = (TextView) findViewById(R.id.info);
		findViewById(R.id.map_click_view).setOnClickListener(this);
		mSearchRouteLayout = (LinearLayout)findViewById(R.id.LinearLayout_roadsearch_top);
		// An empty listener makes the panel clickable, so taps on it are consumed rather than
		// passed to views behind it.
		mSearchRouteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// The route panel stays hidden until the check-route button is pressed.
		mSearchRouteLayout.setVisibility(View.GONE);
		mBusButton = (RadioButton)findViewById(R.id.imagebtn_roadsearch_tab_transit);
		mDrivingButton = (RadioButton)findViewById(R.id.imagebtn_roadsearch_tab_driving);
		mWalkButton = (RadioButton)findViewById(R.id.imagebtn_roadsearch_tab_walk);
		mTransitModeGroup = (RadioGroup)findViewById(R.id.trasit_mode_group);
		// Maps the radio choice to the mode code passed to Route.calculateRoute; for example,
		// picking walking sets 23.
		mTransitModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtils.w(TAG,"onCheckedChanged() -- start");
				if( checkedId == R.id.imagebtn_roadsearch_tab_transit ){
					mCurrentMode = 0;
				} else if( checkedId == R.id.imagebtn_roadsearch_tab_driving ){
					mCurrentMode = 10;
				} else if( checkedId == R.id.imagebtn_roadsearch_tab_walk ){
					mCurrentMode = 23;
				}
			}
		});
		// Checking the bus button fires the listener above, so the mode starts at 0.
		mBusButton.setChecked(true);
		mStartLocationText = (AutoCompleteTextView)findViewById(R.id.autotextview_roadsearch_start);
		mStartLocationText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mSearchRouteButton = (Button)findViewById(R.id.imagebtn_roadsearch_search);
		mSearchRouteButton.setOnClickListener(this);
		mCheckRouteButton = (Button)findViewById(R.id.check_route_button);
		mCheckRouteButton.setOnClickListener(this);
		
		mCurrentLocationButton = (Button)findViewById(R.id.current_location_button);
		mCurrentLocationButton.setOnClickListener(this);
		// initMap needs the views found above; the detail request is issued last.
		initMap();
		getHotelDetail();
	}
	
	/**
	 * Called from a worker thread in onClick. Returns null for an empty query, when no page is
	 * found, or on AMapException; otherwise it returns page 1 of a search limited to 10 results
	 * per page within radius 100000 of the hotel point.
	 */
	private List<PoiItem> getSuggestionItems(String query) {
		LogUtils.w(TAG,"getSuggestionItems() -- start");
		LogUtils.w(TAG,"getSuggestionItems() -- query is " + query);
		List<PoiItem> items = null;
		if( StringUtils.isTextEmpty(query) ){
			return items;
		}
		PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(query, ""));
		PoiSearch.SearchBound bound = new PoiSearch.SearchBound(mHotelPoint, 100000);
		poiSearch.setBound(bound);
		poiSearch.setPageSize(10);
		try {
			PoiPagedResult result = poiSearch.searchPOI();
			if (result != null && result.getPageCount() > 0) {
				items = result.getPage(1);
			}
			LogUtils.w(TAG,"getSuggestionItems()-- items is  " + items);
			if( items != null ){
				LogUtils.w(TAG,"getSuggestionItms() -- items.size is "+items.size());
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
		
		LogUtils.w(TAG,"getSuggestionItems() -- end");
		return items;
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.setSatellite(false);
		mMapView.setStreetView(false);
		mMapView.setTraffic(false);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setOnClickListener(this);
		// The marker overlay is added before updateMapView, whose zoom choice depends on the
		// overlay's size.
		mMapView.getOverlays().add(mNavigatorOverLay);
		updateMapView();
	}
	
	private void updateMapView() {
		// Centres on the hotel when known; otherwise it centres on the selected city, with degrees
		// converted to millionths, e.g. lat 31.23 becomes 31230000.
		if( mHotelPoint == null ){
			if (mApp.getmSelectedCity() != null) {
				double lon = Double.valueOf(mApp.getmSelectedCity().getLon());
				double lat = Double.valueOf(mApp.getmSelectedCity().getLat());
				GeoPoint point = new GeoPoint((int) (lat * 1E6),
						(int) (lon * 1E6));
				mMapView.getController().setCenter(point);
			}
		} else {
			mMapView.getController().setCenter(mHotelPoint);
		}
		// With two or more markers, the map zooms to their span enlarged by 1.5 for a margin, e.g.
		// a latitude span of 20000 becomes 30000; with fewer markers it uses zoom 15.
		if (mNavigatorOverLay.size() > 1) {
			int lantSpan = mNavigatorOverLay.getLatSpanE6();
			int lonSpan = mNavigatorOverLay.getLonSpanE6();
			mMapView.getController().zoomToSpan((int) (lantSpan * 1.5),
					(int) (lonSpan * 1.5));
		} else {
			mMapView.getController().setZoom(15);
		}
		
	}

	/**
	 * Rebuilds the marker list: the hotel when its point is known, plus the device location when
	 * the hotel's city id equals the location city's id. If the hotel has no city id, the selected
	 * city must match the location city instead.
	 */
	private void updateMapData() {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		if( mHotelPoint != null ){
			OverlayItem item = new OverlayItem(mHotelPoint, mHotelItem.getName() == null ? ""
					: mHotelItem.getName(), mHotelItem.getAddress() == null ? ""
					: mHotelItem.getAddress());
			items.add(item);
		}
		if( mApp.getLocationCity() != null ){
			if( !StringUtils.isTextEmpty(mHotelItem.getCityId()) ){
				if( mHotelItem.getCityId().equals(mApp.getLocationCity().getId()) ) {
					// The location marker reuses the hotel's name and address as its title and
					// snippet.
					OverlayItem item = new OverlayItem(mApp.getLocationGeoPoint(), mHotelItem.getName() == null ? ""
							: mHotelItem.getName(), mHotelItem.getAddress() == null ? ""
							: mHotelItem.getAddress());
					items.add(item);
					// mIsDisplayCurrentLocation is only ever set to true in this class, here and
					// in the branch below.
					mIsDisplayCurrentLocation = true;
				} 
			} else {
				if( mApp.getmSelectedCity() != null && mApp.getmSelectedCity().getId().equals(mApp.getLocationCity().getId())){
					OverlayItem item = new OverlayItem(mApp.getLocationGeoPoint(), mHotelItem.getName() == null ? ""
							: mHotelItem.getName(), mHotelItem.getAddress() == null ? ""
							: mHotelItem.getAddress());
					items.add(item);
					mIsDisplayCurrentLocation = true;
				}
			}
		}
		mNavigatorOverLay.setData(items);
	}

	/**
	 * Shows the loading indicator, then computes routes off the UI thread; the outcome is sent as
	 * one of three message codes. mCurrentMode is read when the thread runs.
	 */
	private void searchRouteResult(GeoPoint startPoint, GeoPoint endPoint) {
		showLoading("正在查询路线，请稍候");
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint,
				endPoint);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						mRouteResult = Route.calculateRoute(
								HotelInfoActivity.this, fromAndTo,
								mCurrentMode);
						// A null or empty result is reported as ROUTE_SEARCH_EMPTY rather than as
						// a failure.
						if (mRouteResult != null && mRouteResult.size() > 0) {
							mHandler.sendEmptyMessage(ROUTE_SEARCH_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(ROUTE_SEARCH_EMPTY);
						}
					} catch (AMapException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(ROUTE_SEARCH_FAIL);
					}
				}
			};
			thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The gallery adapter exists only after a detail reply with images, hence the null check.
		if (mHotelImageGalleryAdapter != null) {
			mHotelImageGalleryAdapter.clear();
		}
	}

	private void initData() {
		// Requires the application to hold a selected hotel; mHotelPoint is null if that item has
		// no coordinates yet.
		mHotelItem = mApp.getSelectedHotelItem();
		mHotelPoint = mHotelItem.getGeoPoint();
		mNavigatorOverLay = new NavigatorOverLay(
				this,
				new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
						R.drawable.map_marker)),
				new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_maps_indicator_current_position)));
		// updateMapData needs both mHotelPoint and mNavigatorOverLay, which are set just above.
		updateMapData();
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Success requires the "Success" value that onDataParse returns on a clean parse, plus
		// reply code "0"; any other outcome goes to getHotelDetailFailed.
		if (taskId == mHotelDetailTaskID) {
			if ("Success".equals(result)) {
				if ("0".equals(mHotelDetailAdapter
						.getCode())) {
					getHotelDetailDone();
				} else {
					getHotelDetailFailed();
				}
			} else {
				getHotelDetailFailed();
			}
		}
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		// Parses only the detail task's reply, into a fresh adapter; a SAXException leaves the
		// result null.
		if (id == mHotelDetailTaskID) {
			try {
				mHotelDetailAdapter = new HotelDetailAdapter();
				Xml.parse(respondText, new HotelDetailParser(
						this.mHotelDetailAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		LogUtils.d(TAG, "onBackPressed() -- start");
		// In full-map mode, back restores the detail layout instead of leaving the activity.
		if (HotelFinderApplication.isMapFullMode) {
			handle();
		} else {
			super.onBackPressed();
		}
	}

	private void getHotelDetail() {
		// The service is created on first use and reused; the returned task id is kept so the
		// callbacks can match their task. This activity serves as both listeners.
		if (mHotelDetailService == null) {
			mHotelDetailService = (BasicSimpleService) ServiceFactory
					.instance().createService(IService.SIMPLE);
		}
		mHotelDetailTaskID = mHotelDetailService.getDataFromService(
				new HFHotelDetailParams(mApp.getUid(), mHotelItem.getId()),
				this, this);
	}

	private void getHotelDetailFailed() {
	}

	private void getHotelDetailDone() {
		// The gallery is hidden when the reply holds no images.
		if (isActive) {
			mHotelItem.setLatitude(mHotelDetailAdapter.getLat());
			mHotelItem.setLongitude(mHotelDetailAdapter.getLon());
			mHotelItem.setAddress(mHotelDetailAdapter.getAddress());
			mHotelItem.setImg(mHotelDetailAdapter.getLogo());

			if (mHotelDetailAdapter.getImages() == null
					|| mHotelDetailAdapter.getImages().size() == 0) {
				findViewById(R.id.gallery_layout).setVisibility(View.GONE);
			} else {
				List<ImageItem> list = mHotelDetailAdapter.getImages();
				mHotelImageGalleryAdapter = new ImageAdapter(this, list,
						HotelFinderApplication.getImageLoader());
				updateGallery();
			}

			mDescText.setText(createDescInfo());
			mHotelItem.setIsGetDetailFromServer(true);
			// If the hotel had no point before, the coordinates just copied now add the hotel
			// marker and re-centre the map.
			if( mHotelPoint == null ){
				mHotelPoint = mHotelItem.getGeoPoint();
				updateMapData();
				updateMapView();
			}
		}
	}

	/**
	 * Joins description and directions with "\n\r", skipping empty parts; description "A" with
	 * directions "B" gives "A\n\rB", and directions alone start with the separator.
	 */
	private String createDescInfo() {
		StringBuilder descBuilder = new StringBuilder();
		if (mHotelDetailAdapter != null) {
			if (!StringUtils.isTextEmpty(mHotelDetailAdapter.getDescription())) {
				descBuilder.append(mHotelDetailAdapter.getDescription());
			}
			if (!StringUtils.isTextEmpty(mHotelDetailAdapter.getDirections())) {
				descBuilder.append("\n\r").append(
						mHotelDetailAdapter.getDirections());
			}
		}
		return descBuilder.toString();
	}
	
	
	/**
	 * This and the three helpers below start a fade animation and then set the final visibility.
	 */
	private void displaySearchRouteLayout() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mSearchRouteLayout.startAnimation(fadeInAnimation);
		mSearchRouteLayout.setVisibility(View.VISIBLE);
	}
	
	private void displayCheckRouteButton() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mCheckRouteButton.startAnimation(fadeInAnimation);
		mCheckRouteButton.setVisibility(View.VISIBLE);
	}
	
	private void hideCheckRouteButton() {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mCheckRouteButton.startAnimation(fadeOutAnimation);
		mCheckRouteButton.setVisibility(View.GONE);
	}
	
	private void hideSearchRouteLayout() {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mSearchRouteLayout.startAnimation(fadeOutAnimation);
		mSearchRouteLayout.setVisibility(View.GONE);
	}

	private void updateGallery() {
		mGallery.setAdapter(mHotelImageGalleryAdapter);
		// The adapter is given the gallery's current height before refreshing.
		mHotelImageGalleryAdapter.setHeight(mGallery.getHeight());
		mHotelImageGalleryAdapter.notifyDataSetChanged();

		// Sets the initial selection: with 3 images, index 2 (the last); with 4 or more, index 3;
		// fewer images keep the default.
		if (mHotelImageGalleryAdapter.getCount() == 3) {
			mGallery.setSelection(2);
		} else if (mHotelImageGalleryAdapter.getCount() >= 4) {
			mGallery.setSelection(3);
		}
	}

	@Override
	public void onClick(View v) {
		// Entering full-map mode hides the gallery, the scroll view and this view. It creates a
		// fresh start/end overlay that is not yet on the map, and registers the back-press
		// intercept with the application.
		if (v.getId() == R.id.map_click_view) {
			UmengUtil.onEvent(this, "HotelOverview", "Map");
			findViewById(R.id.gallery_layout).setVisibility(View.GONE);
			findViewById(R.id.scroll).setVisibility(View.GONE);
			v.setVisibility(View.GONE);

			MapView map = (MapView) findViewById(R.id.map);
			mStartPointOverlay = new RouteEndPointOverlay(HotelInfoActivity.this);
			map.postInvalidate();

			HotelFinderApplication.isMapFullMode = true;
			mApp.setBackPressedInterceptListener(this);
			if( mHotelPoint != null ){
				displayCheckRouteButton();
			}
			Toast.makeText(this, R.string.full_map_mode_tips, Toast.LENGTH_SHORT)
					.show();
		} else if (v.getId() == R.id.imagebtn_roadsearch_search) {
			// A start field showing the map-tap or current-location text, with a stored start
			// point, searches at once. An empty field asks for a start. Any other text runs a POI
			// search on a worker thread and then triggers the suggestion dialog.
			if (MAP_TAP_TEXT.equals(mStartLocationText.getText().toString()) && mStartPoint != null) {
				searchRouteResult(mStartPoint, mHotelPoint);
			} else if (CURRENT_LOCATION_TEXT.equals(mStartLocationText.getText().toString()) && mStartPoint != null ){
				searchRouteResult(mStartPoint, mHotelPoint);
			} else if (StringUtils.isTextEmpty(mStartLocationText.getText().toString())) {
				Toast.makeText(this, "请选择路线起始地址", Toast.LENGTH_SHORT).show();
			} else {
				showLoading("正在查询起始地点");
				// 查询起始点及用户输入文本信息
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The field text is read and trimmed inside the worker thread.
						String queryText = StringUtils.getTrimedText(mStartLocationText.getText().toString());
						List<PoiItem> items = getSuggestionItems(queryText);
						mSuggestionItems = items;
						mHandler.sendEmptyMessage(SHOW_START_LOCATION_DIALOG);
					}
				};
				thread.start();
			}
		} else if( v.getId() == R.id.check_route_button ){
			hideCheckRouteButton();
			displaySearchRouteLayout();
			
			// The hotel markers give way to the tap overlay; it is added only when absent, so
			// repeated presses do not stack duplicates.
			mMapView.getOverlays().remove(mNavigatorOverLay);
			if( !mMapView.getOverlays().contains(mStartPointOverlay) ){
				mMapView.getOverlays().add(mStartPointOverlay);
				mStartPointOverlay.showEndPoint();
			}
			// When the device is in the hotel's city, the current location becomes the default
			// start.
			if( mIsDisplayCurrentLocation ){
				mStartPointOverlay.showCurrentPoint();
				mStartLocationText.setText(CURRENT_LOCATION_TEXT);
				mStartPoint = mApp.getLocationGeoPoint();
			}
			
			// clear route Overlay
			if( mRouteOverlay != null ){
				mRouteOverlay.removeFromMap(mMapView);
			}
			mMapView.invalidate();
		} else if( v.getId() == R.id.current_location_button ){
			// The current-location button refuses when no location is known or when it lies in
			// another city.
			if( mApp.getLocationGeoPoint() == null ){
				Toast.makeText(this, "抱歉，未找到当前位置", Toast.LENGTH_SHORT).show();
			} else if ( !mIsDisplayCurrentLocation ){
				Toast.makeText(this, "当前位置和酒店位置不在同一城市", Toast.LENGTH_SHORT).show();
			} else {
				mStartPoint = mApp.getLocationGeoPoint();
				mStartLocationText.setText(CURRENT_LOCATION_TEXT);
				mStartPointOverlay.showCurrentPoint();
				mMapView.invalidate();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.e(TAG, "onDestroy() -- start");
		mGallery.setAdapter(null);
		mHotelImageGalleryAdapter = null;
		// Leaving in full map mode: the detail screen's back must no longer reach this activity.
		if (mApp.getBackPressedInterceptListener() == this) {
			HotelFinderApplication.isMapFullMode = false;
			mApp.setBackPressedInterceptListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Leaves full map mode and reverses what the map_click_view branch of onClick set up. The
	 * gallery reappears only when the detail response held images, and the hotel marker overlay is
	 * put back on the map unless it is still there.
	 */
	@Override
	public void handle() {
		if (mHotelDetailAdapter != null
				&& mHotelDetailAdapter.getImages() != null
				&& mHotelDetailAdapter.getImages().size() != 0) {
			View view = findViewById(R.id.gallery_layout);
			view.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.gallery_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.map_click_view).setVisibility(View.VISIBLE);
		// The route panel is hidden only when the hotel point is known.
		if( mHotelPoint != null ){
			hideSearchRouteLayout();
		}
		HotelFinderApplication.isMapFullMode = false;
		mApp.setBackPressedInterceptListener(null);
		
		// The tap overlay's marker views are removed along with the overlay, so no stale start or
		// end markers stay on the map.
		if( mStartPointOverlay != null ){
			mStartPointOverlay.clear();
			mMapView.getOverlays().remove(mStartPointOverlay);
		}
		if( mRouteOverlay != null ){
			mRouteOverlay.removeFromMap(mMapView);
		}
		// Checking first avoids adding the hotel marker overlay twice.
		if( !mMapView.getOverlays().contains(mNavigatorOverLay) ){
			mMapView.getOverlays().add(mNavigatorOverLay);
		}
		hideCheckRouteButton();
		
		mMapView.invalidate();
	}

	@Override
	public void onDrag(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
	}

	@Override
	public void onDragBegin(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
	}

	@Override
	public void onDragEnd(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
	}

	@Override
	public boolean onRouteEvent(MapView mapView, RouteOverlay overlay, int index,
			int eventType) {
		return false;
	}
	
	 /**
	  * Places start and end markers as child views of the MapView, anchored bottom-centre at geo
	  * points; a tap on the map moves the start marker and sets mStartPoint.
	  */
	 private class RouteEndPointOverlay extends Overlay {
			
			private View mStartPointView;
			private View mEndPointView;
			private LayoutInflater mInflater;

			private RouteEndPointOverlay(Context context) {
				mInflater = LayoutInflater.from(context);
			}
			
			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				super.draw(canvas, mapView, shadow);
			}
			
			@Override
			public boolean onTap(GeoPoint geoPoint, MapView mapView) {
				// The previous start view is removed, so there is only one start marker at a time.
				if( mStartPointView != null ){
					mapView.removeView(mStartPointView);
				}
				mStartPointView = mInflater.inflate(R.layout.start_point_view, null);
				MapView.LayoutParams start = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,
						geoPoint, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
				mapView.addView(mStartPointView, start);
				
				mStartPoint = geoPoint;
				mStartLocationText.setText(MAP_TAP_TEXT);
				
				mapView.invalidate();
				return super.onTap(geoPoint, mapView);
			}
			
			/**
			 * Places the end marker at the hotel, using the activity's mMapView; nothing is added
			 * while the hotel point is null.
			 */
			public void showEndPoint() {
				if( mEndPointView != null ){
					mMapView.removeView(mEndPointView);
				}
				if( HotelInfoActivity.this.mHotelPoint != null ){
					mEndPointView = mInflater.inflate(R.layout.end_point_view,null);
					MapView.LayoutParams end = new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT,
							HotelInfoActivity.this.mHotelPoint, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
					mMapView.addView(mEndPointView, end);
				}
			}
			
			/**
			 * Anchors the start marker at the device location, but only when the hotel point is
			 * known.
			 */
			public void showCurrentPoint() {
				if( mStartPointView != null ){
					mMapView.removeView(mStartPointView);
				}
				if( HotelInfoActivity.this.mHotelPoint != null ){
					mStartPointView = mInflater.inflate(R.layout.start_point_view,null);
					MapView.LayoutParams start = new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT,
							HotelInfoActivity.this.mApp.getLocationGeoPoint(), 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
					mMapView.addView(mStartPointView, start);
				}
			}
			
			/**
			 * Removes both marker views and drops the references, so the next show call inflates
			 * new views.
			 */
			public void clear() {
				if( mStartPointView != null ){
					mMapView.removeView(mStartPointView);
				}
				if( mEndPointView != null ){
					mMapView.removeView(mEndPointView);
				}
				mStartPointView = null;
				mEndPointView = null;
			}

		}
}
