/*
 * Opens the hotel detail pager directly: a hand-made HotelItem is stored as the application's
 * selected hotel, then HotelDetailActivity is built. Each tab's page is then checked against
 * StandInServer's data: the menu feedback dialog, room prices with a date change and booking, the
 * call-to-book path, member prices, the overview map with route search, and reviews. open sets
 * mApp, mController and mDetail, which every other helper reads, so it must run first in each
 * test. page(i) clicks tab i and finds that page's fragment by the tag FragmentPagerAdapter gives
 * it. The server's request and feedback lists last for the whole run, so tests note their size
 * before acting.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.hotelfinder.activity.HotelDetailActivity;
import cn.jalvetix.hotelfinder.activity.HotelOrderSubmitActivity;
import cn.jalvetix.hotelfinder.fragment.HotelRoomListFragment;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.map.NavigatorOverLay;
import cn.jalvetix.hotelfinder.widget.RouteSearchPoiDialog;
import cn.jalvetix.hotelfinder.widget.calendar.DateWidgetActivity;

import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.RouteOverlay;

import standin.server.StandInServer;

/** J12-J16: the hotel detail pager's menu feedback, room prices, member prices, overview and reviews. */
public class HotelDetailTabsTest extends AppTest {

	private HotelFinderApplication mApp;
	/**
	 * Kept so tests can drive the detail's lifecycle: pause, stop, delivering a result, restart,
	 * and destroy.
	 */
	private ActivityController<HotelDetailActivity> mController;
	private HotelDetailActivity mDetail;

	/** Opens the detail of a hotel as a tap on a hotel row does (selected hotel, then the screen). */
	private void open(String id, String name, String type, String lat, String lng) {
		// The intent carries no extras, so the hotel the screen shows comes from the selected item
		// set here beforehand.
		mApp = (HotelFinderApplication) RuntimeEnvironment.getApplication();
		HotelItem hotel = new HotelItem();
		hotel.setId(id);
		hotel.setName(name);
		// Type "2" is what memberRoomPrices uses to get the member price tab; the others pass "1".
		hotel.setType(type);
		hotel.setLatitude(lat);
		hotel.setLongitude(lng);
		mApp.setSelectedHotelItem(hotel);
		mController = Robolectric.buildActivity(HotelDetailActivity.class, new Intent(mApp, HotelDetailActivity.class));
		mDetail = mController.setup().get();
		settle();
	}

