/* Stand-in for the Novoda image loader's LoaderSettings: the bitmap cache, whether loads run off the calling
 * thread, and the file cache directory. Written from the app's callers. */
package com.novoda.imageloader.core;

import java.io.File;

import android.content.Context;

import com.novoda.imageloader.core.cache.CacheManager;

public class LoaderSettings {
	CacheManager cacheManager;
	boolean asyncTasks;
	File cacheDir;

	public static class SettingsBuilder {
		private final LoaderSettings mSettings = new LoaderSettings();

		public SettingsBuilder withCacheManager(CacheManager cacheManager) {
			mSettings.cacheManager = cacheManager;
			return this;
		}

		public SettingsBuilder withAsyncTasks(boolean async) {
			mSettings.asyncTasks = async;
			return this;
		}

		public LoaderSettings build(Context context) {
			// Fixed here to images under the app cache directory; no builder method sets it.
			mSettings.cacheDir = new File(context.getCacheDir(), "images");
			return mSettings;
		}
	}
}
