/*
 * Shared setup and helpers for app tests under Robolectric. startServer runs once per class, and
 * newProcess resets static singletons before each test. waitUntil and settle pump the main looper
 * in a polling loop, because server replies arrive on background threads. waitForStarted and open
 * follow activity starts, and menu, click, type and text act on views found by id.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import cn.jalvetix.hotelfinder.model.DBManager;
import cn.jalvetix.hotelfinder.model.LocateHelper;
import cn.jalvetix.hotelfinder.model.dao.CommonDao;

import standin.server.StandInServer;

/** Base of the app's tests: the server stand-in runs in-process; replies come on real background threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * Each test runs in a new application, as after a restart: the location helper, the database and
	 * ABS's share-target models are process singletons that would keep the last test's.
	 */
	@Before
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { LocateHelper.class, DBManager.class }) {
			// Setting the instance fields to null forces the next use to create fresh objects
			// instead of reusing an earlier test's.
			setStatic(c, "mInstance", null);
		}
		// DBManager is set up again at once, and CommonDao's static helper is pointed at the new
		// database, so DAOs do not keep the previous one.
		DBManager.init(RuntimeEnvironment.getApplication());
		setStatic(CommonDao.class, "mDBHelper", DBManager.instance().getDBHelper());
		// The registry is a static map; clearing it drops the models built during an earlier test.
		Field models = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getDeclaredField("sDataModelRegistry");
		models.setAccessible(true);
		((Map<?, ?>) models.get(null)).clear();
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Fails after 15 seconds. Each round idles the looper before checking, so results posted
		// just before still count.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives background threads time to post their replies between
				// rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the condition is then reported as not
				// reached.
				break;
			}
		}
		fail("condition not reached");
	}

	/** Lets pending requests finish for a while and delivers their results. */
	public static void settle() {
		// Always runs for the full 1.5 seconds and, unlike waitUntil, never fails.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/** The next activity the given one starts. */
	public static Intent waitForStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// The array lets the lambda hand back the intent it found.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	public static HotelFinderApplication app() {
		return (HotelFinderApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the screen an intent names, through its lifecycle, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// setup takes the activity through create, start and resume before it is returned.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The options menu as ActionBarSherlock builds it. */
	public static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Robolectric's menu is filled through the options-panel callback, as the activity would
		// fill the real one.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * Clicks only the first item of that menu.
	 */
	public static void tapMenu(Activity activity) {
		((RoboMenuItem) menu(activity).getItem(0)).click();
	}

	/** Taps a view: a check box or switch toggles, any other view must have a listener. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener; a CompoundButton still
		// toggles then, so it passes as well.
		assertTrue(view.performClick() || view instanceof CompoundButton);
	}

	/**
	 * Sets the text directly, without key events or IME input.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}
}
