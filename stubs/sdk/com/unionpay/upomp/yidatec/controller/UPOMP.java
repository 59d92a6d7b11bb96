/* Stand-in for the UnionPay UPOMP controller: the last payment's result XML, unpaid (respCode not 0000) unless
 * a test sets paid. */
package com.unionpay.upomp.yidatec.controller;

public class UPOMP {
	/** Test-only switch: when true the result says paid (0000). */
	public static boolean paid;

	public static String getPayResult() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><upomp><respCode>" + (paid ? "0000" : "9999")
				+ "</respCode><respDesc>" + (paid ? "paid" : "not paid") + "</respDesc></upomp>";
	}
}
