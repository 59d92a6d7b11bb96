/*
 * Feeds a Gallery with one ImageView per image item, loading each picture through the supplied
 * ImageManager using tags built by a single ImageTagFactory. At construction a background
 * PicLoadTask also downloads every URL into private files named "img" plus the index and posts
 * notifyDataSetChanged after each one; exit stops that loop and deletes those files. The adapter
 * registers itself as the cache entry listener, so when the cache evicts a bitmap, every view
 * recorded under that URL is reset before the bitmap is recycled. clear drops the per-position
 * views so later calls build new ones.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.ImageItem;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.cache.CacheEntryListener;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter implements
        CacheEntryListener {
    /**
     * Shared by all instances; eviction callbacks post view resets and recycling through it, so
     * that work runs on this handler's thread rather than inside the cache call.
     */
    private static final Handler mRecycleHandler = new Handler();
	private Context mContext;
	private List<ImageItem> images;
	/**
	 * -1 means unset, and sizes then fall back to 120 by 100 dp; a set height h gives width h
	 * times 1.2, e.g. 100 gives 120 by 100 pixels.
	 */
	private int height = -1;
	/**
	 * Checked by PicLoadTask before each download; exit and onPostExecute set it false.
	 */
	private boolean isLoading = false;
	/**
	 * URL to every ImageView that displays it, so entryRemoved can find the views whose bitmap was
	 * evicted.
	 */
	private Map<String, List<ImageView>> mIconViewMap = new HashMap<String, List<ImageView>>();
	final Handler cwjHandler = new Handler();
	int mGalleryItemBackground;
	/**
	 * Position to its ImageView, kept across getView calls until clear.
	 */
	private Map<Integer, ImageView> mViewMap;
	private ImageManager mImageManager;
	private ImageTagFactory mTagFactory;

	public ImageAdapter(Context context, List<ImageItem> images,
			ImageManager mImageManager) {
		mContext = context;
		this.images = images;
		new PicLoadTask().execute();
		mViewMap = new HashMap<Integer, ImageView>();
		isLoading = true;
		this.mImageManager = mImageManager;
		// height is still -1 at this point, so the tag factory always uses the dp defaults; a
		// later setHeight changes only the layout params built in getView.
		int picWidth = height == -1 ? DisplayUtils.dp2pix(mContext,120):(int)(height*1.2);
		int picHeight = height == -1 ? DisplayUtils.dp2pix(mContext,100):height;
		mTagFactory = ImageTagFactory.newInstance(picWidth, picHeight,
				R.drawable.app_default_icon);
		mTagFactory.setErrorImageId(R.drawable.app_default_icon);
		mTagFactory.setSaveThumbnail(true);
		// Registers with the application's cache manager so entryRemoved is told of evictions.
		HotelFinderApplication.getImageLoader().getCacheManager().setEntryListener(this);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCount() {
		return images != null ? images.size() : 0;
	}

	public ImageItem getItem(int position) {
		return images != null ? images.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};

	/**
	 * convertView is ignored. Each position keeps its own ImageView in mViewMap until clear(), and
	 * that view is listed under its URL in mIconViewMap, so entryRemoved can reset it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView picItem = mViewMap.get(position);
		// Recomputed on every call so a height set after construction takes effect on the views.
		int picWidth = height == -1 ? DisplayUtils.dp2pix(mContext,120):(int)(height*1.2);
		int picHeight = height == -1 ? DisplayUtils.dp2pix(mContext,100):height;
		if (picItem == null) {
			picItem = new ImageView(mContext);
		}
		picItem.setScaleType(ImageView.ScaleType.FIT_XY);
		picItem.setLayoutParams(new Gallery.LayoutParams(picWidth, picHeight));
		picItem.setPadding(0, 0, 0, 0);
		mViewMap.put(position, picItem);
		List<ImageView> iconViews = mIconViewMap.get(getItem(position).getUrl());
		if (iconViews == null) {
			iconViews = new ArrayList<ImageView>();
			mIconViewMap.put(getItem(position).getUrl(), iconViews);
		}
		// Adding only when absent keeps each view once per URL even though getView runs many times
		// for the same position.
		if (!iconViews.contains(picItem)) {
			iconViews.add(picItem);
		}
		// The tag carries the URL and target size that the loader reads to fill this view.
		picItem.setTag(mTagFactory.build(getItem(position).getUrl(), mContext));
		mImageManager.getLoader().load(picItem);
		return picItem;
	}

	class PicLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			if (images != null) {
				// Each download is independent: a failure is logged and the loop continues with
				// the next index.
				for (int i = 0; i < images.size(); i++) {
					try {
						if (!isLoading) {
							return null;
						}
						URL url = new URL(images.get(i).getUrl());
						URLConnection conn = url.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						// Files are named by index, so the third image goes to "img2"; exit
						// deletes them with the same naming.
						FileOutputStream fos = mContext.openFileOutput("img"
								+ i, Context.MODE_PRIVATE);
						int len = -1;
						byte[] buf = new byte[8192];
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
						// Refreshes the adapter on the handler's thread after each completed file.
						cwjHandler.post(mUpdateResults);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("lg", "" + e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
		}
	}
	
	/**
	 * Makes the download loop stop before its next item and deletes any file written for each
	 * index.
	 */
	public void exit(){
		isLoading = false;
		if(images!=null){
			for (int i = 0; i < images.size(); i++) {
				File file = mContext.getFileStreamPath("img"+i);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

    public void entryRemoved(final boolean evicted, 
            final String key, final Bitmap oldValue, final Bitmap newValue) {
        // Acts only on evictions of a bitmap that is still live; replacements and already recycled
        // bitmaps are ignored.
        if (evicted && oldValue != null && !oldValue.isRecycled()) {
            final List<ImageView> iconViews = mIconViewMap.get(key);
            
            if (iconViews != null) {
                mRecycleHandler.post(new Runnable() {

                    public void run() {
                        // 把被回收的bitmap要显示的图标重置为默认图标
                        for (ImageView iconView : iconViews) {
                            // Views drop the bitmap before it is recycled, so none of them tries
                            // to draw a recycled bitmap.
                            iconView.setImageBitmap(null);
                            iconView.setTag(mTagFactory.build("", mContext));
                            mImageManager.getLoader().load(iconView);
                        }
                        
                        oldValue.recycle();
                    }
                });
            } else {
                // No view is recorded for this URL, so only the bitmap is recycled.
                mRecycleHandler.post(new Runnable() {

                    public void run() {
                        oldValue.recycle();
                    }
                });
            }
        }
    }
    
    public void clear() {
		Collection<ImageView> imageViews = mViewMap.values();
		
		for(ImageView imageView: imageViews){
			ImageTag tag = (ImageTag)imageView.getTag();
			if(tag != null && tag.isLoadSuccess()){
	        	BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
	        	if(bitmapDrawable != null){
	        		Bitmap bitmap = bitmapDrawable.getBitmap();
	        		if(bitmap != null && !bitmap.isRecycled()){
	        		}
	        	}
			}
		}
        
		
	    // Only the position map is emptied; the views' entries in mIconViewMap remain.
	    mViewMap.clear();
	}


}
