/* Stand-in for the Novoda image loader's LruBitmapCache: a memory LRU of bitmaps keyed by URL, an eighth of the
 * heap in size, that tells the entry listener whenever an entry leaves (the fork's behaviour). */
package com.novoda.imageloader.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class LruBitmapCache implements CacheManager {
	private volatile CacheEntryListener mListener;
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per entry, matching the byte limit above: a 100×100 ARGB_8888 bitmap counts
			// 400 × 100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			CacheEntryListener listener = mListener;
			if (listener != null) {
				listener.entryRemoved(evicted, key, oldValue, newValue);
			}
		}
	};

	public LruBitmapCache(Context context) {
	}

	public Bitmap get(String url) {
		return mCache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void setEntryListener(CacheEntryListener listener) {
		mListener = listener;
	}
}
