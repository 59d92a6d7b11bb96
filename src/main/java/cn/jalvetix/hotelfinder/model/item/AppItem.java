/*
 * A recommended app: it inherits id and name from Item and adds logo and url addresses plus price,
 * description and index, all kept as text.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * Recommended app; logo and url are addresses, price and index stay text.
 */
public class AppItem extends Item {

	/**
	 * An address string, presumably passed to DisplayUtils.showNetPicture like other picture urls.
	 */
	private String logo;
	private String url;
	private String price;
	private String desc;
	private String index;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
