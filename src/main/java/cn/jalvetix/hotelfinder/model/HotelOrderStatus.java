/*
 * Maps one-letter order status codes to constants that carry a display string resource and an
 * integer weight. getDescription needs a Context to load the text.
 */
package cn.jalvetix.hotelfinder.model;

import android.content.Context;

import cn.jalvetix.hotelfinder.R;

public enum HotelOrderStatus {

	/**
	 * Weights are PAID 0, CONFIRM 1, PROCESSING 2 and CANCELED 3, and CHECKOUT, ABSENCE, MOVEIN
	 * and TOPAY all have 4, so the weight alone cannot tell those four apart.
	 */
	CHECKOUT("A", R.string.hotel_order_status_checkout, 4), ABSENCE("B", R.string.hotel_order_status_absence, 4), 
	CANCELED("C", R.string.hotel_order_status_cancel, 3), MOVEIN("I", R.string.hotel_order_status_move_in, 4), 
	CONFIRM("N", R.string.hotel_order_status_confirm, 1), PROCESSING("P", R.string.hotel_order_status_process, 2), 
	TOPAY("W", R.string.hotel_order_status_to_pay, 4), PAID("L", R.string.hotel_order_status_paid, 0);

	private String mAbb;

	private String mDesc;

	private int mDescResource;
	
	private int mWeight;

	HotelOrderStatus(String abbriviation, int descResource, int weight) {
		mAbb = abbriviation;
		mDescResource = descResource;
		mWeight = weight;
	}
	
	public String getAbbriviation() {
		return mAbb;
	}

	public String getDescription(Context context) {
		return context.getString(mDescResource);
	}

	/**
	 * 获取酒店预订状态
	 * 
	 * @param abb
	 * @return
	 */
	public static HotelOrderStatus getByAbbriviation(String abb) {
		// Comparison ignores case, so "n" gives CONFIRM. Null or any other string falls through
		// every test to null, and equalsIgnoreCase on the literal accepts null without throwing.
		return "A".equalsIgnoreCase(abb) ? CHECKOUT : "B".equalsIgnoreCase(abb) ? ABSENCE
				: "C".equalsIgnoreCase(abb) ? CANCELED : "I"
						.equalsIgnoreCase(abb) ? MOVEIN : "N"
						.equalsIgnoreCase(abb) ? CONFIRM : "P"
						.equalsIgnoreCase(abb) ? PROCESSING : "W"
						.equalsIgnoreCase(abb) ? TOPAY : "L"
						.equalsIgnoreCase(abb) ? PAID : null ;
	}
	
	public int getWeight(){
		return mWeight;
	}
}
