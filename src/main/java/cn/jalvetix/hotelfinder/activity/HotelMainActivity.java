/*
 * Runs the hotel search home screen, where the user picks a city, stay dates and extra filters,
 * then starts a search. On create, initData copies the city, filter and dates held by the
 * application object into fields, and initView builds the city label from them. Clicks, the city
 * and date picker results, the filter popup and the location callbacks all update the fields and
 * the application object. gotoListMap hands the filter to the results screen. The application
 * object is the shared store: onResume re-reads dates and login state from it, and onDestroy
 * clears it before ending the process.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.dialog.FilterWindow;
import cn.jalvetix.hotelfinder.model.LocateHelper;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.widget.calendar.DateWidgetActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.mapapi.core.GeoPoint;

import java.util.Calendar;

public class HotelMainActivity extends BaseActivity implements View.OnClickListener
        , FilterWindow.FilterWindowListener, HotelFinderApplication.OnAutoLoginCompleteListener
        , LocateHelper.HFLocationListener{
	private static final String TAG = HotelMainActivity.class.getSimpleName();
	/**
	 * Request codes that tell onActivityResult whether the city picker or the date picker
	 * returned.
	 */
	private static final int REQUEST_CHOOSE_CITY = 1;
	private static final int REQUEST_CHOOSE_DATE = 3;
	
	/**
	 * Never null after onCreate, because initData falls back to a new Filter; onResume and
	 * updateFilterCount depend on that.
	 */
	private Filter mFilter;
	/**
	 * The city the search will use; null until the user picks one or location finds one. Search is
	 * refused while it is null.
	 */
	private LocationItem mCity;
	private TextView mCityText;
	private TextView mAdvanceFilterTextView;
	private HotelFinderApplication mApp;
	private LocateHelper mLocateHelper;
    private Calendar mCheckIn;
    private Calendar mCheckOut;
	
	/**
	 * True once the user picked a city by hand; the location callbacks then leave mCity and the
	 * city label alone.
	 */
	private boolean isSelectedCity = false;
	/**
	 * Set by the first back press and cleared by any click, so only two back presses in a row
	 * exit.
	 */
	private boolean confirmExit = false;
	
	public static final void launch(Activity activity) {
		Intent intent = new Intent(activity, HotelMainActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Puts a boolean "fromRecommend" extra on the intent.
	 */
	public static final void launch(Activity activity, boolean fromRecommend) {
		Intent intent = new Intent(activity, HotelMainActivity.class);
    	intent.putExtra("fromRecommend", fromRecommend);
    	activity.startActivity(intent);
	}	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) { // none when embedded by HotelMainFragment
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
		mApp = (HotelFinderApplication) getApplication();
		setContentView(R.layout.hotel_main);
		mLocateHelper = LocateHelper.getInstance(mApp);
		mLocateHelper.addHFLocationListener(this);
		initView();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UmengUtil.onPause(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	UmengUtil.onResume(this);
		//refresh advanced filter text when the activity resumed
		TextView advanceText = (TextView) findViewById(R.id.advance_text);
		// mFilter is read here without a null check; onCreate always runs initData first.
		if (mFilter.getConditionCount() != 0) {
			advanceText.setText(String.format(getString(R.string.advanced_text_format), mFilter.getConditionCount()));
		} else {
			advanceText.setText("");
		}
		
		// compareCalendar returning -1 is treated as check-in before now, so a past check-in date
		// is cleared from the application object.
		if(StringUtils.compareCalendar(mApp.getCheckIn(), Calendar.getInstance()) == -1){
			mApp.setCheckIn(null);
			mCheckIn = mApp.getCheckIn();
		}
		
		// Any result other than 1 (check-out not after now) also clears the check-out date.
		if(StringUtils.compareCalendar(mApp.getCheckOut(), Calendar.getInstance()) != 1){
			mApp.setCheckOut(null);
			mCheckOut = mApp.getCheckOut();
		}
		
		// The date labels read from the application object, not the fields, so they show the
		// values just cleared or kept above.
		TextView tv_check_in = (TextView) findViewById(R.id.checkin_text);
        tv_check_in.setText(StringUtils.getOtherDayByString(mApp.getCheckIn()));
        
        TextView tv_check_out = (TextView) findViewById(R.id.checkout_text);
        tv_check_out.setText(StringUtils.getOtherDayByString(mApp.getCheckOut()));
        
		//refresh user login status when the activity resumed
		TextView loginStatusText = (TextView) findViewById(R.id.login_status_text);
		loginStatusText.setOnClickListener(this);
		if (mApp.isLogin()) {
			final UserItem user = mApp.getLoginUser();
			loginStatusText.setText(getString(R.string.login_tip, user.getTelephone()));
		} else {
			loginStatusText.setText("");
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// One menu item, always shown in the action bar, that opens AboutActivity.
		MenuItem menuItem = menu.add("关于");
		menuItem.setIcon(R.drawable.about_action_normal);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AboutActivity.launch(HotelMainActivity.this);
				return true;
			}
			
		});
		return super.onCreateOptionsMenu(menu);
	}

	private void initView() {
		// Must run first: it fills mCity and mFilter, which the city label below depends on.
		initData();
		setTitle(getString(R.string.app_name));
		View city_layout = findViewById(R.id.city_layout);
		city_layout.setOnClickListener(this);
		TextView city_text = (TextView) findViewById(R.id.city_text);
		// Label choice: the known city name, else a "locating" hint while LocateHelper is working,
		// else a prompt to choose a city.
		if (mCity != null) {
			city_text.setText(mCity.getName());
		} else if (mLocateHelper.isWorking()){
			city_text.setText(null);
			city_text.setHint(getString(R.string.locating));
		} else {
			city_text.setText(null);
			city_text.setHint(getString(R.string.common_selected_city));
		}
		mCityText = city_text;
		
		View date_layout = findViewById(R.id.date_layout);
		date_layout.setOnClickListener(this);
        
		View advanceLayout = findViewById(R.id.advance_layout);
		advanceLayout.setOnClickListener(this);
		
		mAdvanceFilterTextView = (TextView) findViewById(R.id.advance_text); 
	}
	
    private void initData() {
    	// Registers this activity so loginComple can refresh the login label once automatic login
    	// finishes.
    	mApp.setAutoLoginCompleteListener(this);
		isSelectedCity = false;
		mFilter = mApp.getFilter();
		if (mFilter == null) {
			mFilter = new Filter();
		}
		mCity = mApp.getmSelectedCity();
		mCheckIn = mApp.getCheckIn();
		mCheckOut = mApp.getCheckOut();
	}
    
    public void onClick(View v) {
    	// Any tap cancels a pending exit, so a back press after a click asks for confirmation
    	// again.
    	confirmExit = false;
        switch (v.getId()) {
            case R.id.submit_button:
            	UmengUtil.onEvent(this, "MainView", "Search");
                if(mCity == null){
        			Toast.makeText(this, getString(R.string.common_select_city_message)
        					, Toast.LENGTH_SHORT).show();
        		}else{
        			gotoListMap();
        		}
                break;
            case R.id.order_tag:
            	Intent intent = new Intent(this, HotelOrderListActivity.class);
            	startActivity(intent);
            	break;
            case R.id.favorite_tag:
            	Intent favoIntent = new Intent(this, HotelFavoriteActivity.class);
            	startActivity(favoIntent);
            	break;
            case R.id.account_tag:
            	if (mApp.isLogin()) {
            		UserAccountActivity.launch(this);
            	} else {
            		UmengUtil.onEvent(this, "MainView_goto-promotion-detail");
            		UserLoginActivity.launch(this);
            	}
            	break;
            case R.id.notice_tag:
            	PromotionListActivity.launch(this);
            	break;
            case R.id.oversea_tag:
            	UmengUtil.onEvent(this, "MainView_inter_hotel");
            	RefundActivity.launchForeignHotel(this, "http://m.booking.com/index.html?aid=YOUR_AFFILIATE_ID");
            	break;
            case R.id.login_status_text:
            	if (mApp.isLogin()) {
            		UserAccountActivity.launch(this);
            	} else {
            		UserLoginActivity.launch(this);
            	}
            	break;
            case R.id.city_layout:
				UmengUtil.onEvent(this, "MainView_city");
				Intent hotelIntent = new Intent(this, ChooseCityActivity.class);
				startActivityForResult(hotelIntent, REQUEST_CHOOSE_CITY);
				break;
            case R.id.date_layout:
				UmengUtil.onEvent(this, "MainView", "Date");
            	displayCalendar();
            	break;
            case R.id.advance_layout:
            	UmengUtil.onEvent(this, "MainView", "AdvancedSearch");
            	// Assumes getRates() returns a non-null collection.
            	LogUtils.d(TAG, "onClick() -- advance_layout,mFilter.getRates().size is " + mFilter.getRates().size());
            	// The popup edits mFilter; its result comes back through onFilterSubmit.
            	FilterWindow advanceSearchDialog = new FilterWindow(this, mFilter);
            	advanceSearchDialog.setFilterWindowListener(this);
            	advanceSearchDialog.setAnimationStyle(R.style.advance_search_dialog);
            	advanceSearchDialog.showAtLocation(findViewById(R.id.hotel_main_root), Gravity.BOTTOM, 0, 0);
            	break;
        }
    }
    
	private void displayCalendar() {
		Intent intent = new Intent(this, DateWidgetActivity.class);
		startActivityForResult(intent, REQUEST_CHOOSE_DATE);
	}
    
    private void gotoListMap() {
    	// Store the city and destination point before starting the results screen, which reads
    	// them from the application object.
    	updateCity();
    	mApp.setFilter(mFilter);
        Intent intent = new Intent(this, HotelMapListManagerActivity.class);
        intent.putExtra("extra_filter", mFilter);
        // SINGLE_TOP: if the results screen is already on top, it receives the new intent instead
        // of being stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Requires mCity to be non-null: getId() and getName() are called on it directly.
	 */
	private void updateCity() {
		// If the chosen city is the located city, the destination is the device's own GeoPoint
		// rather than the city's stored centre.
		if(mApp.getLocationCity() != null && mCity.getId().equals(mApp.getLocationCity().getId())) {
			//locate city is equal to selected city
			mApp.setmSelectedCity(mCity);
			mApp.setmSelectedDestPoint(mApp.getLocationGeoPoint());
		} else {
			mApp.setmSelectedCity(mCity);
			String lat = mCity.getLat();
			String lon = mCity.getLon();
			// GeoPoint takes microdegrees, so the lat/lon strings are scaled by 1E6 and truncated,
			// e.g. "39.9" becomes 39900000. A null or malformed string makes parseDouble throw.
			GeoPoint geoPoint = new GeoPoint((int)(Double.parseDouble(lat)*1E6),
					(int)(Double.parseDouble(lon)*1E6));
			//locate city is not equal to selected city
			mApp.setmSelectedDestPoint(geoPoint);
		}
		TextView placeText = (TextView) findViewById(R.id.city_text);
		placeText.setText(mCity.getName());
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.w(TAG, "onActivityResult()--start");
		// Cancelled or failed picker results are ignored, and the current city and dates stay as
		// they are.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_CITY) {
	        	// RELOCATE asks to locate again instead of picking: the city is cleared and
	        	// isSelectedCity reset, so the next location callback may fill it.
	        	boolean isRelocate = data.getBooleanExtra("RELOCATE", false);
	        	if (isRelocate) {
	        		isSelectedCity = false;
	        		mCity = null;
	        		mLocateHelper.startLocate();
	        		mCityText.setText(null);
	        		return;
	        	}
	        	isSelectedCity = true;
				mCity = (LocationItem) data.getSerializableExtra("extra_city_chosen");
				TextView placeText = (TextView) findViewById(R.id.city_text);
				placeText.setText(mCity.getName());
				
				//clear advanced filter
				mFilter.reset();
				updateFilterCount();
				updateCity();	
				return;
			} else if(requestCode == REQUEST_CHOOSE_DATE && resultCode == Activity.RESULT_OK){		
				Calendar checkInDate = (Calendar) data.getSerializableExtra("extra_check_in_date");
            	Calendar checkOutDate = (Calendar) data.getSerializableExtra("extra_check_out_date");
            	
            	// Dates are applied only as a pair; if either is missing, both old dates stay.
            	if(checkInDate != null && checkOutDate != null){
            		mCheckIn = checkInDate;
            		mCheckOut = checkOutDate;
            		mApp.setCheckIn(mCheckIn);
            		mApp.setCheckOut(mCheckOut);
            	}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same label logic as onResume: "advanced_text_format" filled with the condition count, or
	 * empty when there are no conditions.
	 */
	private void updateFilterCount() {
		if (mFilter.getConditionCount() != 0) {
			mAdvanceFilterTextView.setText(String.format(getString(R.string.advanced_text_format), mFilter.getConditionCount()));
		} else {
			mAdvanceFilterTextView.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// Saves the filter to the application object on every back press, whether or not the app
		// exits.
		mApp.setFilter(mFilter);
		if (confirmExit) {
			// clear login status when the user really want to exit the app
			mApp.setLogin(false);
			mApp.setLoginUser(null);
			super.onBackPressed();
		} else {
			confirmExit = true;
			Toast.makeText(this, R.string.confirm_quit_app, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the shared filter and dates, unregisters from LocateHelper, then kills the whole
	 * process after super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
	    mApp.setFilter(null);
	    mApp.setCheckIn(null);
        mApp.setCheckOut(null);
        if (mLocateHelper != null) {
        	mLocateHelper.removeHFLocationListener(this);
        }
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onFilterSubmit(PopupWindow window, Filter filter) {
		// The submitted filter replaces mFilter and is saved to the application object before the
		// label is refreshed.
		mFilter = filter;
		LogUtils.d(TAG, "onFilterSubmit() -- filter.mRates.size is " + filter.getRates().size());
		mApp.setFilter(filter);
		updateFilterCount();
		LogUtils.d(TAG, "onFilterSubmit() -- mFilter.mRates.size is " + mFilter.getRates().size());
		window.dismiss();
	}

	@Override
	public void loginComple() {
		//refresh user login status when the auto login completed
		TextView login_status_text = (TextView) findViewById(R.id.login_status_text);
		if (mApp.isLogin()) {
			final UserItem user = mApp.getLoginUser();
			login_status_text.setText(getString(R.string.login_tip, user.getTelephone()));
		} else {
			login_status_text.setText("");
		}
	}
	
	@Override
	public void onLocateSuccess(double latitude, double longitude) {
	}

	@Override
	public void onFindAddressFailed(String errorMessage) {
		if (isVisible()) {
			Toast.makeText(this, "无法确定所在城市，请在城市列表中选择", Toast.LENGTH_SHORT).show();
		}
		if (!isSelectedCity) {
			mCityText.setText(null);
			mCityText.setHint(getString(R.string.common_selected_city));
		}
	}

	@Override
	public void onFindCitySuccess(LocationItem locationItem) {
		// A location result is used only if the user has not picked a city by hand; a null city is
		// handled like a failed location.
		if (!isSelectedCity) {
			mCity = locationItem;
			if (mCity != null) {
				updateCity();
			} else {
				locationFailed();
			}
		}
	}

	@Override
	public void onFindCityFailed(String errorMessage) {
		if (isVisible()) {
			Toast.makeText(this, "无法在城市列表中找到当前城市，请在城市列表中选择城市", Toast.LENGTH_SHORT).show();
		}
		if (!isSelectedCity) {
			mCityText.setText(null);
			mCityText.setHint(getString(R.string.common_selected_city));
		}
	}

	@Override
	public void onFindAddress(String addressString) {}

	@Override
	public void locationFailed() {
		if (isVisible()) {
			Toast.makeText(this, R.string.common_location_failed, Toast.LENGTH_SHORT).show();
		}
		// Resets the label to the "choose a city" hint unless a manual choice is already shown;
		// the same pattern is used in onFindAddressFailed and onFindCityFailed.
		if (!isSelectedCity) {
			mCityText.setText(null);
			mCityText.setHint(getString(R.string.common_selected_city));
		}
	}
}
