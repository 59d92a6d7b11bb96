/*
 * One hotel review with the reviewer's name and id, an entry time, and three texts. The positive
 * and negative texts join tag values, which come from HotelReviewTag by type. Every field is kept
 * as received text, and nothing is parsed here.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * One hotel review. Positive and negative contents are comma-joined tag texts; the custom content
 * is the reviewer's own text.
 */
public class HotelReviewItem extends Item {

	private String userName;
	private String userId;
	/**
	 * Stored as received; StringUtils.convertDate can reformat it once its source pattern is
	 * known.
	 */
	private String entryDatetime;
	private String positiveContent;
	private String negativeContent;
	/**
	 * The getter and setter follow this spelling, so renaming the field means renaming both.
	 */
	private String cusomContent;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEntryDatetime() {
		return entryDatetime;
	}

	public void setEntryDatetime(String entryDatetime) {
		this.entryDatetime = entryDatetime;
	}

	public String getPositiveContent() {
		return positiveContent;
	}

	public void setPositiveContent(String positiveContent) {
		this.positiveContent = positiveContent;
	}

	public String getNegativeContent() {
		return negativeContent;
	}

	public void setNegativeContent(String negativeContent) {
		this.negativeContent = negativeContent;
	}

	public String getCusomContent() {
		return cusomContent;
	}

	public void setCusomContent(String cusomContent) {
		this.cusomContent = cusomContent;
	}
}
