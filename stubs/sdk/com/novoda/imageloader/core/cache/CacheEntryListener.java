/* Stand-in for the Novoda image loader fork's CacheEntryListener: told when an entry leaves the bitmap cache. */
package com.novoda.imageloader.core.cache;

import android.graphics.Bitmap;

public interface CacheEntryListener {
	/** key is the image URL; evicted is true when the entry left for room, and oldValue is then never handed out again. */
	void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
