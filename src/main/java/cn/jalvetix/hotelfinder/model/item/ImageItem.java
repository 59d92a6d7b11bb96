/*
 * Holds a picture's title and url. It implements Serializable directly instead of extending Item,
 * so it has no id or name.
 */
package cn.jalvetix.hotelfinder.model.item;

import java.io.Serializable;

/**
 * Hotel picture: a title and the image url.
 */
public class ImageItem implements Serializable {

	/**
	 * Fixed, so the serialized form keeps the same id when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
