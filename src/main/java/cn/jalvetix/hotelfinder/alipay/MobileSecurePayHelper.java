/*
 * Reports the secure-pay service as available: the context is not kept, and detectMobile_sp does
 * nothing else.
 */
package cn.jalvetix.hotelfinder.alipay;

import android.content.Context;

/**
 * Checks for the secure-pay service.
 */
public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	/**
	 * Returns whether the secure-pay service can take payments. The service is linked in, so it always can.
	 */
	public boolean detectMobile_sp() {
		return true;
	}
}
