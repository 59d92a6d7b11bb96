/*
 * Builds a hotel_search request for a city and stay, with the same keys as HFHotelListParams but
 * without storing the uid in the field.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelMemberLoginParam extends HFHttpParam {
	
    public HFHotelMemberLoginParam(String uid, String city_id, String checkInDate, String checkOutDate) {
        super();
        setParam(KEY_TYPE, "hotel_search");
        setParam(KEY_UID, uid);
        setParam("city_id", city_id);
        setParam("date_checkin", checkInDate);
        setParam("date_checkout", checkOutDate);
    }
}
