/*
 * Builds a refund detail request for one rate and room at a hotel over a stay, with the user id,
 * source and room price. Every value is sent as given.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFRefundDetailParams extends HFHttpParam {
	
	/**
	 * Fixes the serialization id so it is not computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String VALUE_TYPE = "refund_detail";
	
	private static final String KEY_HOTEL_ID = "hotel_id";
    private static final String KEY_SOURCE_ID = "source_id";
    private static final String KEY_RATE_CODE = "rate_code";
    private static final String KEY_ROOM_CODE = "room_code";
    private static final String KEY_ROOM_PRICE = "room_price";
    private static final String KEY_DATE_CHECKIN = "date_checkin";
    private static final String KEY_DATE_CHECKOUT = "date_checkout";
    
    public HFRefundDetailParams(String uid, String hotelId, String sourceId, String rateCode, String roomCode, String roomPrice, String checkInDate, String checkOutDate) {
        super();
        setParam(KEY_UID, uid);
        setParam(KEY_TYPE, VALUE_TYPE);
        setParam(KEY_HOTEL_ID, hotelId);
        setParam(KEY_SOURCE_ID, sourceId);
        setParam(KEY_RATE_CODE, rateCode);
        setParam(KEY_ROOM_CODE, roomCode);
        setParam(KEY_ROOM_PRICE, roomPrice);
        setParam(KEY_DATE_CHECKIN, checkInDate);
        setParam(KEY_DATE_CHECKOUT, checkOutDate);
    }
}
