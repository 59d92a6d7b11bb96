/*
 * Two thin wrappers for the pay flow. showDialog shows an alert whose OK button only closes it.
 * showProgress returns a ProgressDialog that is already showing, which the caller must dismiss;
 * cancelListener runs only when cancelable is true and the user cancels.
 */
package cn.jalvetix.hotelfinder.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog helpers for the secure-pay flow.
 */
public class BaseHelper {

	/**
	 * Shows an alert with an OK button.
	 */
	public static void showDialog(Activity context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context).setIcon(iconRes).setTitle(title)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows a progress dialog and returns it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}
}
