/*
 * Shows the user's favorite hotels in one list, grouped under city header rows. Each resume reads
 * cities and per-city hotel groups from the favorites DAO on a background thread. It merges them
 * into a single list of header and hotel rows and posts a message to a Handler, which fills the
 * adapter and shows either the list or a no-record layout. Tapping a hotel row stores that hotel
 * on the application object and opens the detail screen. onPause drops the list, closes the DAO
 * and clears the adapter's per-position view cache, so every resume rebuilds from a fresh query.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.ImageLoader;
import cn.jalvetix.hotelfinder.model.dao.DaoFactory;
import cn.jalvetix.hotelfinder.model.dao.HotelFavoriteDao;
import cn.jalvetix.hotelfinder.model.dao.IItemDao;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.LocationItem;

import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelFavoriteActivity extends BaseActivity {
	
	private static final String TAG = HotelFavoriteActivity.class.getSimpleName();
	
	/**
	 * Message codes for mFavoriteHandler: LOAD_FAVORITE_END publishes the loaded rows, and
	 * REQUEST_LOAD_FAVORITE_INFO starts another load.
	 */
	private static final int LOAD_FAVORITE_END = 1;
	private static final int REQUEST_LOAD_FAVORITE_INFO = 2;
	
	private HotelFinderApplication mApp;
	private FavoriteAdapter mListAdapter;
	private HotelFavoriteDao mFavoriteDao;
	
	private ListView mFavListView;
	private View mNoRecordLayout;
	
	/**
	 * Written by the loader thread and read by the handler on the main thread; null means there
	 * are no rows to show.
	 */
	private List<FavListItem> mListItems;
	
	@Override
	protected void onDestroy() {
		LogUtils.w(TAG, "onDestroy() -- start");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.w(TAG, "onCreate() -- start");
		setContentView(R.layout.hotel_favorite);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume and on every resume, because onPause discards the rows and
		// closes the DAO.
		loadFavoriteInfo();
		UmengUtil.onResume(this);
		super.onResume();
	}
	
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.hotel_favorite);
	}

	private void initData() {
		mApp = (HotelFinderApplication) getApplication();
		// The factory is typed to IItemDao, so the result is cast to reach the city-list and
		// grouped-hotel queries used by the loader.
		mFavoriteDao = (HotelFavoriteDao) DaoFactory.getInstance().createItemDao(IItemDao.FAV_HOTEL_TYPE);
		mListAdapter = new FavoriteAdapter();
	}
	
	private void displayNoRecordText() {
		mNoRecordLayout.setVisibility(View.VISIBLE);
		mFavListView.setVisibility(View.GONE);
	}
	
	private void displayFavoriteList() {
		mNoRecordLayout.setVisibility(View.GONE);
		mFavListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Groups are paired with cities by index, so hotelGroups must hold one list per city in the
	 * same order. For example, cities [A, B] with groups [[h1, h2], [h3]] become the rows [A, h1,
	 * h2, B, h3].
	 */
	private void loadFavoriteInfo() {
		showLoading();
		new Thread() {
			public void run() {
				// get all cities
				List<LocationItem> cities = mFavoriteDao.getCityList();
				// get hotel list for each city
				List<List<HotelItem>> hotelGroups = mFavoriteDao.getHotelListsGroupByCity();
				
				// empty case, no record
				if (cities == null || cities.isEmpty() || hotelGroups == null || hotelGroups.isEmpty()) {
					// mListItems is not touched here; at each resume it is still null (field
					// default or cleared by onPause), so the handler shows the no-record layout.
					mFavoriteHandler.sendEmptyMessage(LOAD_FAVORITE_END);
					return;
				}
				
				List<FavListItem> favListItems = new ArrayList<FavListItem>();
				for (int indexOfCity = 0; indexOfCity < cities.size(); indexOfCity++) { // traverse city
					FavListItem favListItem = new FavListItem(cities.get(indexOfCity));
					favListItems.add(favListItem);
					List<HotelItem> hotels = hotelGroups.get(indexOfCity);
					for (int indexOfHotel = 0; indexOfHotel < hotels.size(); indexOfHotel++) { // traverse hotel
						FavListItem hotelListItem = new FavListItem(hotels.get(indexOfHotel));
						favListItems.add(hotelListItem);
					}
				}
				// Assigned only after the whole list is built, so the handler never reads a partly
				// filled list.
				mListItems = favListItems;
				
				mFavoriteHandler.sendEmptyMessage(LOAD_FAVORITE_END);
			}
		}.start();
	}
	
	private void initView() {
		mFavListView = (ListView) findViewById(R.id.fav_list);
		mNoRecordLayout = findViewById(R.id.fav_no_record_layout);
		
		mFavListView.setAdapter(mListAdapter);
		mFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavListItem favListItem = (FavListItem) mListAdapter.getItem(position);
				// City header rows only label a group and do nothing when tapped.
				if (favListItem == null || favListItem.isCity()) {
					return;
				}
				HotelItem hotelItem = favListItem.getHotel();
				mApp.setSelectedHotelItem(hotelItem);
				Intent intent = new Intent(HotelFavoriteActivity.this, HotelDetailActivity.class);
				// Tells the detail screen that it was opened from the favorites list.
				intent.putExtra("extra_is_from_favorite", true);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the rows and the cached views here keeps the next resume from showing stale
		// data while the reload runs.
		mListItems = null;
		if (mFavoriteDao != null) {
			mFavoriteDao.close();
		}
		if (mListAdapter != null) {
			mListAdapter.clear();
		}
		UmengUtil.onPause(this);
	}
	
	/**
	 * Caches one inflated view per position in mViewMap rather than recycling convertView. A
	 * position keeps the layout type it was first given, so the cache is valid only while the row
	 * list is unchanged, which onPause clearing it ensures.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		
		private final int LOGO_WIDTH = getResources().getDimensionPixelSize(R.dimen.hotel_list_logo_width);
		private final int LOGO_HEIGHT = getResources().getDimensionPixelSize(R.dimen.hotel_list_logo_height);
		
		private ImageLoader mImageLoader = ImageLoader.getInstance(HotelFavoriteActivity.this);
		
		private LayoutInflater mLayoutInflater = LayoutInflater.from(HotelFavoriteActivity.this);
		
		private Map<Integer, View> mViewMap = new HashMap<Integer, View>();
		
		/**
		 * The default icon is shown while a logo loads and also when loading fails; logos are
		 * requested at the list logo size.
		 */
		private ImageTagFactory mTagFactory = 
				ImageTagFactory.newInstance(LOGO_WIDTH, LOGO_HEIGHT, R.drawable.app_default_icon);
		{
			mTagFactory.setErrorImageId(R.drawable.app_default_icon);
			mTagFactory.setSaveThumbnail(true);
		}
		
		private List<FavListItem> mFavListItems;
		
		private void setData(List<FavListItem> favListItems) {
			mFavListItems = favListItems;
		}
		
		private boolean isDataAvailable() {
			// False for both null and empty lists, so the handler shows the no-record layout in
			// either case.
			return (mFavListItems == null || mFavListItems.isEmpty()) ? false : true;
		}
		
		@Override
		public int getCount() {
			return mFavListItems == null ? 0 : mFavListItems.size();
		}

		@Override
		public Object getItem(int position) {
			// No bounds check; positions come from the ListView and stay below getCount.
			return mFavListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener looks rows up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			FavListItem item = (FavListItem) getItem(position);
			if (item == null)
				return view;
			// The first request for a position inflates the city or hotel layout and stores its
			// holder in the view tag; later requests reuse that same view.
			if (!mViewMap.containsKey(position)) {
				LayoutInflater inflater = LayoutInflater.from(HotelFavoriteActivity.this);
				if (item.isCity()) {
					view = inflater.inflate(R.layout.fav_city_list_item, null);
					viewHolder = new CityItemViewHolder();
					((CityItemViewHolder) viewHolder).mCityNameText = (TextView) view.findViewById(R.id.name_text);
					view.setTag(viewHolder);
				} else {
					view = inflater.inflate(R.layout.fav_list_item, null);
					viewHolder = new HotelItemViewHolder();
					((HotelItemViewHolder) viewHolder).mIconImageView = (ImageView) view.findViewById(R.id.hotel_item_icon);
					((HotelItemViewHolder) viewHolder).mHotelNameText = (TextView) view.findViewById(R.id.hotel_item_name);
					((HotelItemViewHolder) viewHolder).mHotelRatingStar = (RatingBar) view.findViewById(R.id.hotel_rating_stars);
					((HotelItemViewHolder) viewHolder).mHotelAddress = (TextView) view.findViewById(R.id.hotel_item_address);
					view.setTag(viewHolder);
				}
				mViewMap.put(position, view);
			} else {
				view = mViewMap.get(position);
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// The holder type, not item.isCity(), picks the binding, which matches as long as the
			// cached view belongs to the same row.
			if (viewHolder instanceof CityItemViewHolder) {
				CityItemViewHolder cityHolder = (CityItemViewHolder) viewHolder;
				cityHolder.mCityNameText.setText(item.getCity().getName());
			} else {
				LogUtils.w(TAG, "getView() -- item is " + item);
				LogUtils.w(TAG, "viewHolder is " + viewHolder);
				if (item != null) {
					LogUtils.w(TAG, "getView() -- item.isCity is " + item.isCity());
					LogUtils.w(TAG, "getView() -- item.getCity is " + item.getCity());
					LogUtils.w(TAG, "getView() -- item.getHotel is " + item.getHotel());
				}
				HotelItemViewHolder hotelViewHolder = (HotelItemViewHolder) viewHolder;
				LogUtils.w(TAG, "getView() -- hotelViewHolder.mHotelNameText is " + hotelViewHolder.mHotelNameText);
				hotelViewHolder.mHotelNameText.setText(item.getHotel().getName());
				// RatingBar takes a float, so the hotel's double star value is narrowed.
				float rating = (float) item.getHotel().getStarAsDouble();
				hotelViewHolder.mHotelRatingStar.setRating(rating);
				hotelViewHolder.mHotelAddress.setText(item.getHotel().getAddress());
				// The placeholder is set first, so a hotel with no image path still shows an icon.
				hotelViewHolder.mIconImageView.setImageResource(R.drawable.app_default_icon);
				if (!StringUtils.isTextEmpty(item.getHotel().getImg())) {
					// The image loader reads the URL and size from this tag on the ImageView to
					// fetch and place the logo.
					hotelViewHolder.mIconImageView.setTag(
							mTagFactory.build(item.getHotel().getImg(), HotelFavoriteActivity.this));
					HotelFinderApplication.getImageLoader().getLoader().load(hotelViewHolder.mIconImageView);					
				}
			}
			
			return view;
		}
		
		public void clear() {
			if (mViewMap != null)
				mViewMap.clear();
		}
		
		private boolean isRootOfCityView(View view) {
			return view.getId() == R.id.city_item_root;
		}
		
		private abstract class ViewHolder {
			
		}
		
		private class HotelItemViewHolder extends ViewHolder {
			private ImageView mIconImageView;
			private TextView mHotelNameText;
			private RatingBar mHotelRatingStar;
			private TextView mHotelAddress;
		}
		
		private class CityItemViewHolder extends ViewHolder {
			private TextView mCityNameText;
		}
		
	}
	
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mFavoriteHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FAVORITE_END) {
				LogUtils.d(TAG, "handleMessage() -- LOAD_FAVORITE_END");
				endLoading();
				// May pass null when nothing was loaded; isDataAvailable then picks the no-record
				// layout.
				mListAdapter.setData(mListItems);
				if (mListAdapter.isDataAvailable()) {
					displayFavoriteList();
					mListAdapter.notifyDataSetChanged();
				} else {
					displayNoRecordText();
				}
				
			} else if (msg.what == REQUEST_LOAD_FAVORITE_INFO) {
				loadFavoriteInfo();
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * A row is either a city header or a hotel; the getter for the other kind returns null.
	 */
	public static class FavListItem {
		
		private boolean mIsCity;
		private LocationItem mCity;
		private HotelItem mHotelItem;
		
		public FavListItem(LocationItem city) {
			mIsCity = true;
			mCity = city;
		}
		
		public FavListItem(HotelItem hotelItem) {
			mIsCity = false;
			mHotelItem = hotelItem;
		}

		public boolean isCity() {
			return mIsCity;
		}

		public LocationItem getCity() {
			return mCity;
		}

		public HotelItem getHotel() {
			return mHotelItem;
		}
		
	}

}
