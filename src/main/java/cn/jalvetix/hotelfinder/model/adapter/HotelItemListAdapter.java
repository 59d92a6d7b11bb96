/*
 * Binds hotel entries to list rows and loads each row's icon through the image loader. Each row
 * shows the name, a sale-or-full flag, a star rating, a styled price, distance-and-address text
 * and the icon. setData keeps a cloned collection, which getCount, getItem and getView read.
 * getView also files each icon ImageView under the image URL it shows, in a map shared with
 * entryRemoved. When the image cache evicts an http-keyed bitmap, the views filed under that key
 * are reset on the handler's thread before the bitmap is recycled; clear empties the map.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelItemAdapter;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.cache.CacheEntryListener;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelItemListAdapter extends BaseAdapter implements CacheEntryListener{
    
	private static final String TAG = HotelItemListAdapter.class.getSimpleName();
    private static final String IMAGE_TAG = "william_imageload";
	
    /**
     * Static and built with no Looper argument, so it is bound to the Looper of the thread that
     * first initializes this class. entryRemoved posts its view resets and recycle calls here, so
     * they run on that thread whichever thread the cache calls back from.
     */
    private static final Handler mRecycleHandler = new Handler();
    
	protected Context mContext;
	protected HotelItemAdapter adapter;
    private Map<Integer, View> mViewMap;
    private DisplayFormat mDisplayFormat;
	
	//ImageLoad
	private final Map<String, List<ImageView>> mIconViewMap = new HashMap<String, List<ImageView>>();
	/**
	 * Icon size in pixels, read from dimension resources and handed to the tag factory so loaded
	 * thumbnails are sized for the icon slot.
	 */
	private final int mLogoWidth;
	private final int mLogoHeight;
	private ImageManager mImageManager;
	
	private ImageTagFactory mTagFactory;
	
	/**
	 * The tag factory uses the app icon both as the placeholder and as the error image, and saves
	 * thumbnails; every ImageTag that getView and entryRemoved build comes from it.
	 */
	public HotelItemListAdapter(Context context, HotelItemAdapter data, ImageManager manager){
		mContext = context;
		mDisplayFormat = new DisplayFormat();
		setData(data);
		mViewMap = new HashMap<Integer, View>();
		//ImageLoad
        mImageManager = manager;
        mLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.default_icon_width);
        mLogoHeight = context.getResources().getDimensionPixelSize(R.dimen.default_icon_height);
        mTagFactory = ImageTagFactory.newInstance(mLogoWidth, mLogoHeight, R.drawable.app_default_icon);
        mTagFactory.setErrorImageId(R.drawable.app_default_icon);
        mTagFactory.setSaveThumbnail(true);
		
	}
	
	/**
	 * Keeps the object returned by clone() rather than the caller's instance, and falls back to
	 * the caller's instance when clone throws CloneNotSupportedException. A null argument leaves
	 * the current data as it was.
	 */
	public void setData(HotelItemAdapter data){
        
	    LogUtils.d(TAG, "setData() -- start");
	    if (data != null){
            try {
                adapter = (HotelItemAdapter)data.clone();
            } catch (CloneNotSupportedException e) {
                LogUtils.d(TAG, "setData() -- There is an exception");
                e.printStackTrace();
                adapter = data;
            }
        }
		LogUtils.d("william", "setData() -- listAdapter.data is " + adapter);
		LogUtils.d("william", "setData() -- showShopAdapter is " + data);

	}
	
	@Override
	public int getCount() {
	    
		int result = 0;
		if (adapter != null){
			result = adapter.size();
		}
		return result;
	}

	/**
	 * Returns null when there is no data or it is empty; otherwise the position goes straight to
	 * the collection's get, so an out-of-range position is handled there.
	 */
	@Override
	public HotelItem getItem(int position){
	    
		HotelItem result = null;
		if (adapter != null && adapter.size() != 0){
			result = adapter.get(position);
		}
		return result;
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
	    
		return 0;
	}

	/**
	 * Reuses convertView when one is given, and builds the ViewHolder only once per inflated row,
	 * caching it in the row's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		LogUtils.d(TAG, "getView() -- start");
		View result = null;
		HotelItem item = getItem(position);
		
		LogUtils.w(TAG, "getView() -- position is " + position);
		if (item != null){
		    LogUtils.w(TAG, "getView() -- item.getImag() is " + item.getImg());
		}
		
		//Find the View
		result = convertView;
		
		if (result == null){
		    LayoutInflater inflater = LayoutInflater.from(mContext);
		    result = inflater.inflate(R.layout.hotel_list_item, null);
		}
		
		//Set viewHolder
		ViewHolder viewHolder = (ViewHolder)result.getTag();
		if (viewHolder == null){
			viewHolder = new ViewHolder();
			viewHolder.mHotelNameTextView = (TextView)result.findViewById(R.id.hotel_item_name);
			viewHolder.mHotelItemFlag = (TextView)result.findViewById(R.id.hotel_item_flag);
			viewHolder.mRatingStar = (RatingBar)result.findViewById(R.id.hotel_rating_stars);
			viewHolder.mPriceText = (TextView)result.findViewById(R.id.hotel_item_price);
			viewHolder.mAddressText = (TextView)result.findViewById(R.id.hotel_item_address);
			viewHolder.mIconView = (ImageView)result.findViewById(R.id.hotel_item_icon);
			
			result.setTag(viewHolder);
		}
		
		//Initial contents
		viewHolder.mHotelNameTextView.setText(item.getName());
        // Flag priority: a last-minute value of "Y" shows the sale badge even when availability is
        // "N"; only otherwise does "N" show the full badge. With neither, the flag is INVISIBLE,
        // so it still takes its layout space.
        if (item.getLastMinute() != null && item.getLastMinute().equals("Y")){
            viewHolder.mHotelItemFlag.setVisibility(View.VISIBLE);
            viewHolder.mHotelItemFlag.setBackgroundResource(R.drawable.sale_image);
        } else if (item.getRoomAvai() != null && item.getRoomAvai().equals("N")){
            viewHolder.mHotelItemFlag.setVisibility(View.VISIBLE);
            viewHolder.mHotelItemFlag.setBackgroundResource(R.drawable.full_image);
        } else {
            viewHolder.mHotelItemFlag.setVisibility(View.INVISIBLE);
        }
		
		// The star string is parsed as a whole number; a null star gives a rating of 0.
		int rating = 0;
		if (item.getStar() != null){
		    rating = Integer.parseInt(item.getStar());
		}
		viewHolder.mRatingStar.setRating(rating);
		
		CharSequence formattedPrice = mDisplayFormat.formatPrice(StringUtils.getTrimedText(item.getPrice()));
		viewHolder.mPriceText.setText(formattedPrice);
		
		String addressText = StringUtils.getTrimedText(item.getAddress());
            // Double.MAX_VALUE marks an item with no distance. Any other value is divided by 1000
            // for the format string, e.g. 2500 becomes 2.5, and a null address is shown as "".
            double tmpDistance = item.getDistanceDouble();
            if (tmpDistance != Double.MAX_VALUE){
                viewHolder.mAddressText.setText(String.format(mContext.getString(R.string.distance_address_format),
                        (tmpDistance / 1000), (addressText == null ? "" : addressText)));
            } else {
                viewHolder.mAddressText.setText(addressText);
            }
		
		//load iconview
		LogUtils.d(TAG, "getView() -- item.getImg() is " + item.getImg());
		// Tracks this view under its URL so entryRemoved can reset it when that bitmap is evicted.
		// A recycled view first leaves the list of the URL it showed before. A missing or empty
		// URL becomes "" and is not tracked.
		for (List<ImageView> iconViews : mIconViewMap.values()){
		    iconViews.remove(viewHolder.mIconView);
		}
		if (!StringUtils.isTextEmpty(item.getImg())){
		    // The list for a URL is created on first use and put back into the map each time, so
		    // several rows showing the same URL share one list.
		    List<ImageView> iconViewList = mIconViewMap.get(item.getImg());
		    if (iconViewList == null){
		        iconViewList = new ArrayList<ImageView>();
		    }
		    iconViewList.add(viewHolder.mIconView);
		    mIconViewMap.put(item.getImg(), iconViewList);
		} else {
		    item.setImg("");
		}
		
		// The loader reads the URL and size from the view's tag, so the tag must be set before
		// load is called.
		ImageTag tag = mTagFactory.build(item.getImg(), mContext);
		viewHolder.mIconView.setTag(tag);
		
		mImageManager.getLoader().load(viewHolder.mIconView);
		return result;
	}

	/**
	 * Holds a row's child views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder{
		private TextView mHotelNameTextView;
		private TextView mHotelItemFlag;
		private RatingBar mRatingStar;
		private TextView mPriceText;
		private TextView mAddressText;
		private ImageView mIconView;
	}
	
	/**
	 * Returns a new TextView with the rating background on each call.
	 */
	public View getRaingView(){
		TextView result = new TextView(mContext);
		result.setBackgroundResource(R.drawable.rating);
		return result;
	}
	
	
	private class DisplayFormat{
	    /* 
	     * format price style
	     */
	    private CharSequence formatPrice(String rawPrice){
	        CharSequence result = null;
	        // An empty price gives the plain "no price" resource string. Otherwise the price is
	        // placed in the description resource and only its last character gets a 14 dip size
	        // span (true means dip units). For a 10-character description, the span covers index 9
	        // to 10.
	        if (StringUtils.isTextEmpty(rawPrice)){
	            result = mContext.getResources().getString(R.string.hotel_room_list_price_null_desc);
	        } else {
	            String descString = mContext.getResources().getString(R.string.hotel_room_list_price_desc, rawPrice);
	            int descLength = descString.length();
	            SpannableString spannable = new SpannableString(descString);
	            //set string size
	            AbsoluteSizeSpan span = new AbsoluteSizeSpan(14, true);
	            spannable.setSpan(span, descLength - 1, descLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spannable;
	        }
	        return result;
	    }
	}
	
	
    /**
     * Image-cache callback. A bitmap is recycled only when the removal was an eviction, the bitmap
     * is non-null and not yet recycled, and the key starts with "http". Removals with any other
     * key are only logged.
     */
    @Override
    public void entryRemoved(boolean evicted, String key, final Bitmap oldValue, final Bitmap newValue) {
        
        if (!key.startsWith("http")){
            Log.w(IMAGE_TAG, "entryRemoved() -- key is " + key);
            Log.w(IMAGE_TAG, "entryRemoved() -- oldValue is " + oldValue);
        }   
        
        if (evicted && oldValue != null && !oldValue.isRecycled() && key.startsWith("http")){
            Log.e(IMAGE_TAG, "entryRemoved() -- recycle()");
            // The logged byte count is the row stride times the height.
            Log.e(IMAGE_TAG, "entryRemoved() -- oldValue.size is " + oldValue.getRowBytes() * oldValue.getHeight());
            LogUtils.e(IMAGE_TAG, "entryRemoved()--key is " + key);
            LogUtils.e(IMAGE_TAG, "entryRemoved() -- oldValue is " + oldValue);
           
            // Views tracked for this URL first have their bitmap cleared, then get an empty-URL
            // tag and are reloaded, so they show the placeholder. This happens in the same
            // runnable, before recycle, because drawing a recycled bitmap throws. The views stay
            // in the captured list.
            final List<ImageView> iconViews = mIconViewMap.get(key);

            if (iconViews != null){
                mRecycleHandler.post(new Runnable() {@Override
                    public void run() {
                        for (ImageView iconView : iconViews){
                            iconView.setImageBitmap(null);
                            iconView.setTag(mTagFactory.build("", mContext));
                            mImageManager.getLoader().load(iconView);
                        }
                        
                        oldValue.recycle();
                    }
                });
            } else {
                mRecycleHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        oldValue.recycle();
                    }
                    
                });
            }
        }
    }
    
    /**
     * Empties each tracked list and then the map. Views keep their current tags and images, but
     * entryRemoved finds no views for any key until getView records them again.
     */
    public void clear() {
        
        Collection<List<ImageView>> imageViewList = mIconViewMap.values();
        for (List<ImageView> iconViewList : imageViewList){
            if (iconViewList != null){
                for (ImageView iconView : iconViewList){
                    ImageTag tag = (ImageTag)iconView.getTag();
                    if (tag != null && tag.isLoadSuccess()){
                        BitmapDrawable drawable = (BitmapDrawable)iconView.getDrawable();
                        if (drawable != null){
                            Bitmap oldValue = drawable.getBitmap();
                            if (oldValue != null && !oldValue.isRecycled()){
                            }
                        }
                    }
                }
                iconViewList.clear();
            }
        }
        mIconViewMap.clear();
    }
}
