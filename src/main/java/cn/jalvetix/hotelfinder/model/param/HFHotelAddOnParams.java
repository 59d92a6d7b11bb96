/*
 * Builds a hotel search add-on request for a city and stay; the location argument is sent under
 * the city_id key.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelAddOnParams extends HFHttpParam{

	public HFHotelAddOnParams(String uid, String location_id, String date_checkin, String date_checkout) {
        super();
        setParam(KEY_TYPE, "hotel_search_add_on");
        setParam(KEY_UID, uid);
        setParam("city_id", location_id);
        setParam("date_checkin", date_checkin);
        setParam("date_checkout", date_checkout);
    }
	
}
