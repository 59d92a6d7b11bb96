/*
 * Carries one hotel order as text fields that setters fill from parsed replies and getters hand
 * back to callers. Prices and ids are never converted to numbers here, so callers parse them where
 * needed. The normal-order flag starts from the runtime class but can be overwritten, so after
 * setIsNormalOrder the class and the flag may disagree.
 */
package cn.jalvetix.hotelfinder.model.item;

/**
 * Fields shared by normal and boutique orders; the id is the order id, the order number is
 * separate. Status is a HotelOrderStatus abbreviation.
 */
public class OrderItem extends Item {

	private String mOrderNum;
	private String mSourceId;
	private String mHotelId;
	private String mHotelName;
	private String mHotelType;
	/**
	 * Kept as received text; no numeric check is made on it or on the prepay price.
	 */
	private String mPrice;
	private String mGuestName;
	private String mGuestMobile;
	/**
	 * Nothing sets it, so it stays null.
	 */
	private String mMail;
	private String mStatus;
	private String mPaymentChanelCode;
	/**
	 * Payment arguments for the order; null until setArguments is called.
	 */
	private Arguments mArguments;
	private String mPrepayPrice;
	private String mCustomerTel;
	/**
	 * True from the start for a NormalOrderItem, even if setIsNormalOrder is never called.
	 */
	private boolean mIsNormalOrder = this instanceof NormalOrderItem;

	/**
	 * Stores into the same field that getOrderNum returns.
	 */
	public void setOrderNumber(String orderNum) {
		mOrderNum = orderNum;
	}

	public String getOrderNum() {
		return mOrderNum;
	}

	public String getSourceId() {
		return mSourceId;
	}

	public void setSourceId(String sourceId) {
		mSourceId = sourceId;
	}

	public String getHotelId() {
		return mHotelId;
	}

	public void setHotelId(String hotelId) {
		mHotelId = hotelId;
	}

	public String getHotelName() {
		return mHotelName;
	}

	public void setHotelName(String hotelName) {
		mHotelName = hotelName;
	}

	public String getHotelType() {
		return mHotelType;
	}

	public void setHotelType(String hotelType) {
		mHotelType = hotelType;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public String getGuestName() {
		return mGuestName;
	}

	public void setGuestName(String guestName) {
		mGuestName = guestName;
	}

	public String getGuestMobile() {
		return mGuestMobile;
	}

	public void setGuestMobile(String guestMobile) {
		mGuestMobile = guestMobile;
	}

	public String getMail() {
		return mMail;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public String getPaymentChanelCode() {
		return mPaymentChanelCode;
	}

	public void setPaymentChanelCode(String paymentChanelCode) {
		mPaymentChanelCode = paymentChanelCode;
	}

	public Arguments getArguments() {
		return mArguments;
	}

	public void setArguments(Arguments arguments) {
		mArguments = arguments;
	}

	public String getPrepayPrice() {
		return mPrepayPrice;
	}

	public void setPrepayPrice(String prepayPrice) {
		mPrepayPrice = prepayPrice;
	}

	public String getCustomerTel() {
		return mCustomerTel;
	}

	public void setCustomerTel(String customerTel) {
		mCustomerTel = customerTel;
	}

	public boolean isNormalOrder() {
		return mIsNormalOrder;
	}

	/**
	 * Replaces the class-derived default, and the last call wins, so a NormalOrderItem can report
	 * false here.
	 */
	public void setIsNormalOrder(boolean isNormalOrder) {
		mIsNormalOrder = isNormalOrder;
	}
}
