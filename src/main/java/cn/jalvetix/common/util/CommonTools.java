/*
 * Shows a one-button notice dialog through AlertDialog.Builder; the OK button has no listener, so
 * pressing it only closes the dialog.
 */
package cn.jalvetix.common.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Small UI helpers shared by the screens.
 */
public class CommonTools {

	/**
	 * Shows title and message (may be null) with one OK button.
	 */
	public static void showNoticeDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
