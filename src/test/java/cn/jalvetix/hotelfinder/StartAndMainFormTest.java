/*
 * Drives the app under Robolectric against StandInServer, from the launcher through the main
 * search form. It covers start-up with and without a network, the update offer, locating and
 * choosing a city, stay dates, the advanced filter, exit, and two screens opened by an explicit
 * Intent. Most tests go through startMain, which runs the splash until it starts the main screen
 * and the city list has synced. Each child screen is built by hand from the Intent its parent
 * started, and its result comes back through returnResult. Waiting rests on AppTest's waitUntil,
 * waitForStarted and settle.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.activity.ChooseCityActivity;
import cn.jalvetix.hotelfinder.activity.HotelFinderActivity;
import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.HotelMainManagerActivity;
import cn.jalvetix.hotelfinder.activity.MyFinderInfoActivity;
import cn.jalvetix.hotelfinder.model.LocateHelper;
import cn.jalvetix.hotelfinder.widget.calendar.CalendarView;
import cn.jalvetix.hotelfinder.widget.calendar.DateWidgetActivity;
import standin.server.StandInServer;

import com.actionbarsherlock.widget.SearchView;

/** Start-up, the main search form (city, location, dates, filter), exit, and the screens nothing starts. */
public class StartAndMainFormTest extends AppTest {

	/**
	 * The application shared by the test and every screen it builds. Login state, the synced
	 * cities, the filter and the chosen city are read from it.
	 */
	private HotelFinderApplication mApp;

