/*
 * Drives the hotel search end to end under Robolectric. startMain goes through the launcher to
 * HotelMainActivity, and openSearch chooses a city by answering ChooseCityActivity's result itself
 * and then presses search. screen pulls the embedded HotelMapListActivity out of
 * HotelMapListManagerActivity's fragment so tests can read its list and map overlays. The static
 * helpers are shared with the detail tests; the private search overloads also store the manager in
 * a field that actionItem() needs. StandInServer's request log is shared by the whole run, so
 * tests note its size first and check only newer entries.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.hotelfinder.activity.ChooseCityActivity;
import cn.jalvetix.hotelfinder.activity.HotelFinderActivity;
import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.HotelMapListActivity;
import cn.jalvetix.hotelfinder.activity.HotelMapListManagerActivity;
import cn.jalvetix.hotelfinder.model.map.HotelOverlay;

import com.actionbarsherlock.widget.SearchView;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;

import standin.server.StandInServer;

/** J6-J8: hotel search from the main screen, the map/list screen and its destination search. */
public class HotelSearchTest extends AppTest {

	/**
	 * Set only by search(...); actionItem() and the destination test read this manager's window,
	 * so it is null until a search has run in the same test.
	 */
	private HotelMapListManagerActivity manager;

	/** The host marks no window visible unless told; suggestions are only queried for a shown window. */
	@BeforeClass
	public static void windowsVisible() {
		// Runs once before this class and is undone in windowsDefault, so other test classes keep
		// Robolectric's default window visibility.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
	}

