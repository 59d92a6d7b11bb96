/*
 * Builds the extra hotel information request for a city and stay, addressed by a path appended to
 * the base URL; the city is sent under location_id.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelAddtionalInfoParams extends HFHttpParam {
	
    public HFHotelAddtionalInfoParams(String uid, String cityId, String checkInDate, String checkOutDate) {
        super();
        setParam(KEY_URI, "/matrix/hf/shopfront/extra/list.xml");
        setParam(KEY_UID, uid);
        setParam("location_id", cityId);
        setParam("date_checkin", checkInDate);
        setParam("date_checkout", checkOutDate);
    }
}
