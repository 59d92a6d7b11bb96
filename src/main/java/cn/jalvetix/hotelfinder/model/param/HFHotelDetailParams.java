/*
 * Builds the detail request for one hotel, identified by hotel id and tagged with the uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelDetailParams extends HFHttpParam {
	
    public HFHotelDetailParams(String uid, String hotel_id) {
        super();
        setParam(KEY_TYPE, "hotel_detail");
        setParam(KEY_UID, uid);
        setParam("hotel_id", hotel_id);
    }
}
