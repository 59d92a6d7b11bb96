/*
 * Builds a user_review_submit request from a reviewed hotel, the user's tag choices, a score and
 * optional free text. The hotel's source id, order number and id are always set. The score, each
 * tag list and the custom text are added only when present.
 */
package cn.jalvetix.hotelfinder.model.param;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.item.ReviewHotel;

import java.util.List;

public class HFSubmitReviewParam extends HFHttpParam {

	private static final String TAG = HFSubmitReviewParam.class.getSimpleName();
	private static final String KEY_SOURCE_ID = "source_id";
	private static final String KEY_ORDER_NO = "order_no";
	private static final String KEY_SCORE = "score";
	private static final String KEY_HOTEL_ID = "hotel_id";
	private static final String KEY_POSITIVE = "positive";
	private static final String KEY_NEGATIVE = "negative";
	private static final String KEY_CUSTOM = "custome";

	/**
	 * hotel is dereferenced at once, so it must not be null.
	 */
	public HFSubmitReviewParam(String userId, ReviewHotel hotel, List<String> positiveTags, List<String> negativeTags, int score, String customReview) {
		setParam("type", "user_review_submit");
		setParam("uid", userId);
		setParam(KEY_SOURCE_ID, hotel.getSourceId());
		setParam(KEY_ORDER_NO, hotel.getOrderNo());
		// A score of zero or less counts as not given, and the score key is left out.
		if (score > 0)
			setParam(KEY_SCORE, Integer.toString(score));
		setParam(KEY_HOTEL_ID, hotel.getId());
		// Joins the tags with commas and no trailing separator, so ["a", "b"] becomes "a,b"; a
		// null or empty list leaves the key out.
		if (positiveTags != null && !positiveTags.isEmpty()) {
			StringBuilder p = new StringBuilder();
			boolean first = true;
			for (String positiveTag : positiveTags) {
				if (first) {
					p.append(positiveTag);
					first = false;
				} else {
					p.append(",").append(positiveTag);
				}
			}
			LogUtils.w(TAG, "constructor + " + p.toString());
			setParam(KEY_POSITIVE, p.toString());
		}
		// Negative tags get the same comma join under their own key.
		if (negativeTags != null && !negativeTags.isEmpty()) {
			StringBuilder n = new StringBuilder();
			boolean first = true;
			for (String negativeTag : negativeTags) {
				if (first) {
					n.append(negativeTag);
					first = false;
				} else {
					n.append(",").append(negativeTag);
				}
			}
			LogUtils.w(TAG, "constructor()" + n.toString());
			setParam(KEY_NEGATIVE, n.toString());
		}
		if (!StringUtils.isTextEmpty(customReview)) {
			setParam(KEY_CUSTOM, customReview);
		}
	}

}
