/*
 * HotelItem for a stay that can be reviewed, adding order number, source id, stay dates and a
 * reviewed flag.
 */
package cn.jalvetix.hotelfinder.model.item;

public class ReviewHotel extends HotelItem{

	private String orderNo;//订单号
	/**
	 * Its own check-in and check-out strings, kept apart from every HotelItem field.
	 */
	private String checkIn;
	private String checkOut;
	
	private String sourceId;
	/**
	 * Defaults to false, so a new instance counts as not yet reviewed.
	 */
	private boolean isReviewed;//是否已经评论过
	

	public boolean isReviewed() {
		return isReviewed;
	}

	public void setReviewed(boolean isReviewed) {
		this.isReviewed = isReviewed;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(String checkIn) {
		this.checkIn = checkIn;
	}

	public String getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(String checkOut) {
		this.checkOut = checkOut;
	}
	

}
