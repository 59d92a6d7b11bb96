/*
 * Hosts the hotel map/list fragment and puts a destination search field in the action bar that
 * moves the fragment's destination point. Picking a suggestion sends its coordinates straight to
 * the fragment when the suggestion cursor has lat/lon columns. Otherwise it runs a text
 * point-of-interest search on a worker thread and uses the first hit. Submitting typed text starts
 * a keyword search in the fragment instead. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows the search menu item in map mode and hides it otherwise.
 * initView must build the search view before onCreateOptionsMenu attaches it as the menu item's
 * action view.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.inputmethod.InputMethodManager;

import cn.jalvetix.common.util.HFUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.fragment.HotelMapListFragment;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.amap.mapapi.core.GeoPoint;

import java.util.List;

public class HotelMapListManagerActivity extends BaseActivity  {

	public static final String EXTRA_IS_MAP_MODE = "is_map_mode";
	public static final String ACTION_CHANGE_MODE = "cn.jalvetix.hotelfinder.action.changemode";

	private static final String TAG = HotelMapListManagerActivity.class.getSimpleName();
	
	private HotelMapListFragment mFragment;
	private SearchView mSearchDestView;

	private MenuItem mSearchMenuItem;

	/**
	 * Created together with the activity so that the same instance registered in onCreate is the
	 * one unregistered in onDestroy.
	 */
	private ChangeModeReceiver mChangeModeReceiver = new ChangeModeReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application-wide state is restored from the saved bundle before any view setup reads it.
		HFUtils.restoreGlobalState(mHFApplication, savedInstanceState);		
		setContentView(R.layout.hotel_map_list_manager);
		this.initView();
		// The receiver may fire before the options menu exists, which is why it checks
		// mSearchMenuItem for null.
		this.registerReceiver(mChangeModeReceiver, new IntentFilter(ACTION_CHANGE_MODE));
	}

	private void initView() {
		// The fragment is declared in the layout, so it can be looked up only after
		// setContentView.
		this.mFragment = (HotelMapListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.list_map_fragment);
		// The action bar's themed context makes the view match the bar's styling rather than the
		// window's.
		mSearchDestView = new SearchView(getSupportActionBar().getThemedContext());
		mSearchDestView.setQueryHint("输入地点");
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		// The searchable info for this component supplies the suggestion provider whose cursor
		// onSuggestionClick reads.
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		mSearchDestView.setSearchableInfo(info);
		mSearchDestView.setIconifiedByDefault(false);
		
		mSearchDestView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				CursorAdapter suggestionAdapter = mSearchDestView.getSuggestionsAdapter();
				Cursor cursor = suggestionAdapter.getCursor();

				// getColumnIndex returns -1 when a suggestion row has no such column; a negative
				// latIndex selects the text-lookup branch below.
				int latIndex = cursor.getColumnIndex("lat");
				int lonIndex = cursor.getColumnIndex("lon");
				
				LogUtils.d(TAG, "onSuggestionClick() --  SUGGEST_FORMAT is "
						+ cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT));
				LogUtils.d(TAG, "onSuggestioinClick() -- SUGGEST_ICON_1 is " + cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));
				
				LogUtils.d(TAG, "onSuggestionClick() -- SUGGEST_TEXT_1 is " 
						+  cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				
				LogUtils.d(TAG, "onSuggestionClick() -- SUGGEST_INTENT_QUERY is " + cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));


				// The cursor must be moved to the clicked row before any value is read from it.
				cursor.moveToPosition(position);
				String queryText = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				// Passing false shows the text without submitting it, so onQueryTextSubmit does
				// not start a keyword search as well.
				mSearchDestView.setQuery(queryText, false);
				LogUtils.d(TAG, "onSuggestionClick() -- query text is " + queryText);
				
				if (latIndex >= 0) {
					double lat = cursor.getDouble(latIndex);
					double lon = cursor.getDouble(lonIndex);
					LogUtils.d(TAG, "onSuggestionClick() -- lat is " + lat);
					LogUtils.d(TAG, "onSugeestionClick() -- lon is " + lon);
					
					// Degrees become integer microdegrees for GeoPoint, for example 31.2304
					// becomes 31230400; the cast drops any fraction.
					int latitude = (int) (lat * 1E6);
					int longitude = (int) (lon * 1E6);
					GeoPoint geoPoint = new GeoPoint(latitude, longitude);
					
					mFragment.reLocateDestPoint(geoPoint);
					
				}
				else {
					// No coordinates in the suggestion: look the place up by its text
					relocateQueryText(queryText);
				}
				// Both branches end here, so the field loses focus and the soft keyboard is hidden
				// whichever way the point was found.
				mSearchDestView.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchDestView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				// Returning true marks the click as handled, so SearchView does not run its own
				// default suggestion action.
				return true;
			}
		});
		
		mSearchDestView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				LogUtils.d(TAG, "onQueryTextSubmit() -- start");
				if (mFragment != null) {
					// mSearchMenuItem is assigned in onCreateOptionsMenu; the field is collapsed
					// before the fragment starts searching.
					mSearchMenuItem.collapseActionView();

					UmengUtil.onEvent(HotelMapListManagerActivity.this, "hotel_locate_by_keyword ", query);
					
					mFragment.startKeySearch(query);
				}
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
	}
	
	private void relocateQueryText(final String queryText) {
		
		// searchPOI is a blocking network call, so it runs on a new thread, and the UI change to
		// the query text is posted back to the view.
		new Thread() {

			@Override
			public void run() {
				
				PoiSearch search = new PoiSearch(HotelMapListManagerActivity.this, new PoiSearch.Query(queryText, ""));
				LocationManager locManager = 
						(LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The last known network location can be null; in that case no bound is set and
				// the search is not limited by distance.
				android.location.Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (loc != null) {
					// Limit the search to the area around the last known position
					LatLonPoint curPoint  = new LatLonPoint(loc.getLatitude(), loc.getLongitude());
					// The search is limited to a 100000 radius around the current point.
					PoiSearch.SearchBound bound = new PoiSearch.SearchBound(curPoint, 100000);
					search.setBound(bound);
				}
				// With a page size of one, only the top match is fetched; pages are read starting
				// at index 1.
				search.setPageSize(1);
				try {
					PoiPagedResult result = search.searchPOI();
					
					if (result.getPageCount() > 0) {
						List<PoiItem> poiItems = result.getPage(1);
						
						if (poiItems == null) {
							return;
						}
						LogUtils.d(TAG, "relocateQueryText()-- poiItems.size() is " + poiItems.size());
						for (final PoiItem item : poiItems) {
							LogUtils.d(TAG, "relocateQueryText() -- item.getName is " + item.getTitle());
							LogUtils.d(TAG, "relocateQueryText() -- item.getLatitude is " + item.getPoint().getLatitude());
							LogUtils.d(TAG, "relocateQueryText() -- item.getLongitude is " + item.getPoint().getLongitude());
							
						}
						final PoiItem poiItem = poiItems.get(0);
						LatLonPoint pos = poiItem.getPoint();
						
						int latitude = (int) (pos.getLatitude() * 1E6);
						int longitude = (int) (pos.getLongitude() * 1E6);
						
						// setQuery touches the view, so it is posted to the UI thread instead of
						// being called from this worker thread.
						mSearchDestView.post(new Runnable() {

							@Override
							public void run() {
								
								mSearchDestView.setQuery(poiItem.getTitle(), false);
							}
						});
						
						GeoPoint geoPoint = new GeoPoint(latitude, longitude);
						
						mFragment.reLocateDestPoint(geoPoint);

					}
						
					
					
				} catch (AMapException e) {
					
					// A failed search is only printed, and the destination point is left
					// unchanged.
					e.printStackTrace();
				}
				
				
			}
			
		}.start();
		
	}
	@Override
	protected String getActionBarTitle() {
		// The title is the selected city's name, or the base title when there is no city or its
		// name is empty.
		LocationItem locationItem = mHFApplication.getmSelectedCity();
		String title = null;
		if (locationItem != null) {
			title = locationItem.getName();
		}
		if (StringUtils.isTextEmpty(title)) {
			title = super.getActionBarTitle();
		}
		return title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu item wraps the SearchView built in initView, which has already run in onCreate.
		this.mSearchMenuItem = menu.add("查找目的地")
				.setIcon(R.drawable.search_button)
				.setActionView(mSearchDestView)
				;
		// With the collapse flag, only the icon shows until the user taps it and the field
		// expands.
		mSearchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	public class ChangeModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			LogUtils.w(TAG, "onReceive() -- start");
			
			// An intent without the extra counts as list mode, which hides the search item.
			boolean isMap = intent.getBooleanExtra(EXTRA_IS_MAP_MODE, false);
			LogUtils.w(TAG, "onReceive() -- isMap is " + isMap);
			if (mSearchMenuItem != null) {
				if (isMap) {
					mSearchMenuItem.setVisible(true);
				} else {
					// The item is collapsed before it is hidden, so an expanded search field does
					// not stay open while invisible.
					mSearchMenuItem.collapseActionView();
					mSearchMenuItem.setVisible(false);
				}
			}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mChangeModeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
