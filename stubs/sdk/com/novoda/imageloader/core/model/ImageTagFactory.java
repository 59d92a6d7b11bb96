/* Stand-in for the Novoda image loader's ImageTagFactory: builds ImageTags sharing one size and default and
 * error images. */
package com.novoda.imageloader.core.model;

import android.content.Context;

public class ImageTagFactory {
	private final int mWidth, mHeight, mDefaultResId;
	private int mErrorResId;
	private boolean mSaveThumbnail;

	private ImageTagFactory(int width, int height, int defaultResId) {
		mWidth = width;
		mHeight = height;
		mDefaultResId = defaultResId;
	}

	public static ImageTagFactory newInstance(int width, int height, int defaultResId) {
		return new ImageTagFactory(width, height, defaultResId);
	}

	public void setErrorImageId(int errorResId) {
		mErrorResId = errorResId;
	}

	/** Decode at about the tag's size. */
	public void setSaveThumbnail(boolean saveThumbnail) {
		mSaveThumbnail = saveThumbnail;
	}

	/**
	 * The context argument is ignored in this stub.
	 */
	public ImageTag build(String url, Context context) {
		return new ImageTag(url, mWidth, mHeight, mDefaultResId, mErrorResId, mSaveThumbnail);
	}
}
