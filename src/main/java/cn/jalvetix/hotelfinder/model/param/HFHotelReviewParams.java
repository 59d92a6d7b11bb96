/*
 * Builds the review request for one hotel, tagged with the caller's uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelReviewParams extends HFHttpParam{
	
    public HFHotelReviewParams(String uid, String hotel_id) {
        super();
        setParam(KEY_TYPE, "hotel_reviews");
        setParam(KEY_UID, uid);
        setParam("hotel_id", hotel_id);
    }
}