	@Before
	public void application() {
		mApp = (HotelFinderApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void startUpSyncsAndOpensMainLoggedIn() {
		// Credentials are saved with auto-login on, so the start-up path is expected to log in by
		// itself.
		mApp.setAutoLoginFlag(true);
		mApp.saveUserLoginName("13800000000");
		mApp.saveUserLoginPwd("123456");
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the splash shows the network-error dialog and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<HotelFinderActivity> splash = Robolectric.buildActivity(HotelFinderActivity.class).setup();
		assertEquals(mApp.getString(R.string.common_network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Pausing and resuming the splash makes it retry start-up now that the network is back.
		splash.pause().resume();
		Intent next = waitForStarted(splash.get());
		assertEquals(HotelMainActivity.class.getName(), next.getComponent().getClassName());
		// the splash closes, so back on the main screen leaves the app
		assertTrue(splash.get().isFinishing());
		// The synced list is version "2" with four cities. startMain waits for the same count.
		waitUntil(() -> "2".equals(mApp.getCityVersion()));
		assertEquals(4, mApp.getCityListAdapter().getAllCity().size());
		// The main screen is built from the splash's own Intent, so it gets whatever extras the
		// splash passed.
		Activity main = Robolectric.buildActivity(HotelMainActivity.class, next).setup().get();
		waitUntil(() -> mApp.isLogin());
		assertEquals(mApp.getString(R.string.login_tip, "13800000000"), text(main, R.id.login_status_text));
		// The dates default to today and tomorrow in the yyyy-MM-dd form that getOtherDayByString
		// produces.
		Calendar today = Calendar.getInstance();
		assertEquals(StringUtils.getOtherDayByString(today), text(main, R.id.checkin_text));
		today.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(StringUtils.getOtherDayByString(today), text(main, R.id.checkout_text));
	}

	@Test
	public void newerServerVersionOffersTheUpdate() {
		// StandInServer reports a newer client version. The finally block restores "1.0.0", so
		// later tests are not offered the update.
		StandInServer.setConf("client_version", "1.1.0");
		try {
			HotelFinderActivity splash = Robolectric.buildActivity(HotelFinderActivity.class).setup().get();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(((TextView) dialog.findViewById(R.id.notice_content)).getText().toString()
					.startsWith(mApp.getString(R.string.hf_version_update_infor, "1.1.0")));
			// While the dialog is open, the splash does not move on to the main screen.
			assertNull(shadowOf(splash).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming downloads the package and starts an installer Intent. Its data points at
			// the downloaded file, which must not be empty.
			Intent install = waitForStarted(splash);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			StandInServer.setConf("client_version", "1.0.0");
		}
	}

	@Test
	public void locatesTheCityAndRelocatesFromTheCityList() {
		ActivityController<HotelMainActivity> main = startMain();
		// A fix far from every known city: after the locate timeout the user is asked to choose.
		sendFix(30.66, 104.06);
		// Moves the main looper's clock on by 61 seconds, so the delayed timeout runs without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("无法确定所在城市，请在城市列表中选择", ShadowToast.getTextOfLatestToast());
		assertEquals(mApp.getString(R.string.common_selected_city), ((TextView) main.get().findViewById(R.id.city_text)).getHint());
		assertFalse(LocateHelper.getInstance(mApp).isLocating());

		ChooseCityActivity choose = openCityList(main);
		// Row 0 is the locate-to-current-position entry. It closes the list with a RELOCATE flag
		// instead of a city.
		clickRow(choose, 0);
		assertTrue(shadowOf(choose).getResultIntent().getBooleanExtra("RELOCATE", false));
		returnResult(main, choose);
		// A fix at these coordinates is matched to the city with id "3", which the main screen
		// then shows by name.
		sendFix(31.2310, 121.4740);
		waitUntil(() -> "上海".equals(text(main.get(), R.id.city_text)));
		assertEquals("3", mApp.getLocationCity().getId());
	}

	@Test
	public void choosesCityFromGroupsBarAndSearch() {
		ActivityController<HotelMainActivity> main = startMain();
		ChooseCityActivity choose = openCityList(main);
		ListView list = (ListView) choose.findViewById(R.id.acbuwa_list);
		// The list holds the locate row, then the hot-city header and the hot cities, then each
		// letter header followed by its cities. Letters with no cities get no header.
		assertEquals(Arrays.asList("定位到当前位置", "热门城市", "北京", "上海", "广州", "杭州", "B", "北京", "G", "广州",
				"H", "杭州", "S", "上海"), rows(list));

		View bar = choose.findViewById(R.id.fast_scroller);
		TextView overlay = (TextView) choose.findViewById(R.id.fast_position);
		// The bar is split into 26 equal letter bands, and 0.5/26 of the height is the centre of
		// band 0, "A". No city is filed under A, so the overlay stays hidden.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 0.5f / 26); // "A": no city
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// Band 18 (0-based) is "S", and its centre is 18.5/26 of the height.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() * 18.5f / 26); // "S"
		assertEquals("S", overlay.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 18.5f / 26);
		settle();
		// After release the list has scrolled so that the S header (row 12) and the row after it
		// are in view.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 12);

		// The search view is the first child of the first menu item's action view.
		SearchView search = (SearchView) ((ViewGroup) menu(choose).getItem(0).getActionView()).getChildAt(0);
		search.setQuery("xyz", false);
		// A query that matches nothing empties the adapter.
		assertEquals(0, list.getAdapter().getCount());
		search.setQuery("广", false);
		assertEquals(Arrays.asList("广州"), rows(list));
		// Latin letters also match, and here "sh" picks out a single city.
		search.setQuery("sh", false);
		assertEquals(Arrays.asList("上海"), rows(list));
		clickRow(choose, 0);
		returnResult(main, choose);
		assertEquals("上海", text(main.get(), R.id.city_text));
		assertEquals("3", mApp.getmSelectedCity().getId());
	}

	@Test
	public void choosesStayDatesRefusingInvalidPicks() {
		ActivityController<HotelMainActivity> main = startMain();
		main.get().findViewById(R.id.date_layout).performClick();
		Intent request = waitForStarted(main.get());
		main.pause();
		DateWidgetActivity dates = Robolectric.buildActivity(DateWidgetActivity.class, request).setup().get();
		CalendarView calendar = (CalendarView) dates.findViewById(R.id.calendar_view);
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-based index 0 to 6, the index
		// tapDay counts from. Monday 2 gives (2+5)%7 = 0, and Sunday 1 gives 6.
		int today = (Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_WEEK) + 5) % 7;
		tapDay(calendar, today + 1);
		// Check-in is tomorrow, so a check-out on today, before check-in, is refused with a toast.
		tapDay(calendar, today);
		assertEquals(dates.getString(R.string.illegal_date_select_tip), ShadowToast.getTextOfLatestToast());
		// today+22 is 21 days after the check-in at today+1, one day over the 20-day limit.
		tapDay(calendar, today + 22);
		assertEquals(dates.getString(R.string.over_limit_tip, 20), ShadowToast.getTextOfLatestToast());
		RoboMenuItem submit = (RoboMenuItem) menu(dates).getItem(0);
		submit.click();
		assertEquals(dates.getString(R.string.select_check_out_date_tip), ShadowToast.getTextOfLatestToast());
		// Submitting without a valid check-out keeps the picker open.
		assertFalse(dates.isFinishing());
		// A check-out at today+3 is two days after check-in at today+1, which matches the dates
		// asserted on the main screen below.
		tapDay(calendar, today + 3);
		submit.click();
		assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());

		// The picker's result is delivered by hand against the original request, then resume lets
		// the main screen show it.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
		main.resume();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(StringUtils.getOtherDayByString(day), text(main.get(), R.id.checkin_text));
		day.add(Calendar.DAY_OF_YEAR, 2);
		assertEquals(StringUtils.getOtherDayByString(day), text(main.get(), R.id.checkout_text));
	}

	@Test
	public void appliesAdvancedFilterAndShowsCount() {
		ActivityController<HotelMainActivity> main = startMain();
		main.get().findViewById(R.id.advance_layout).performClick();
		// The advanced form opens in a popup window, which is found through the application's
		// shadow.
		PopupWindow window = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View form = window.getContentView();
		settle();
		View noLimit = form.findViewById(R.id.brand_no_limit);
		// Clicking the already-checked no-limit box leaves it checked.
		noLimit.performClick(); // "no limit" can't be unchecked
		assertTrue(((android.widget.CheckBox) noLimit).isChecked());

		((EditText) form.findViewById(R.id.hotel_name_edit)).setText("如家");
		View bar = form.findViewById(R.id.range_option_bar);
		// Each drag presses near one end of the bar, where a thumb sits, and releases at the
		// target fraction. The prices are checked as ranges because position maps to price only
		// roughly.
		drag(bar, 0.02f, 0.12f); // low thumb to about 300
		drag(bar, 0.98f, 0.30f); // high thumb to about 800
		form.findViewById(R.id.rating_four).performClick();
		form.findViewById(R.id.rating_five).performClick();
		form.findViewById(R.id.brand_rujia).performClick();
		// Picking a brand clears the no-limit box.
		assertFalse(((android.widget.CheckBox) noLimit).isChecked());
		form.findViewById(R.id.submit_button).performClick();

		assertFalse(window.isShowing());
		assertEquals(mApp.getString(R.string.advanced_text_format, 4), text(main.get(), R.id.advance_text));
		Filter filter = mApp.getFilter();
		assertEquals("如家", filter.getKeyword());
		assertTrue(filter.getMinPrice() >= 200 && filter.getMinPrice() <= 400);
		assertTrue(filter.getMaxPrice() >= 700 && filter.getMaxPrice() <= 900);
		assertEquals(Arrays.asList(Filter.RateType.FOUR, Filter.RateType.FIVE), filter.getRates());
		assertEquals(Arrays.asList("如家"), filter.getBrandList());
	}

	@Test
	public void backTwiceOnMainExits() {
		ActivityController<HotelMainActivity> main = startMain();
		// The first back press only shows the toast and keeps the screen open.
		main.get().onBackPressed();
		assertEquals(mApp.getString(R.string.confirm_quit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.get().isFinishing());
		main.get().onBackPressed();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void screensStartedByIntentShowTabsAndEmbeddedMain() {
		Activity finder = Robolectric.buildActivity(MyFinderInfoActivity.class,
				new Intent(mApp, MyFinderInfoActivity.class)).setup().get();
		ViewGroup tabs = (ViewGroup) finder.findViewById(R.id.pager_title_layout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("收藏", "订单", "账户"), titles);
		tabs.getChildAt(2).performClick(); // no pages behind the tabs: nothing happens

		HotelMainManagerActivity manager = Robolectric.buildActivity(HotelMainManagerActivity.class,
				new Intent(mApp, HotelMainManagerActivity.class)).setup().get();
		// The fragment's view wraps the embedded activity's decor view (a root namespace: search inside it).
		View embedded = ((ViewGroup) manager.getSupportFragmentManager().findFragmentById(R.id.hotel_main_fragment)
				.getView()).getChildAt(0);
		assertEquals("搜索酒店", ((TextView) embedded.findViewById(R.id.submit_button)).getText().toString());
		assertEquals(StringUtils.getOtherDayByString(Calendar.getInstance()),
				((TextView) embedded.findViewById(R.id.checkin_text)).getText().toString());
	}

	/** The launcher through the start-up requests to the main screen, with the city list synced. */
	private ActivityController<HotelMainActivity> startMain() {
		// The splash is paused and stopped, as happens once the next screen covers it.
		ActivityController<HotelFinderActivity> splash = Robolectric.buildActivity(HotelFinderActivity.class).setup();
		Intent next = waitForStarted(splash.get());
		splash.pause().stop();
		// Waits for all four synced cities, so tests that use the city list see it complete.
		waitUntil(() -> mApp.getCityListAdapter().getAllCity().size() == 4);
		return Robolectric.buildActivity(HotelMainActivity.class, next).setup();
	}

	private ChooseCityActivity openCityList(ActivityController<HotelMainActivity> main) {
		// The main screen is paused as if covered. The list is built from the very Intent it
		// started, which returnResult later passes back to match the request.
		main.get().findViewById(R.id.city_layout).performClick();
		Intent request = waitForStarted(main.get());
		main.pause();
		return Robolectric.buildActivity(ChooseCityActivity.class, request).setup().get();
	}

	private static void clickRow(ChooseCityActivity choose, int position) {
		ListView list = (ListView) choose.findViewById(R.id.acbuwa_list);
		// The row view comes straight from the adapter, so rows outside the laid-out list can be
		// clicked too. The id equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Every row click is expected to close the list.
		assertTrue(choose.isFinishing());
	}

	private static void returnResult(ActivityController<HotelMainActivity> main, Activity child) {
		// The parent receives the child's result code and Intent, keyed by the Intent that started
		// the child. Resuming the parent afterwards lets it react as it would on return.
		shadowOf(main.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		main.resume();
	}

	private void sendFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20);
		// The time and elapsed-realtime stamps are set to now, so the fix reads as current.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix is pushed through the location manager's shadow, and settle lets the app's
		// listeners handle it.
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's text is read from a fresh adapter view, and every row view is cast to
			// TextView.
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	/** Taps the calendar cell of the given day (0 = Monday of this week). */
	private static void tapDay(CalendarView calendar, int day) {
		int pad = calendar.getPadding();
		// The width minus padding on both sides and one pixel is split into 7 columns. The height
		// minus the top padding and one pixel is split by the calendar's row count.
		float column = (calendar.getWidth() - 2 * pad - 1) / 7f;
		float row = (calendar.getHeight() - 1 - pad) / (float) calendar.getRowCount();
		// The tap lands at the centre of column day%7 and row day/7. For example, day 9 is column
		// 2 of row 1.
		float x = pad + column * (day % 7 + 0.5f);
		float y = pad + row * (day / 7 + 0.5f);
		touch(calendar, MotionEvent.ACTION_DOWN, x, y);
		touch(calendar, MotionEvent.ACTION_UP, x, y);
	}

	/** Drags on the bar from one fraction of its width to another. */
	private static void drag(View bar, float from, float to) {
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y);
		// A move to the midpoint between press and release makes the drag continuous rather than a
		// jump.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * (from + to) / 2, y);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * to, y);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, and the final 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch because obtain takes events from a shared pool.
		event.recycle();
	}
}
