/* Stand-in for the UMPay credit-card payment host: finishes at once with result 1 (failed); the caller reads
 * result 0 as paid. Only a test may set paid. */
package com.umpay.creditcard.android;

import android.app.Activity;
import android.os.Bundle;

public class WelcomeActivity extends Activity {
	/** Test-only switch: when true the payment answers 0 (paid). */
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? 0 : 1); // also the result if the user backs out
		finish();
	}
}
