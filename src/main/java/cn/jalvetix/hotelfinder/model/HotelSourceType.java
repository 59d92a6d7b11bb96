/*
 * Lists hotel sources keyed by id strings, each holding string resources for a customer service
 * name and phone number. getName and getPhone resolve those resources through a Context, and
 * getBySouceId turns an id back into its constant.
 */
package cn.jalvetix.hotelfinder.model;

import android.content.Context;

import cn.jalvetix.hotelfinder.R;

public enum HotelSourceType {

	HUBS("1", R.string.common_source_hubs_name, R.string.common_source_hubs_phone),

	ELONG("2", R.string.common_source_elong_name, R.string.common_source_elong_phone),

	IKA("-1", R.string.common_source_ika_name, R.string.common_source_ika_phone),

	/**
	 * DERBY, YAOCHUFA, BUDING and QINGMANGGUO reuse IKA's name and phone resources, so all five
	 * return the same texts from getName and getPhone.
	 */
	DERBY("3", R.string.common_source_ika_name, R.string.common_source_ika_phone),

	YAOCHUFA("4", R.string.common_source_ika_name, R.string.common_source_ika_phone),

	BUDING("5", R.string.common_source_ika_name, R.string.common_source_ika_phone),

	TONGCHENG("6", R.string.common_source_tongcheng_name, R.string.common_source_tongcheng_phone),

	QINGMANGGUO("7", R.string.common_source_ika_name, R.string.common_source_ika_phone),

	JINJIANG("8", R.string.common_source_jinjiang_name, R.string.common_source_jingjiang_phone),

	XIECHENG("9", R.string.common_source_ctrip_name, R.string.common_source_ctrip_phone);

	private String mSourceId;

	private int mResourceOfCustomerServicePhone;

	private int mResourceOfCustomerServiceName;

	/**
	 * Arguments come name first, then phone, which is the reverse of the field declaration order.
	 * Swapping them in a constant would swap the texts the getters return.
	 */
	HotelSourceType(String sourceId, int resourceOfName,
			int resourceOfPhoneNumber) {
		mSourceId = sourceId;
		mResourceOfCustomerServiceName = resourceOfName;
		mResourceOfCustomerServicePhone = resourceOfPhoneNumber;
	}

	public String getSourceId() {
		return mSourceId;
	}

	public String getName(Context context) {
		return context.getString(mResourceOfCustomerServiceName);
	}

	public String getPhone(Context context) {
		return context.getString(mResourceOfCustomerServicePhone);
	}

	/**
	 * Matching is exact and case-sensitive. Any unknown id and null return null, so callers must
	 * handle null.
	 */
	public static HotelSourceType getBySouceId(String sourceId) {
		// Tests run in declaration order, so "7" fails seven comparisons before matching
		// QINGMANGGUO. Valid ids are "1" to "9" plus "-1".
		return "1".equals(sourceId) ? HUBS : "2".equals(sourceId) ? ELONG : "-1".equals(sourceId) ? IKA : "3"
				.equals(sourceId) ? DERBY : "4".equals(sourceId) ? YAOCHUFA
				: "5".equals(sourceId) ? BUDING : "6".equals(sourceId) ? TONGCHENG
						: "7".equals(sourceId) ? QINGMANGGUO : "8"
								.equals(sourceId) ? JINJIANG : "9"
								.equals(sourceId) ? XIECHENG : null;
	}

}
