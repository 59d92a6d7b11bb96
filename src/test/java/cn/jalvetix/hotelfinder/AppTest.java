package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
			setStatic(c, "mInstance", null);
		}
		DBManager.init(RuntimeEnvironment.getApplication());
		setStatic(CommonDao.class, "mDBHelper", DBManager.instance().getDBHelper());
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
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition not reached");
	}

	/** Lets pending requests finish for a while and delivers their results. */
	public static void settle() {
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
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}
}
