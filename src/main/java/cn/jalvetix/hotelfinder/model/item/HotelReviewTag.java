/*
 * A review tag whose int type marks it positive or negative and whose value holds the text; no
 * range check is made on type.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * Review tag; type 0 is positive, 1 negative. The value is the tag text.
 */
public class HotelReviewTag extends Item {

	private int type;
	private String value;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
