/* Stand-in for the Umeng analytics agent (MobclickAgent): the static calls the app makes; it records nothing. */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Events are dropped here, while the Umeng agent reports them to its analytics service.
	 */
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
