/*
 * Builds the hotel version request for one city, tagged with the caller's uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelVersionParams extends HFHttpParam {
    
    public HFHotelVersionParams(String uid, String city_id) {
        super();
        setParam(KEY_TYPE, "hotel_version");
        setParam(KEY_UID, uid);
        setParam("city_id", city_id);
    }
}
