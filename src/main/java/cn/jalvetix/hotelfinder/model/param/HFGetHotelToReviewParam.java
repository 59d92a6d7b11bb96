/*
 * Builds a request for the user's hotels awaiting review; only_count is added only when just a
 * count is wanted, and history is always excluded.
 */
package cn.jalvetix.hotelfinder.model.param;

public class HFGetHotelToReviewParam extends HFHttpParam{
	
    public HFGetHotelToReviewParam(String userId, boolean onlyDisplayCount) {
        super();
        setParam(KEY_TYPE, "user_reviews");
        setParam(KEY_UID, userId);
        if (onlyDisplayCount) {
        	setParam("only_count", "Y");
        }
        setParam("display_history", "N");
    }
	
}