	/** The view of pager page i (a tab click first makes it). */
	private View page(int i) {
		((ViewGroup) mDetail.findViewById(R.id.pager_title_layout)).getChildAt(i).performClick();
		// Idling the main looper runs any work the tab click posted, so the page's fragment exists
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag is FragmentPagerAdapter's form for page i of my_finder_pager. getView() throws
		// if that page was never created.
		return mDetail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_finder_pager + ":" + i).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void feedbackFromDetailMenu() {
		open("101", "如家快捷酒店(王府井店)", "1", "39.9147", "116.4108");
		RoboMenu menu = new RoboMenu(mDetail);
		// The options menu is filled by calling onCreatePanelMenu with a RoboMenu. The loop keeps
		// the last item whose title equals feed_back_title.
		mDetail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem feedback = null;
		for (int i = 0; i < menu.size(); i++) {
			if (mDetail.getString(R.string.feed_back_title).equals(menu.getItem(i).getTitle().toString())) {
				feedback = menu.getItem(i);
			}
		}
		((RoboMenuItem) feedback).click();
		// The newest dialog is taken to be the feedback dialog the click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Server feedback piles up across tests, so this count is the index the new entry will
		// get.
		int before = StandInServer.getFeedback().size();
		// empty text is refused before anything is sent
		dialog.findViewById(R.id.feedback_submit_button).performClick();
		// The empty submit must show feedback_empty_tip and keep the dialog open. The later before
		// + 1 check also proves that it stored nothing.
		assertEquals(mDetail.getString(R.string.feedback_empty_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.feedback_content_edit)).setText("早餐很好");
		dialog.findViewById(R.id.feedback_submit_button).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals(mDetail.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> stored = StandInServer.getFeedback();
		assertEquals(before + 1, stored.size());
		// The stored feedback field must contain both the hotel id and the typed text.
		String sent = stored.get(before).get("feedback");
		assertTrue(sent, sent.contains("101") && sent.contains("早餐很好"));
	}

	@Test
	public void roomPricesChangeDatesAndBook() {
		open("102", "汉庭酒店(西单店)", "1", "39.9110", "116.3740");
		View rooms = page(0);
		ListView list = (ListView) rooms.findViewById(R.id.price_list);
		// The price list fills asynchronously, so the test waits for a non-zero count.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// change dates: the chooser's result reloads the prices for the new stay
		rooms.findViewById(R.id.date_modify_button).performClick();
		// The date button starts DateWidgetActivity for a result; the test answers it instead of
		// running that screen.
		Intent choose = waitForStarted(mDetail);
		assertEquals(DateWidgetActivity.class.getName(), choose.getComponent().getClassName());
		// Check-in is today plus 3 days and check-out is today plus 5 days, a two-night stay.
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DAY_OF_YEAR, 3);
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DAY_OF_YEAR, 2);
		// The result is delivered between stop and restart, the order a returning activity
		// produces, so the screen's resume sees the new dates.
		mController.pause().stop();
		shadowOf(mDetail).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putExtra("extra_check_in_date", in).putExtra("extra_check_out_date", out));
		mController.restart().resume();
		// A hidden loading_view marks the reload as done. hotel_time must then read
		// hotel_live_date_desc filled with both dates as convertDateToString formats them.
		waitUntil(() -> rooms.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		assertEquals(mDetail.getString(R.string.hotel_live_date_desc, HotelRoomListFragment.convertDateToString(in),
				HotelRoomListFragment.convertDateToString(out)), text(rooms, R.id.hotel_time));
		// sale room first, full room last, each with its badge
		int n = list.getAdapter().getCount();
		// Hotel 102 must have exactly six plans; n - 1 indexes the last row.
		assertEquals(6, n);
		View first = list.getAdapter().getView(0, null, list);
		View last = list.getAdapter().getView(n - 1, null, list);
		// The type text only has to start with the room name, so text after it is allowed.
		assertTrue(text(first, R.id.type), text(first, R.id.type).startsWith("特价房"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.room_full).getVisibility());
		assertTrue(text(last, R.id.type), text(last, R.id.type).startsWith("家庭房"));
		assertEquals(View.VISIBLE, last.findViewById(R.id.room_full).getVisibility());
		// a full room books nothing; a bookable one opens the order form
		list.performItemClick(last, n - 1, n - 1);
		// Clicking the full room must start no activity.
		assertNull(shadowOf(mDetail).getNextStartedActivity());
		list.performItemClick(first, 0, 0);
		assertEquals(HotelOrderSubmitActivity.class.getName(), waitForStarted(mDetail).getComponent().getClassName());
		// Clicking the first row must leave it as the application's selected room, checked here by
		// the room's name.
		assertEquals("特价房", mApp.getSelectedHotelRoomItem().getRoom().getName());
	}

	@Test
	public void roomPricesArriveAfterLeaving() {
		// The number of requests logged before this test, so only later requests are searched.
		int sent = StandInServer.getRequests().size();
		// the stand-in answers only once the detail screen is gone
		synchronized (StandInServer.class) {
			open("102", "汉庭酒店(西单店)", "1", "39.9110", "116.3740");
			mController.pause().stop().destroy();
		}
		// The wait ends when a hotel_price_plan request has been logged. The test then passes if
		// settle() runs the late reply against the destroyed screen without an exception.
		waitUntil(() -> StandInServer.getRequests().stream().skip(sent).anyMatch(r -> "hotel_price_plan".equals(r.get("type"))));
		settle();
	}

	@Test
	public void noPricesCallToBook() {
		open("1805", "羊城商务酒店", "1", "23.1300", "113.2750");
		View rooms = page(0);
		// Hotel 1805 has no price plans, so no_price_list_layout shows in place of price_list.
		waitUntil(() -> rooms.findViewById(R.id.no_price_list_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rooms.findViewById(R.id.price_list).getVisibility());
		View call = rooms.findViewById(R.id.call_button);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// The call button asks first, with common_phone_order filled with the hotel's name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mDetail.getString(R.string.common_phone_order, "羊城商务酒店"),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = waitForStarted(mDetail);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel://400-555-0123", dial.getDataString());
	}

	@Test
	public void memberRoomPrices() {
		open("125", "锦江都城酒店(会员店)", "2", "39.9180", "116.4170");
		View rooms = page(0);
		// With type "2", tab 0 reads member_room_price instead of detail_room_price.
		assertEquals(mDetail.getString(R.string.member_room_price),
				((TextView) ((ViewGroup) mDetail.findViewById(R.id.pager_title_layout)).getChildAt(0)).getText());
		ListView list = (ListView) rooms.findViewById(R.id.price_list);
		waitUntil(() -> rooms.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		// The member hotel must list five prices once loading_view is hidden.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void overviewMapAndRoute() {
		open("101", "如家快捷酒店(王府井店)", "1", "39.9147", "116.4108");
		// the page holds the embedded HotelInfoActivity's window (its decor view, a root namespace)
		View overview = ((ViewGroup) page(1)).getChildAt(0);
		// The info text fills asynchronously; the address inside it shows the data is hotel 101's.
		waitUntil(() -> text(overview, R.id.info).length() > 0);
		assertTrue(text(overview, R.id.info).contains("王府井大街88号"));
		assertEquals(3, ((Gallery) overview.findViewById(R.id.gallery)).getAdapter().getCount());
		MapView map = (MapView) overview.findViewById(R.id.map);
		// The first overlay must be a NavigatorOverLay holding a single marker.
		assertTrue(map.getOverlays().get(0) instanceof NavigatorOverLay);
		assertEquals(1, ((NavigatorOverLay) map.getOverlays().get(0)).size());
		// full map, route panel; a search without a start point is refused
		overview.findViewById(R.id.map_click_view).performClick();
		// Tapping map_click_view enters full map mode; the full_map_mode_tips toast is the only
		// sign of it.
		assertEquals(mDetail.getString(R.string.full_map_mode_tips), ShadowToast.getTextOfLatestToast());
		overview.findViewById(R.id.check_route_button).performClick();
		// check_route_button shows the route panel. Searching with the start field empty gives the
		// literal toast "请选择路线起始地址", not a resource string.
		assertEquals(View.VISIBLE, overview.findViewById(R.id.LinearLayout_roadsearch_top).getVisibility());
		overview.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		assertEquals("请选择路线起始地址", ShadowToast.getTextOfLatestToast());
		((TextView) overview.findViewById(R.id.autotextview_roadsearch_start)).setText("天安门");
		overview.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		// Once a start text is set, the search shows a RouteSearchPoiDialog of candidate places.
		// Picking row 0 must add a RouteOverlay and keep check_route_button visible.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog);
		ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.route_poi_list);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		waitUntil(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		assertEquals(View.VISIBLE, overview.findViewById(R.id.check_route_button).getVisibility());
		// back leaves the full map first
		mDetail.onBackPressed();
		// The first back only leaves full map mode. The activity keeps running, map_click_view is
		// visible again, and the static HotelFinderApplication.isMapFullMode is cleared. Later
		// tests in the same process see that static too.
		assertFalse(mDetail.isFinishing());
		assertEquals(View.VISIBLE, overview.findViewById(R.id.map_click_view).getVisibility());
		assertFalse(HotelFinderApplication.isMapFullMode);
		// full map again and back without the route panel: the hotel markers stay a single overlay
		overview.findViewById(R.id.map_click_view).performClick();
		mDetail.onBackPressed();
		// After a second enter-and-back with no route panel, the map must still hold exactly one
		// NavigatorOverLay.
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof NavigatorOverLay).count());
	}

	@Test
	public void reviewsOrNoRecord() {
		open("101", "如家快捷酒店(王府井店)", "1", "39.9147", "116.4108");
		View reviews = page(2);
		// page(2) is the reviews tab.
		ListView list = (ListView) reviews.findViewById(R.id.comment_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// the seeded review of 13800001234 (reviews written elsewhere in the run may come first)
		String content = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The reviewer's number is shown masked, so the row is matched on its masked form; the
			// last matching row wins.
			if ("138****1234".equals(text(row, R.id.user_num))) {
				content = text(row, R.id.review_content);
			}
		}
		assertTrue(content, content.contains("干净") && content.contains("吵闹") && content.contains("早餐种类少"));

		// Calling open again replaces mApp, mController and mDetail. Hotel 103 has no reviews, so
		// comment_no_record_layout shows and comment_list is GONE.
		open("103", "速8酒店(前门店)", "1", "39.8990", "116.3980");
		View none = page(2);
		waitUntil(() -> none.findViewById(R.id.comment_no_record_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.comment_list).getVisibility());
	}
}
