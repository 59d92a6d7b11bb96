/* Stand-in for the Novoda image loader's CacheManager: the bitmap cache the loader reads and fills, with the
 * fork's entry listener. */
package com.novoda.imageloader.core.cache;

import android.graphics.Bitmap;

public interface CacheManager {
	Bitmap get(String url);

	void put(String url, Bitmap bitmap);

	/** One listener at a time; null detaches. */
	void setEntryListener(CacheEntryListener listener);
}
