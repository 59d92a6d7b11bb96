/*
 * Loads bitmaps by URL through layered lookups: an in-memory LruCache sized to an eighth of the
 * app's memory class, then a soft-reference map that receives every entry leaving the LruCache,
 * then JPEG files under FILE_PATH on external storage, and finally an HTTP download. The
 * three-argument imageLoader checks caches and disk on the calling thread and uses PosterAsyncTask
 * only to download. The other overloads run LoadImageTask, which does every step in the background
 * and can rescale the result. Both task types cache a downloaded bitmap, save it when storage is
 * mounted, and deliver results through OnImageCallBackListener in onPostExecute. taskNum counts
 * running tasks and gates new ones against MAX_ASYNCTASK.
 */
package cn.jalvetix.hotelfinder.model;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageLoader {

	private static final int SOFTREFERENCE_CAPACITY = 30;

	/**
	 * Compared with <=, so a call is still accepted while taskNum is 50, and up to 51 tasks can be
	 * counted at once.
	 */
	private static final int MAX_ASYNCTASK = 50;

	private Context mContext;

	private boolean isListImage;

	private static ImageLoader instance;

	private boolean mSDCardState;

	private LinkedList<String> urlList = new LinkedList<String>();
	private HashMap<String, Bitmap> mImageCache = null; 
	public OnImageCallBackListener mImageCallBackListener;
	/**
	 * Incremented when imageLoader starts a task and decremented in each task's onPostExecute,
	 * both on the UI thread.
	 */
	private int taskNum = 0;
	private File externalStorageDir;
	/**
	 * Evaluated once at class load. Both the disk read and the disk write build their file paths
	 * from it.
	 */
	public final static String FILE_PATH = Environment.getExternalStorageDirectory() + "/hf";
	/**
	 * Static and shared by every instance, yet each constructor replaces it with a new empty
	 * cache.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Access-ordered map capped at SOFTREFERENCE_CAPACITY entries. It holds bitmaps removed from
	 * mMemoryCache through soft references, so the GC can still reclaim them. Synchronized, because
	 * the UI thread and the load tasks read and fill it.
	 */
	private static final Map<String, SoftReference<Bitmap>> mSofeReferenceCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(
			SOFTREFERENCE_CAPACITY, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Bitmap>> eldest) {
			// With access order on, the least recently read entry goes first: the put that makes
			// the size 31 drops it.
			return size() > SOFTREFERENCE_CAPACITY;
		}
		@Override
		public SoftReference<Bitmap> put(String key,
				SoftReference<Bitmap> value) {
			return super.put(key, value);
		}
	});
	
	public static void clearSoftReferenceBitmap(){
		if(mSofeReferenceCache != null){
			mSofeReferenceCache.clear();
		}
	}


	/**
	 * Lazily created, and the Context from the first call is the one kept.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	public ImageLoader(Context context) {
		mContext = context;
		mImageCache = new HashMap<String, Bitmap>();
		setSDCardState();
		initLurcache();
	}
	
	public HashMap<String, Bitmap> getImageCache(){
		return mImageCache;
	}

	/**
	 * For example, a memory class of 64 MB gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes of bitmap
	 * data before eviction.
	 */
	private void initLurcache() {
		final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,Bitmap newValue) {
				// LruCache calls this for evictions and also for explicit removal or replacement,
				// so every bitmap leaving the memory cache lands in the soft map.
				mSofeReferenceCache.put(key, new SoftReference<Bitmap>(oldValue));
			}
		};
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		// Skips an existing key so the stored bitmap is not replaced, which would push the old one
		// through entryRemoved.
		if (mMemoryCache != null && mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * Checks the memory cache first, then the soft map. A soft hit whose referent the GC cleared
	 * yields null, and a soft hit is not moved back into the memory cache.
	 */
	private Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (mMemoryCache != null) {
			bitmap = mMemoryCache.get(url);

			if (bitmap == null) {
				SoftReference<Bitmap> bitmapSoftReference = mSofeReferenceCache.get(url);
				if (bitmapSoftReference != null) {
					bitmap = bitmapSoftReference.get();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 加载图片封装接口：依次从缓存、sdcard获取，都没有则下载
	 * 
	 * @param imageURL
	 * @param imageView
	 * @param imageCallBackListener
	 */
	public void imageLoader(final String imageURL,final View imageView,
			final OnImageCallBackListener imageCallBackListener) {
		// Past the limit the call returns silently and the listener is never called. The cache
		// lookup and disk decode run here on the calling thread.
		if (taskNum <= MAX_ASYNCTASK) {
			if (imageURL == null) {
				return;
			}
			Bitmap bitmap = getBitmapFromCache(imageURL);
			if (bitmap == null) {
				bitmap = imageLoadFromSD(imageURL);
				if (bitmap == null) {
					PosterAsyncTask posterAsyncTask = new PosterAsyncTask(imageURL,imageView, imageCallBackListener);
						if (taskNum <= MAX_ASYNCTASK) {
							posterAsyncTask.execute(imageURL);
							taskNum++;
						}
				} else {
					// Cache and disk hits call the listener synchronously, before imageLoader
					// returns.
					imageCallBackListener.setImage(imageURL, imageView, bitmap);
				}
			} else {
				imageCallBackListener.setImage(imageURL, imageView, bitmap);
			}
		}
	}

	/**
	 * Delegates with force false, which keeps the aspect ratio.
	 */
	public void imageLoader(String imageURL, View imageView, int expectWidth, int expextHeight, OnImageCallBackListener imageCallBackListener) {
		imageLoader(imageURL, imageView, expectWidth, expextHeight, imageCallBackListener, false);
	}
	
	/**
	 * 加载图片封装接口，宽高都大于0时按期望尺寸缩放
	 * 
	 * @param imageURL
	 * @param imageView
	 * @param expectWidth
	 * @param expextHeight
	 * @param imageCallBackListener
	 * @param force
	 *            true 直接缩放到期望尺寸，false 按原比例缩放
	 */
	public void imageLoader(String imageURL, View imageView, int expectWidth, int expextHeight, OnImageCallBackListener imageCallBackListener, boolean force) {
		// Unlike the three-argument form, every accepted call starts a task, even for a cached
		// image. taskNum grows only after execute succeeds.
		if (taskNum <= MAX_ASYNCTASK) {
			if (imageURL == null) {
				return;
			}
			LoadImageTask asyncTask = new LoadImageTask(imageURL, expectWidth, expextHeight, imageCallBackListener, imageView, force);
			try {
				asyncTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			taskNum++;
		}
	}

	/**
	 * 获取内存的图片处理
	 * 
	 * @param imageURL
	 * @return
	 */
	public Bitmap imageLoadFromCache(String imageURL) {
		// Reads only mImageCache, not the LruCache, the soft map or the disk.
		Bitmap cacheBitmap = null;
		if (mImageCache.containsKey(imageURL)) {
			Bitmap bitmap = mImageCache.get(imageURL);
			if (bitmap != null) {
				cacheBitmap = bitmap;
			}
		}
		return cacheBitmap;
	}

	/**
	 * 判断sdcard 是否存在
	 * 
	 * @return
	 */
	public boolean getSDCardState() {
		return mSDCardState;
	}

	/**
	 * Called from the constructor. The mount state stays cached until this is called again.
	 */
	public void setSDCardState() {
		// 判断是否安装sdcard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// sdcard是否存在
			mSDCardState = true;
			externalStorageDir = new File(FILE_PATH);
		} else {
			mSDCardState = false;
			externalStorageDir = null;
		}
	}

	/**
	 * sdcard上获取图片
	 * 
	 * @param imageURL
	 * @return
	 */
	public Bitmap imageLoadFromSD(String imageURL) {
		Bitmap bitmap = null;
		if (getSDCardState()) {
			// 获取图片名称
			String bitmapName = URLEncoder.encode(imageURL);
			String filePath = FILE_PATH + "/" + bitmapName;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				// A missing or undecodable file gives null, and an OutOfMemoryError is caught, so
				// the result is also null.
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			if (bitmap != null) {
				addBitmapToCache(imageURL, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 以编码后的整个imageURL为文件名将图片按JPEG格式保存到sdcard
	 * 
	 * @param imageURL
	 * @param bitmap
	 */
	private void imageSaveToSD(String imageURL, Bitmap bitmap) {
		// Requires that storage was mounted when setSDCardState last ran; otherwise
		// externalStorageDir is null. Both callers check getSDCardState first.
		if (!externalStorageDir.exists()) {
			externalStorageDir.mkdirs();
		}
		String bitmapName = URLEncoder.encode(imageURL);
		File file = new File(FILE_PATH + "/" + bitmapName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream stream = new FileOutputStream(file);
			// JPEG at quality 100 drops transparency, and imageLoadFromSD reads the file back as
			// RGB_565.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载URL图片
	 * 
	 * @param imageURL
	 * @return
	 * @throws SocketTimeoutException
	 */
	private Bitmap downloadImage(String imageURL) throws SocketTimeoutException {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 连接、读取超时
			conn.setConnectTimeout(10 * 1000);
			// Connect and read each time out after 10 seconds. The resulting exception is an
			// IOException, so this method then returns null.
			conn.setReadTimeout(10 * 1000);

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// The whole response body is buffered in memory before decoding, 4096 bytes per read.
			for (int len; (len = is.read(b, 0, b.length)) != -1;) {
				baos.write(b, 0, len);
				baos.flush();
			}
			byte[] bytes = baos.toByteArray();
			is.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Returns null when the bytes are not a decodable image.
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} 
		return bitmap;
	}

	/**
	 * 返回图片回调接口
	 */
	public interface OnImageCallBackListener {
		void setImage(String imageUrl, View view, Bitmap bitmap);
	}

	/**
	 * Only downloads. The caller has already checked the caches and the disk, and onPostExecute
	 * stores the result.
	 */
	private class PosterAsyncTask extends AsyncTask<String, Void, Bitmap> {

		OnImageCallBackListener imageCallBackListener;
		View imageView;
		String imageURL;

		public PosterAsyncTask(String imageURL, View imageView,
				OnImageCallBackListener imageCallBackListener) {
			this.imageURL = imageURL;
			this.imageView = imageView;
			this.imageCallBackListener = imageCallBackListener;
		}

		@Override
		protected Bitmap doInBackground(String... imageURL) {
			Bitmap bmp = null;
			try {
				bmp = downloadImage(imageURL[0]);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (SocketTimeoutException e) {
				taskNum--;
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// 在执行线程完成后减少运行线程数
			--taskNum;
			// A failed download leaves the listener uncalled.
			if (result != null) {
				addBitmapToCache(imageURL, result);
				imageCallBackListener.setImage(imageURL, imageView, result);
				if (getSDCardState()) {
					// onPostExecute runs on the UI thread, so this JPEG write happens there too.
					imageSaveToSD(imageURL, result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Without force, an 800x600 bitmap fitted to 200x200 gives aspects 4 and 3. Dividing by the
	 * larger, 4, yields 200x150, which fits the box with the ratio kept. With force it is
	 * stretched to exactly 200x200.
	 */
	private Bitmap getAdjustedBitmap(Bitmap bitmap, int expectWidth, int expectHeight, boolean force) {
		if( bitmap == null){
			return null;
		}
		int width;
		int height;
		if(force){
			width = expectWidth;
			height = expectHeight;
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			float widthAspect = (float)width / expectWidth;
			float heightAspect = (float)height / expectHeight;
			float resultAspect = widthAspect > heightAspect ? widthAspect : heightAspect;
			width = (int)(width / resultAspect);
			height = (int)(height / resultAspect);
		}
		
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}
	
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		
		private String mImageUrl;
		
		private int mExpectWidth, mExpectHeight;
		
		private boolean mIsNeedToAdjust, mForce;
		
		private OnImageCallBackListener mImageCallBackListener;
		
		private View mImageView;
		
		private LoadImageTask(String imageUrl, int expectWidth, int expectHeight, OnImageCallBackListener callBackListener, View imageView, boolean force){
			mImageUrl = imageUrl;
			mExpectWidth = expectWidth;
			mExpectHeight = expectHeight;
			// Scaling happens only when both sizes are positive, which also keeps
			// getAdjustedBitmap from dividing by zero.
			if(expectWidth > 0 && expectHeight > 0){
				mIsNeedToAdjust = true;
			} else {
				mIsNeedToAdjust = false;
			}
			mImageCallBackListener = callBackListener;
			mImageView = imageView;
			mForce = force;
		}
		
		@SuppressWarnings("unused")
		private LoadImageTask(String imageUrl, OnImageCallBackListener imageCallBackListener){
			mImageUrl = imageUrl;
			mImageCallBackListener = imageCallBackListener;
			mIsNeedToAdjust = false;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			// 依次从缓存、sdcard、网络获取
			Bitmap resultBitmap = null;
			// Every lookup here, including the cache, runs on the background thread.
			Bitmap bitmap = getBitmapFromCache(mImageUrl);
			if(bitmap == null) {
				bitmap = imageLoadFromSD(mImageUrl);
				if(bitmap == null){
					try {
						bitmap = downloadImage(mImageUrl);
						if(bitmap != null) {
							// The full-size download is cached and saved; only the returned copy
							// is scaled.
							addBitmapToCache(mImageUrl, bitmap);
							if(getSDCardState()){
								imageSaveToSD(mImageUrl, bitmap);
							}
							if(mIsNeedToAdjust){
								resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
							} else {
								resultBitmap = bitmap;
							}
						}
						
					} catch (OutOfMemoryError e){
						e.printStackTrace();
						System.gc();
					} catch (SocketTimeoutException e) {
						taskNum--;
						e.printStackTrace();
					}
				} else {
					// imageLoadFromSD already cached this bitmap, so this put usually finds the
					// key and does nothing.
					addBitmapToCache(mImageUrl, bitmap);
					if(mIsNeedToAdjust){
						resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
					} else {
						resultBitmap = bitmap;
					}
				}
			} else {
				if(mIsNeedToAdjust){
					resultBitmap = getAdjustedBitmap(bitmap, mExpectWidth, mExpectHeight, mForce);
				} else {
					resultBitmap = bitmap;
				}
			}
			
			return resultBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result from a failed load leaves the listener uncalled.
			--taskNum;
			if (result != null) {
				mImageCallBackListener.setImage(mImageUrl, mImageView, result);
			}
			
		}
		
	}
}
