/*
 * Runs SecurePayService.pay on a new thread and returns at once. The result string comes back
 * later as a message posted to the caller's handler.
 */
package cn.jalvetix.hotelfinder.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.SecurePayService;

/**
 * Hands an order to the secure-pay service.
 */
public class MobileSecurePayer {

	/**
	 * Passes orderInfo to the service off the UI thread, then sends Message(what, resultString) to callback.
	 * Returns true when the payment was started.
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
		new Thread(new Runnable() {
			public void run() {
				String result = SecurePayService.pay(orderInfo);
				// The message's obj is the result string, and it is handled on the thread of the
				// callback's looper.
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}).start();
		// true only means the thread started; the payment outcome comes in the message.
		return true;
	}
}
