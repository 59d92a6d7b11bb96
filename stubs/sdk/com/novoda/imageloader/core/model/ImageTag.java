/* Stand-in for the Novoda image loader's ImageTag: set as an ImageView's tag, it names the image to load, its
 * size and its default and error images, and (fork addition) says whether the real bitmap is shown. */
package com.novoda.imageloader.core.model;

public class ImageTag {
	public final String url;
	public final int width, height, defaultResId, errorResId;
	public final boolean saveThumbnail;
	private boolean mLoadSuccess;

	/**
	 * Package-private in this stub, so only the factory builds tags.
	 */
	ImageTag(String url, int width, int height, int defaultResId, int errorResId, boolean saveThumbnail) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.defaultResId = defaultResId;
		this.errorResId = errorResId;
		this.saveThumbnail = saveThumbnail;
	}

	/** True once the loader has put the loaded bitmap on the view. */
	public boolean isLoadSuccess() {
		return mLoadSuccess;
	}

	public void setLoadSuccess(boolean success) {
		mLoadSuccess = success;
	}
}
