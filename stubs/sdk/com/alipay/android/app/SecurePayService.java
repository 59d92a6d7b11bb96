/* Stand-in for the Alipay secure-pay service the app's alipay glue hands orders to: answers unpaid
 * (resultStatus 6001) unless a test sets paid. */
package com.alipay.android.app;

public class SecurePayService {
	/** Test-only switch: when true payments answer 9000 with success="true". */
	public static boolean paid;

	/** Takes the signed order string and returns the result string. */
	public static String pay(String orderInfo) {
		// The order string is ignored in this stub; the answer depends only on paid, and no real
		// payment takes place.
		return paid ? "resultStatus={9000};memo={paid};result={success=\"true\"}"
				: "resultStatus={6001};memo={not paid};result={}";
	}
}
