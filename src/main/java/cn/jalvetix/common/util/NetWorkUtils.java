/*
 * Shows the error title and the network error message from resources; the OK button has no
 * listener, so pressing it just closes the notice.
 */
package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;

import cn.jalvetix.hotelfinder.R;

/**
 * Network notices.
 */
public class NetWorkUtils {

	/**
	 * The "no network" notice; the activity stays where it is.
	 */
	public static void showNetworkNotice(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.notice_error_title2)
				.setMessage(R.string.common_network_error)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
