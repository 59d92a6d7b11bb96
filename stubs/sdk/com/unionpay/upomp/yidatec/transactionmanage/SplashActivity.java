/* Stand-in for the UnionPay UPOMP payment host's entry screen: finishes at once; the outcome is read from
 * UPOMP.getPayResult(). */
package com.unionpay.upomp.yidatec.transactionmanage;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
