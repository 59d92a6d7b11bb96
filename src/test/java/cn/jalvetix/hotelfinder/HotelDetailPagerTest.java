/*
 * Goes from the main screen through a hotel search into the hotel detail pager, then checks the
 * pager's tabs, the favourite star with its confirm dialog, and the share items of the detail and
 * About screens. Every test reaches the detail through openFromList, which also stores the main
 * activity in main so later steps can open favourites or About from it. The framework never
 * launches the screens the app starts here: each intent is taken from an activity's shadow and
 * built with Robolectric.buildActivity. waitUntil is given the state each asynchronous step must
 * reach.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.hotelfinder.activity.AboutActivity;
import cn.jalvetix.hotelfinder.activity.HotelDetailActivity;
import cn.jalvetix.hotelfinder.activity.HotelFavoriteActivity;
import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.HotelMapListActivity;
import cn.jalvetix.hotelfinder.activity.HotelMapListManagerActivity;

/** J9-J11: the hotel detail pager, favourites, sharing a hotel and the app. */
public class HotelDetailPagerTest extends AppTest {

	/**
	 * Set only by openFromList, so it is valid only after that call in the same test.
	 */
	private HotelMainActivity main;

	/** J9: a hotel row opens the pager titled with the hotel's name, tabs rooms/overview/reviews. */
	@Test
	public void hotelRowOpensDetailPager() {
		HotelDetailActivity detail = openFromList("汉庭酒店(西单店)");
		assertEquals("汉庭酒店(西单店)", detail.getSupportActionBar().getTitle().toString());
		ViewGroup tabs = (ViewGroup) detail.findViewById(R.id.pager_title_layout);
		// Tab order is fixed: 0 room prices, 1 general info, 2 comments, each compared with its
		// string resource.
		assertEquals(3, tabs.getChildCount());
		assertEquals(detail.getString(R.string.detail_room_price), ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(detail.getString(R.string.detail_general_info), ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals(detail.getString(R.string.title_hotel_comments), ((TextView) tabs.getChildAt(2)).getText().toString());
	}

	/**
	 * J10: the star adds the hotel (toast); the favourites list groups it under 北京; its row opens
	 * the detail, where the star asks first: declining keeps it, confirming removes it.
	 */
	@Test
	public void favouriteAddListAndRemove() {
		HotelDetailActivity detail = openFromList("汉庭酒店(西单店)");
		// The star is found by its fav_tip content description; the click throws if the item is
		// not shown in the action bar.
		HotelSearchTest.actionItem(detail, detail.getString(R.string.fav_tip)).performClick();
		// The latest toast is the only sign that the add succeeded.
		waitUntil(() -> detail.getString(R.string.favorite_success_message).equals(ShadowToast.getTextOfLatestToast()));

		// favorite_tag starts the favourites screen; its intent is read from the main activity's
		// shadow and built by hand.
		main.findViewById(R.id.favorite_tag).performClick();
		ActivityController<HotelFavoriteActivity> favourites = Robolectric.buildActivity(HotelFavoriteActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) favourites.get().findViewById(R.id.fav_list);
		// A count of 2 means one city header row (0) and one hotel row (1), so the added hotel has
		// loaded.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("北京", rowText(list, 0, R.id.name_text));
		assertEquals("汉庭酒店(西单店)", rowText(list, 1, R.id.hotel_item_name));
		assertEquals("西城区西单北大街120号", rowText(list, 1, R.id.hotel_item_address));
		// Clicking row 1, the hotel, starts the detail again. Favourites is then paused and
		// stopped, as a covered screen would be.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent again = shadowOf(favourites.get()).getNextStartedActivity();
		favourites.pause().stop();
		// In this second detail the hotel is already a favourite, so the star asks before it acts.
		HotelDetailActivity fromFavourites = Robolectric.buildActivity(HotelDetailActivity.class, again).setup().get();
		settle();
		// Strings are read through the first detail; both instances share the same resources.
		View star = HotelSearchTest.actionItem(fromFavourites, detail.getString(R.string.fav_tip));
		star.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.cancel_favorite_confirm_message), shadowOf(confirm).getMessage().toString());
		// Declining must keep the favourite, which the next click shows by asking again.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		star.performClick();
		// The newest dialog's positive button removes the hotel; the cancel success toast confirms
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> detail.getString(R.string.cancel_favorite_success_message).equals(ShadowToast.getTextOfLatestToast()));
		// Bringing favourites back to the front must end with its empty layout shown and its list
		// GONE.
		favourites.restart().start().resume();
		waitUntil(() -> favourites.get().findViewById(R.id.fav_no_record_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	/**
	 * J11: the detail's share item lists the apps that take text; the chosen one gets the hotel's
	 * name and address. About's share item offers the app's share text in a chooser.
	 */
	@Test
	public void shareHotelAndApp() {
		// One ACTION_SEND text/plain target is registered with the shadow package manager, so the
		// share list has exactly one entry to check and click.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.ShareActivity";
		notes.activityInfo.applicationInfo = new ApplicationInfo();
		notes.activityInfo.applicationInfo.packageName = "com.example.notes";
		notes.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		HotelDetailActivity detail = openFromList("汉庭酒店(西单店)");
		((View) HotelSearchTest.actionItem(detail, "Share with").getParent()).performClick();
		// The share item opens a popup, and listIn finds its target list there.
		ListView targets = HotelSearchTest.listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		assertEquals(1, targets.getAdapter().getCount());
		targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
		// The chosen target gets the send intent aimed at its own component; the text is
		// main_hotel_share_content filled with the hotel's name and address.
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.ShareActivity", sent.getComponent().getClassName());
		assertEquals(detail.getString(R.string.main_hotel_share_content, "汉庭酒店(西单店)", "西城区西单北大街120号"),
				sent.getStringExtra(Intent.EXTRA_TEXT));

		// About is opened from the main screen that openFromList kept in main.
		HotelSearchTest.actionItem(main, "关于").performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.textView_share).performClick();
		// About wraps its send intent in ACTION_CHOOSER; the inner intent is read back from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(about.getString(R.string.main_about_share_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row is inflated through the adapter, and one TextView in it is read by id.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The search from the main screen, then a tap on the named hotel's row in list mode. */
	private HotelDetailActivity openFromList(String name) {
		main = HotelSearchTest.startMain();
		// true chooses 北京 before searching.
		HotelMapListManagerActivity manager = HotelSearchTest.openSearch(main, true);
		HotelMapListActivity screen = HotelSearchTest.screen(manager);
		// Switches to list mode so the row can be clicked in poi_list.
		screen.findViewById(R.id.list_change).performClick();
		ListView list = (ListView) screen.findViewById(R.id.poi_list);
		// indexOf fails with an AssertionError when no row has this name.
		int position = HotelSearchTest.indexOf(list, name);
		list.performItemClick(HotelSearchTest.row(list, position), position, position);
		// The intent is awaited on the manager, not on the embedded screen. The class check fails
		// if the row opened something other than the detail.
		Intent next = waitForStarted(manager);
		assertEquals(HotelDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail is built from that intent, and settle() runs before it is returned.
		HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, next).setup().get();
		settle();
		return detail;
	}
}
