/*
 * Builds the request for one hotel's history review list, tagged with the uid.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFHotelReviewListParam extends HFHttpParam{

    public HFHotelReviewListParam(String uid, String hotel_id) {
        super();
        setParam(KEY_TYPE, "hotel_history_review_list");
        setParam(KEY_UID, uid);
        setParam("hotel_id", hotel_id);
    }
}
