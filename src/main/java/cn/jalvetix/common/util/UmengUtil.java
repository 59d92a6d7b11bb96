/*
 * Thin static forwarders to MobclickAgent, so screens call one app class for analytics. Activities
 * pair onResume and onPause from their own lifecycle methods, and onEvent records an event id,
 * with or without a label.
 */
package cn.jalvetix.common.util;

import android.content.Context;

import com.mobclick.android.MobclickAgent;

/**
 * Analytics calls, forwarded to MobclickAgent.
 */
public class UmengUtil {

	/**
	 * Turns on error reporting for the app.
	 */
	public static void onCreate(Context context) {
		MobclickAgent.onError(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}
}
