/*
 * Builds the order placement request from booking form values, all passed as strings. The
 * following are always sent as given: hotel, source, rate and room codes, dates, counts, prices,
 * guest name and mobile, arrival window and refund. Guest type, gender and email, remark, payment,
 * payment channel and coordinates are sent only when they are not empty.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.StringUtils;

public class HFOrderCreateParams extends HFHttpParam {

    private static final String VALUE_TYPE = "order_place";
    private static final String KEY_HOTEL_ID = "hotel_id";
    private static final String KEY_SOURCE_ID = "source_id";
    /**
     * The rate_id and room_id constructor arguments are sent under these rate_code and room_code
     * keys.
     */
    private static final String KEY_RATE_CODE = "rate_code";
    private static final String KEY_ROOM_CODE = "room_code";
    private static final String KEY_CHECK_IN = "date_checkin";
    private static final String KEY_CHECK_OUT = "date_checkout";
    private static final String KEY_NUM_ROOM = "num_room";
    private static final String KEY_ROOM_PRICE = "room_price";
    private static final String KEY_TOTAL_PRICE = "total_price";
    private static final String KEY_NUM_ADULT = "num_adult";
    private static final String KEY_GUEST_TYPE = "guest_type";
    private static final String KEY_GUEST_NAME = "guest_name";
    private static final String KEY_GUEST_MOBILE = "guest_mobile";
    private static final String KEY_GUEST_EMAIL = "guest_email";
    private static final String KEY_GUEST_GENDER = "guest_gender";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_ARRIVE_EARLY_TIME = "arrival_earliest_time";
    private static final String KEY_ARRIVE_LATE_TIME = "arrival_latest_time";
    private static final String KEY_REFUND = "refund";
    private static final String KEY_PAYMENT = "payment";
    private static final String KEY_PAYMENT_CHANNEL = "payment_channel";

    private static final String KEY_NIGHT_COUNT = "room_night_count";

    
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    
    /**
     * Every argument except isSale is a String, so the compiler cannot catch swapped neighbours
     * such as room_price and total_price; callers must follow this exact order.
     */
    public HFOrderCreateParams(String uid, String hotel_id, String source_id, String rate_id,
                                String room_id, String date_checkin, String date_checkout,
                                String room_num, String room_price, String total_price,
                                String adult_num, String guest_type,
                                String guest_gender, String guest_name,
                                String guest_mobile, String guest_email,
                                String remark, String arrival_earliest_time,
                                String arrival_latest_time, String refund, 
                                String payment, String payment_channel,
                                String lat, String lng, boolean isSale){		
        super();

        // The order of these setParam calls does not affect the request, since the fields go into
        // a HashMap.
        setParam(KEY_UID, uid);
        setParam(KEY_TYPE, VALUE_TYPE);
        setParam(KEY_HOTEL_ID, hotel_id);
        setParam(KEY_SOURCE_ID, source_id);
        setParam(KEY_RATE_CODE, rate_id);
        setParam(KEY_ROOM_CODE, room_id);
        setParam(KEY_CHECK_IN, date_checkin);
        setParam(KEY_CHECK_OUT, date_checkout);
        setParam(KEY_NUM_ROOM, room_num);
        setParam(KEY_ROOM_PRICE, room_price);
        setParam(KEY_TOTAL_PRICE, total_price);
        setParam(KEY_NUM_ADULT, adult_num);
        
        // isTextEmpty gates each optional field, so an empty value leaves the key out of the body
        // instead of sending an empty field.
        if (!StringUtils.isTextEmpty(guest_type)) {
            setParam(KEY_GUEST_TYPE, guest_type);
        }
        if (!StringUtils.isTextEmpty(guest_gender)) {
            setParam(KEY_GUEST_GENDER, guest_gender);
        }
        // Unlike the email, the name and mobile have no check and are always put in the map.
        setParam(KEY_GUEST_NAME, guest_name);
        setParam(KEY_GUEST_MOBILE, guest_mobile);
        if (!StringUtils.isTextEmpty(guest_email)) {
            setParam(KEY_GUEST_EMAIL, guest_email);
        }
        
        if (!StringUtils.isTextEmpty(remark)) {
            setParam(KEY_REMARK, remark);
        }
        
        // Both arrival bounds are always set, in whatever format the caller passes.
        setParam(KEY_ARRIVE_EARLY_TIME, arrival_earliest_time);
        setParam(KEY_ARRIVE_LATE_TIME, arrival_latest_time);
        
        setParam(KEY_REFUND, refund);
        
        if (!StringUtils.isTextEmpty(payment)) {
            setParam(KEY_PAYMENT, payment);
        }
        if (!StringUtils.isTextEmpty(payment_channel)) {
            setParam(KEY_PAYMENT_CHANNEL, payment_channel);
        }

        // Latitude and longitude are checked separately, so one can be sent without the other.
        if (!StringUtils.isTextEmpty(lat)) {
            setParam(KEY_LAT, lat);
        }
        
        if (!StringUtils.isTextEmpty(lng)) {
            setParam(KEY_LNG, lng);
        }
        
        // A false isSale leaves last_minute out rather than sending N.
        if (isSale) {
            setParam("last_minute", "Y");
        }
    }
}