	@AfterClass
	public static void windowsDefault() {
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	/**
	 * J6: the search button opens the map/list screen with the 20 hotels nearest Beijing's centre; a
	 * second city's list is then read from the app's bundle.
	 */
	@Test
	public void searchShowsHotelRowsAndMarkers() {
		HotelMainActivity main = startMain();
		// No city is chosen yet, so search is refused: the common_select_city_message toast
		// appears and no activity is started.
		main.findViewById(R.id.submit_button).performClick();
		assertEquals(main.getString(R.string.common_select_city_message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// search(main) chooses city id "1" and waits until loading ends with at least one row.
		HotelMapListActivity screen = search(main);
		ListView list = (ListView) screen.findViewById(R.id.poi_list);
		// The list and the HotelOverlay both hold 20 entries, which shows the rows and the markers
		// come from the same result.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("北京饭店", rowText(list, 0, R.id.hotel_item_name));
		assertEquals(20, hotelOverlay(screen).size());
		// not located: no my-location marker, and no empty overlay in its place
		assertFalse(((MapView) screen.findViewById(R.id.map)).getOverlays().contains(null));
		// Badges arrive after the rows, so the test waits for the sale badge and then checks the
		// rest. The third row's flag is INVISIBLE, not GONE, so badge() reads 0 for it.
		waitUntil(() -> badge(list, "汉庭酒店(西单店)") == R.drawable.sale_image);
		assertEquals(R.drawable.full_image, badge(list, "如家快捷酒店(西直门店)"));
		assertEquals(View.INVISIBLE, row(list, indexOf(list, "北京饭店")).findViewById(R.id.hotel_item_flag).getVisibility());

		// 杭州 next, with the uid that search brought: its list (version 93, as the server's) comes from the bundle.
		int sent = StandInServer.getRequests().size();
		// City id "242" is only chosen here; openSearch with false presses search without
		// replacing that choice.
		chooseCity(main, "242");
		ListView hangzhou = (ListView) screen(openSearch(main, false)).findViewById(R.id.poi_list);
		assertEquals(4, hangzhou.getAdapter().getCount());
		indexOf(hangzhou, "香格里拉饭店");
		// Every request logged since sent is checked, and a single hotel_search among them fails
		// the test.
		for (Map<String, String> request : StandInServer.getRequests().subList(sent, StandInServer.getRequests().size())) {
			assertFalse("hotel_search".equals(request.get("type")));
		}
	}

	/**
	 * J5/J6: with a price filter set on the main form, a search whose add-on prices can't be had (the
	 * server gone, the list kept from the last search) still ends loading.
	 */
	@Test
	public void priceFilterSearchEndsWithoutAddOn() throws Exception {
		HotelMainActivity main = startMain();
		search(main);
		// advance_layout opens the filter form in a popup window. settle runs before the bar is
		// measured so that it has a width and height to aim at.
		main.findViewById(R.id.advance_layout).performClick();
		View form = shadowOf(app()).getLatestPopupWindow().getContentView();
		settle();
		View bar = form.findViewById(R.id.range_option_bar);
		// The drag stays at half the bar's height. DOWN is at 98% of the width and MOVE and UP are
		// at 50%; on a 500 px bar that is x 490, then x 250.
		float y = bar.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			float x = bar.getWidth() * (action == MotionEvent.ACTION_DOWN ? 0.98f : 0.5f);
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		}
		form.findViewById(R.id.submit_button).performClick();
		// Submitting the form must switch on the application filter's price flag before the server
		// goes away.
		assertTrue(app().getFilter().isUsePriceFilter());
		// The server is down only for this search; finally restarts it even if openSearch throws,
		// so later tests still find it running.
		StandInServer.stop();
		try {
			// openSearch returns only after loading has ended with rows shown, and that return is
			// all this test needs.
			openSearch(main, false);
		} finally {
			StandInServer.start();
		}
	}

	/**
	 * J7: price sort, more hotels (and again with none left), list/map switch, a long press moving
	 * the destination, then the location and destination buttons.
	 */
	@Test
	public void sortMoreSwitchAndMoveDestination() {
		HotelMainActivity main = startMain();
		// The located point gives the main screen its city, so the search runs with chooseBeijing
		// false.
		locate(main, 39.9042, 116.4074);
		HotelMapListActivity screen = search(main, false);
		ListView list = (ListView) screen.findViewById(R.id.poi_list);
		screen.findViewById(R.id.price_sort).performClick();
		waitUntil(() -> "布丁酒店(五道口店)".equals(rowText(list, 0, R.id.hotel_item_name)));
		assertEquals("布丁酒店(东直门店)", rowText(list, 1, R.id.hotel_item_name));
		// Beijing lists 24 hotels (the member-only one is not among them): 4 more, then no more.
		screen.findViewById(R.id.more_shop_button).performClick();
		// Both 24 rows and isLoading false are needed: the count alone could be reached before the
		// load has finished.
		waitUntil(() -> list.getAdapter().getCount() == 24 && !screen.isLoading());
		indexOf(list, "颐和园宾馆");
		assertEquals(24, hotelOverlay(screen).size());
		// Nothing is left to load, so the second press starts no load: isLoading is false at once
		// and the count stays 24.
		screen.findViewById(R.id.more_shop_button).performClick();
		assertFalse(screen.isLoading());
		assertEquals(24, list.getAdapter().getCount());

		// list_change hides map_mode and shows list_mode; map_change then makes map_mode visible
		// again.
		screen.findViewById(R.id.list_change).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.map_mode).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.list_mode).getVisibility());
		screen.findViewById(R.id.map_change).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.map_mode).getVisibility());

		// A long press where 速8酒店(北京西站店) is moves the destination there; nearest first again.
		screen.findViewById(R.id.distance_sort).performClick();
		MapView map = (MapView) screen.findViewById(R.id.map);
		// GeoPoint takes micro-degrees, so 39895000 and 116322000 are 39.895 and 116.322 degrees.
		GeoPoint westStation = new GeoPoint(39895000, 116322000);
		// The point is turned into map pixels and must fall inside the map's bounds, or the touch
		// would land outside it.
		Point at = map.getProjection().toPixels(westStation, null);
		assertTrue(at.x > 0 && at.x < map.getWidth() && at.y > 0 && at.y < map.getHeight());
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// The main looper is advanced 600 ms between DOWN and UP at the same pixel. Delayed work
		// that DOWN posted can run in that gap, which is what makes the touch a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, at.x, at.y, 0));
		waitUntil(() -> "速8酒店(北京西站店)".equals(rowText(list, 0, R.id.hotel_item_name)));

		screen.findViewById(R.id.location_button).performClick();
		// location_button must centre the map on the located fix in E6 units, and dest_button on
		// the moved destination; both within assertNear's tolerance.
		assertNear(new GeoPoint(39904200, 116407400), centre(map));
		screen.findViewById(R.id.dest_button).performClick();
		assertNear(westStation, centre(map));
	}

	/**
	 * J8: suggestions from the POI stand-in for "北京西"; picking one moves the destination. A
	 * keyword nothing matches opens no picker; "站" offers two hotels and Beijing's two stations.
	 */
	@Test
	public void destinationSearch() {
		HotelMapListActivity screen = search(startMain());
		ListView list = (ListView) screen.findViewById(R.id.poi_list);
		// The action bar's search item: hidden in list mode, shown again in map mode.
		screen.findViewById(R.id.list_change).performClick();
		// The item is looked up by its content description, so a hidden item returns null; waiting
		// covers the action bar updating after the mode switch.
		waitUntil(() -> actionItem() == null);
		screen.findViewById(R.id.map_change).performClick();
		waitUntil(() -> actionItem() != null);
		actionItem().performClick();
		// The query field is found by ActionBarSherlock's abs__search_src_text id in the manager's
		// window. Its parents are then walked up to the enclosing SearchView, whose suggestions
		// adapter the test reads.
		AutoCompleteTextView text = (AutoCompleteTextView) manager.getWindow().getDecorView()
				.findViewById(com.actionbarsherlock.R.id.abs__search_src_text);
		View parent = text;
		while (!(parent instanceof SearchView)) {
			parent = (View) parent.getParent();
		}
		SearchView searchView = (SearchView) parent;
		text.setText("北京西");
		// Typing the keyword triggers the suggestion query; exactly one row must come back, with
		// "北京西站" in SUGGEST_COLUMN_TEXT_1.
		waitUntil(() -> searchView.getSuggestionsAdapter().getCount() == 1);
		Cursor suggestions = searchView.getSuggestionsAdapter().getCursor();
		suggestions.moveToFirst();
		assertEquals("北京西站", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The field's item-click listener is called directly for position 0, without opening the
		// dropdown; choosing that place moves the destination.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitUntil(() -> "速8酒店(北京西站店)".equals(rowText(list, 0, R.id.hotel_item_name)));

		// A keyword that matches nothing shows a progress dialog that closes, and no newer dialog
		// replaces it, which proves no picker opened.
		searchView.setQuery("颐和园东路", true);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		assertEquals(progress, ShadowDialog.getLatestDialog());
		searchView.setQuery("站", true);
		// For "站" a newer dialog appears. Its picker, titled title_select_dest, lists hotel
		// matches before place matches.
		waitUntil(() -> ShadowDialog.getLatestDialog() != progress);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(manager.getString(R.string.title_select_dest), shadowOf(picker).getTitle().toString());
		ListView options = listIn(picker.getWindow().getDecorView());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			names.add(((TextView) options.getAdapter().getView(i, null, options)).getText().toString());
		}
		assertEquals(Arrays.asList("速8酒店(北京西站店)", "锦江之星(北京站店)", "北京西站", "北京站"), names);
		// Position 3 is the last option and is clicked with a null view; the picker must close and
		// the list re-sort around that place.
		options.performItemClick(null, 3, 3);
		assertFalse(picker.isShowing());
		waitUntil(() -> "锦江之星(北京站店)".equals(rowText(list, 0, R.id.hotel_item_name)));
	}

	/** The launcher's way to the main screen, then 北京 chosen in the city list. */
	static HotelMainActivity startMain() {
		Activity splash = Robolectric.buildActivity(HotelFinderActivity.class).setup().get();
		// The launcher activity starts the main screen itself; the test waits for that intent and
		// builds the main activity from it.
		Intent next = waitForStarted(splash);
		return Robolectric.buildActivity(HotelMainActivity.class, next).setup().get();
	}

	/** The position found by the location stand-in; the main screen takes its city. */
	private static void locate(HotelMainActivity main, double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		// A GPS fix with 30 m accuracy and the current time is fed through the shadow
		// LocationManager; the wait ends once city_text reads 北京.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		waitUntil(() -> "北京".equals(((TextView) main.findViewById(R.id.city_text)).getText().toString()));
	}

	private HotelMapListActivity search(HotelMainActivity main) {
		return search(main, true);
	}

	private HotelMapListActivity search(HotelMainActivity main, boolean chooseBeijing) {
		// Kept in the field for actionItem() and the destination test.
		manager = openSearch(main, chooseBeijing);
		return screen(manager);
	}

	/** Chooses 北京 in the city list (if asked), then the search button; waits for the first hotels. */
	static HotelMapListManagerActivity openSearch(HotelMainActivity main, boolean chooseBeijing) {
		// City id "1" is 北京 in the application's city list.
		if (chooseBeijing) {
			chooseCity(main, "1");
		}
		main.findViewById(R.id.submit_button).performClick();
		// The main screen's intent is built into the manager by hand. The wait then runs on the
		// embedded screen until loading is false and poi_list has rows.
		Intent next = shadowOf(main).getNextStartedActivity();
		HotelMapListManagerActivity manager = Robolectric.buildActivity(HotelMapListManagerActivity.class, next)
				.setup().get();
		HotelMapListActivity screen = screen(manager);
		waitUntil(() -> !screen.isLoading() && ((ListView) screen.findViewById(R.id.poi_list)).getCount() > 0);
		return manager;
	}

	private static void chooseCity(HotelMainActivity main, String id) {
		// city_layout must start ChooseCityActivity. The test never runs that screen: it returns
		// RESULT_OK with the city item that findItemById finds, under extra_city_chosen.
		main.findViewById(R.id.city_layout).performClick();
		Intent choose = shadowOf(main).getNextStartedActivity();
		assertEquals(ChooseCityActivity.class.getName(), choose.getComponent().getClassName());
		HotelFinderApplication app = (HotelFinderApplication) main.getApplication();
		shadowOf(main).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("extra_city_chosen", app.getCityListAdapter().findItemById(id)));
	}

	/** The embedded map/list activity: the fragment's view wraps its window's decor view, a root outer lookups skip. */
	static HotelMapListActivity screen(HotelMapListManagerActivity manager) {
		// The first child of the fragment's root is the embedded window's decor view. poi_list is
		// found from there, and that view's context is the embedded activity.
		View embedded = ((ViewGroup) manager.getSupportFragmentManager().findFragmentById(R.id.list_map_fragment)
				.getView()).getChildAt(0);
		return (HotelMapListActivity) embedded.findViewById(R.id.poi_list).getContext();
	}

	/** The first ListView in a view tree, or null. */
	static ListView listIn(View view) {
		// The search is depth-first, with children in order; the root itself counts, and the first
		// ListView found is returned.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The manager's "查找目的地" action bar item, or null when not shown. */
	private View actionItem() {
		return actionItem(manager, "查找目的地");
	}

	/** An activity's action bar item with the given title, or null when not shown. */
	static View actionItem(Activity activity, String title) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches action items by content description; when
		// several match, the first one is returned.
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	private static GeoPoint centre(MapView map) {
		// Returns the geo point under the map's centre pixel, found through the map's projection.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	private static void assertNear(GeoPoint expected, GeoPoint actual) {
		// Each axis may be off by under 2000 micro-degrees (0.002 degrees); the failure message
		// shows the actual point.
		assertTrue(actual.getLatitudeE6() + "," + actual.getLongitudeE6(),
				Math.abs(expected.getLatitudeE6() - actual.getLatitudeE6()) < 2000
						&& Math.abs(expected.getLongitudeE6() - actual.getLongitudeE6()) < 2000);
	}

	static View row(ListView list, int position) {
		// Rows are read through the adapter rather than the ListView's children, so rows off
		// screen can be read as well.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static int indexOf(ListView list, String name) {
		// Matches hotel_item_name exactly and returns the first match; when no row matches, the
		// test fails with the missing name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(rowText(list, i, R.id.hotel_item_name))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The drawable of a row's badge, 0 while hidden. */
	private static int badge(ListView list, String name) {
		View flag = row(list, indexOf(list, name)).findViewById(R.id.hotel_item_flag);
		// getCreatedFromResId returns the resource the badge background was made from, such as
		// R.drawable.sale_image; any visibility other than VISIBLE gives 0.
		return flag.getVisibility() != View.VISIBLE ? 0 : shadowOf(flag.getBackground()).getCreatedFromResId();
	}

	private static HotelOverlay hotelOverlay(HotelMapListActivity screen) {
		// Returns the first HotelOverlay among the map's overlays, so tests can compare its size
		// with the row count.
		for (Overlay o : ((MapView) screen.findViewById(R.id.map)).getOverlays()) {
			if (o instanceof HotelOverlay) {
				return (HotelOverlay) o;
			}
		}
		throw new AssertionError("no hotel markers");
	}
}
