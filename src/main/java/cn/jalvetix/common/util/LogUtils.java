/*
 * Forwards debug, warning and error messages to android.util.Log, turning a null message into the
 * text "null" through String.valueOf.
 */
package cn.jalvetix.common.util;

import android.util.Log;

/**
 * android.util.Log with null-safe messages.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
