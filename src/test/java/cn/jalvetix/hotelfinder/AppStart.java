/*
 * Starts the launcher activity against StandInServer, follows the first activity it starts, builds
 * that screen through setup and prints its class, title and visible texts. The waiting is done by
 * the static helpers in AppTest. The finally block stops the server even when a step fails.
 */
package cn.jalvetix.hotelfinder;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jalvetix.hotelfinder.activity.HotelFinderActivity;
import standin.server.StandInServer;

/**
 * The start: `mvn -q test -Dtest=AppStart`. Starts the server stand-in, then the app as Android does
 * (HotelFinderApplication, then the launcher through its lifecycle), lets the start-up requests finish and
 * prints the screen it lands on. The normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		try {
			Activity splash = Robolectric.buildActivity(HotelFinderActivity.class).setup().get();
			// Fails if the launcher starts no further screen before the helper's timeout.
			Intent next = AppTest.waitForStarted(splash);
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			AppTest.settle();
			System.out.println("Screen: " + screen.getClass().getName());
			System.out.println("Title: " + screen.getTitle());
			print(screen.getWindow().getDecorView());
		} finally {
			StandInServer.stop();
		}
	}

	private static void print(View view) {
		// Hidden views are not printed, and neither are any of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
