/*
 * Shows the full city list from the application's shared city data in a ListView with an
 * alphabetic fast-scroll bar, lets the user filter it through an action bar search view, and
 * returns the picked city to the calling activity as an activity result. onCreate must call
 * initData before initView, because initView builds the list adapter from the CityAdapter that
 * initData fetches. Typing filters the list adapter and hides the bar; clearing the text or
 * collapsing the search item restores the full list and shows the bar again.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.adapter.CityListAdapter;
import cn.jalvetix.hotelfinder.model.item.LocationItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.hotelfinder.widget.QuickAlphabeticBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

/**
 * 城市选择类，点击具体的城市名称会把选中的城市返回给调用的Activity
 */
public class ChooseCityActivity extends BaseActivity implements OnItemClickListener {
    private static final String TAG = ChooseCityActivity.class.getSimpleName();
    /**
     * Passed as the last argument to the CityListAdapter built in initView; since it is a
     * non-final static, a change made elsewhere affects adapters built after that change.
     */
    public static int HOTEL_CITY_MASK = 1;

    // 共享的CityAdapter，由HotelFinderApplication提供
    private CityAdapter mCityAdapter;
    private CityListAdapter mCityListAdapter;
    private EditText editText;

    private ListView cityListView;
    private int searchType = 0;

    private QuickAlphabeticBar alpha;
    private LocationItem mSelectCity;
    private HotelFinderApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        initData();
        initView();
    }

    private void initData() {
        mApp = (HotelFinderApplication) getApplication();
        mCityAdapter = mApp.getCityListAdapter();
        searchType = 0;
        if (alpha != null) {
            alpha.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // The bar receives the position TextView, the ListView and the list adapter below; the
        // adapter is created before setCityListAdapter is called, so the bar never gets a null
        // adapter from this method.
        alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        alpha.init((TextView) findViewById(R.id.fast_position));
        alpha.setHight(alpha.getHeight());
        cityListView = (ListView) findViewById(R.id.acbuwa_list);

        LogUtils.w(TAG, "initView()-- mCityAdapter.getAllCity().size is " + mCityAdapter.getAllCity().size());

        // Built from the same city list that is logged above; search and restore later act on this
        // list adapter, while the shared CityAdapter is only read here.
        mCityListAdapter = new CityListAdapter(ChooseCityActivity.this, mCityAdapter.getAllCity(), HOTEL_CITY_MASK);
        cityListView.setOnItemClickListener(this);
        cityListView.setAdapter(mCityListAdapter);
        alpha.setListView(cityListView);
        alpha.setCityListAdapter(mCityListAdapter);
        cityListView.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("简拼/全拼/汉字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A null or empty query, for example after the user deletes the last character,
                // counts as cleared and brings back the full list. Any other text, even a single
                // letter, hides the bar and filters the list.
                if (newText != null && newText.length() != 0) {
                    alpha.setVisibility(View.GONE);
                    mCityListAdapter.search(newText);
                } else {
                    alpha.setVisibility(View.VISIBLE);
                    mCityListAdapter.restore();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because the list already reflects the text from
                // onQueryTextChange; returning true marks the event as handled.
                return true;
            }
        });

        MenuItem item = menu.add("Search").setIcon(R.drawable.search_icon).setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing restores the same state as an empty query, so the list is not left
                // filtered once the search field closes.
                alpha.setVisibility(View.VISIBLE);
                mCityListAdapter.restore();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Row 0 of the full list is the relocate entry rather than a city (search hits have no such
        // row). It clears the cached location and the selected city and destination in the
        // application, then returns RELOCATE=true.
        if (position == 0 && ((CityListAdapter.CityListItem) parent.getAdapter().getItem(0)).getLocation()[0] == null) {
            Intent intent = new Intent();
            mHFApplication.setLocationGeoPoint(null);
            mHFApplication.setLocationCity(null);
            mHFApplication.setLocationCityName(null);
            mHFApplication.setmSelectedCity(null);
            mHFApplication.setmSelectedDestPoint(null);
            intent.putExtra("RELOCATE", true);
            ChooseCityActivity.this.setResult(RESULT_OK, intent);
            ChooseCityActivity.this.finish();
        } else {
            // In search results, position 0 holds a city whose location[0] is non-null, so that
            // click lands here rather than in the relocate branch. A null item yields a null extra
            // under extra_city_chosen.
            CityListAdapter.CityListItem cityListInfo = (CityListAdapter.CityListItem) parent.getAdapter().getItem(position);
            LocationItem locationCity = null;
            if (cityListInfo != null) {
                locationCity = cityListInfo.getLocation()[0];
            }
            Intent intent = new Intent();
            intent.putExtra("extra_city_chosen", locationCity);
            ChooseCityActivity.this.setResult(RESULT_OK, intent);
            ChooseCityActivity.this.finish();
        }
    }

}
