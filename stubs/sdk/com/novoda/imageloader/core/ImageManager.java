/* Stand-in for the Novoda image loader's ImageManager (the modified fork the app calls): holds the bitmap
 * cache from the settings, a file cache of downloaded images and the loader that puts tagged images on
 * ImageViews. Written from the app's callers. */
package com.novoda.imageloader.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.novoda.imageloader.core.cache.CacheManager;
import com.novoda.imageloader.core.model.ImageTag;

public class ImageManager {
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final LoaderSettings mSettings;
	private final Loader mLoader = new Loader();
	private final FileManager mFileManager = new FileManager();

	/**
	 * The context is ignored in this stub; the settings alone give the bitmap cache and the cache
	 * directory.
	 */
	public ImageManager(Context context, LoaderSettings settings) {
		mSettings = settings;
	}

	public Loader getLoader() {
		return mLoader;
	}

	public CacheManager getCacheManager() {
		return mSettings.cacheManager;
	}

	public FileManager getFileManager() {
		return mFileManager;
	}

	/** Puts the image named by an ImageView's ImageTag on that view. */
	public class Loader {
		/**
		 * Shows the tag's default image at once; for a non-empty URL then loads the bitmap (memory cache, file
		 * cache, network) off the UI thread and shows it on the UI thread, or the error image on failure.
		 */
		public void load(final ImageView view) {
			final ImageTag tag = (ImageTag) view.getTag();
			view.setImageResource(tag.defaultResId);
			if (tag.url == null || tag.url.length() == 0) {
				return;
			}
			Bitmap cached = mSettings.cacheManager.get(tag.url);
			if (cached != null && !cached.isRecycled()) {
				show(view, tag, cached);
				return;
			}
			Runnable job = new Runnable() {
				public void run() {
					final Bitmap bmp = fetch(tag);
					mMain.post(new Runnable() {
						public void run() {
							if (view.getTag() != tag) {
								return; // the view was given another image meanwhile
							}
							if (bmp != null && !bmp.isRecycled()) {
								show(view, tag, bmp);
							} else {
								view.setImageResource(tag.errorResId);
							}
						}
					});
				}
			};
			if (mSettings.asyncTasks) {
				POOL.execute(job);
			} else {
				// Without async tasks the download blocks the caller, and the bitmap is still set
				// only in a later post to the main looper.
				job.run();
			}
		}

		private void show(ImageView view, ImageTag tag, Bitmap bmp) {
			view.setImageBitmap(bmp);
			tag.setLoadSuccess(true);
		}

		private Bitmap fetch(ImageTag tag) {
			File file = new File(mSettings.cacheDir, Integer.toHexString(tag.url.hashCode()));
			try {
				if (!file.exists()) {
					mSettings.cacheDir.mkdirs();
					File part = new File(file.getPath() + ".part");
					try (InputStream in = new URL(tag.url).openStream(); OutputStream out = new FileOutputStream(part)) {
						in.transferTo(out);
					}
					part.renameTo(file);
				}
			} catch (IOException e) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (tag.saveThumbnail) { // decode at about the tag's size
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				// Example: an 800×600 file for a 100×100 tag gives min(8, 6) = 6, which the
				// decoder rounds down to a power of two, 4.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / tag.width, opts.outHeight / tag.height));
				opts.inJustDecodeBounds = false;
			}
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), opts);
			if (bmp != null) {
				mSettings.cacheManager.put(tag.url, bmp);
			}
			return bmp;
		}
	}

	/** The file cache of downloaded images. */
	public class FileManager {
		/** Deletes every cached image file. */
		public void clean() {
			File[] files = mSettings.cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}
}
