/*
 * Drives three user flows from the main screen. The first is the promotion list, with its "new"
 * badges, web and native detail pages and the share intent. The second is the about screen: update
 * check, service call and app download. The third covers the web pages reached from the main and
 * account screens. Each step opens the activity the previous click started, so every click must
 * start exactly the screen the next line opens. The badge and loadedUrl helpers read their results
 * from Robolectric shadows.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.PromotionListActivity;

/** J28–J30: promotions, the about screen with version check and more apps, web pages. */
public class InfoPagesTest extends AppTest {

	@Test
	public void promotionsWithBadgesWebAndNativeDetail() {
		HotelMainActivity main = open(new Intent(app(), HotelMainActivity.class));
		click(main, R.id.notice_tag);
		// The list is built through a controller that is kept, because the test later pauses and
		// resumes this same instance so it rechecks which promotions were opened.
		ActivityController<PromotionListActivity> back = Robolectric.buildActivity(PromotionListActivity.class,
				waitForStarted(main)).setup();
		Activity list = back.get();
		ListView rows = list.findViewById(R.id.listView_promotion_list);
		// each banner loads from the image host, then its row shows the "new" badge
		waitUntil(() -> rows.getChildCount() == 2 && badge(rows, 0) == R.drawable.promotion_new
				&& badge(rows, 1) == R.drawable.promotion_new);
		shadowOf(rows).performItemClick(0);
		Activity web = open(waitForStarted(list));
		// the link carries a query string: the app's parameters join it
		assertEquals("http://img.hotelfinder.example/promo/p1.html?from=app&uid=" + app().getUid()
				+ "&client_agent=Android&client_version=1.0.0&market=standin&app_id=5",
				shadowOf((WebView) web.findViewById(R.id.webView_promotion)).getLastLoadedUrl());
		// Pausing and resuming makes the list redraw its badges; only row 0 was opened, so only
		// its badge must go (badge returns 0) while row 1 keeps promotion_new.
		back.pause().resume();
		waitUntil(() -> badge(rows, 0) == 0 && badge(rows, 1) == R.drawable.promotion_new);
		shadowOf(rows).performItemClick(1);
		Activity detail = open(waitForStarted(list));
		// Row 1 has no web page, so the detail hides the WebView and shows the body text natively.
		assertEquals(View.GONE, detail.findViewById(R.id.webView_promotion).getVisibility());
		assertEquals("新注册用户首单立减30元，预付房型可用", text(detail, R.id.textView_promotion_body));
		click(detail, R.id.button_promotion_share);
		// The started intent is a chooser, so the real send intent is read from its EXTRA_INTENT
		// extra; its text is the share title and the page link joined by a newline.
		Intent send = waitForStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("新用户首单立减30元\nhttp://img.hotelfinder.example/promo/p2.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutChecksVersionCallsServiceAndDownloadsAnApp() throws Exception {
		HotelMainActivity main = open(new Intent(app(), HotelMainActivity.class));
		tapMenu(main);
		Activity about = open(waitForStarted(main));
		click(about, R.id.textView_test_update);
		waitUntil(() -> about.getString(R.string.main_about_check_update_already_the_latest)
				.equals(ShadowToast.getTextOfLatestToast()));
		click(about, R.id.service_phone_text);
		// Item 1 of the service-phone dialog places the call; the dialog is reached as the latest
		// shown AlertDialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = waitForStarted(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + about.getString(R.string.common_source_ika_phone), call.getDataString());
		click(about, R.id.textView_more_apps);
		Activity apps = open(waitForStarted(about));
		ListView rows = apps.findViewById(R.id.listView_more_apps);
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("旅行笔记", ((TextView) rows.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
		shadowOf(rows).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitForStarted(apps);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading the file back as UTF-8 checks that the downloaded bytes were written in full to
		// the path handed to the installer.
		assertEquals("stand-in apk /apk/notes.apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void webPagesLoadInWebView() {
		HotelMainActivity main = open(new Intent(app(), HotelMainActivity.class));
		click(main, R.id.account_tag);
		Activity login = open(waitForStarted(main));
		// Logging in first gives the account pages a user name and uid to put in their URLs;
		// waiting for the login screen to finish makes sure the session is in place before the
		// next tap.
		type(login, R.id.mobile_edit, "13800000000");
		type(login, R.id.password_edit, "123456");
		click(login, R.id.login_button);
		waitUntil(login::isFinishing);
		click(main, R.id.oversea_tag);
		assertEquals("http://m.booking.com/index.html?aid=YOUR_AFFILIATE_ID", loadedUrl(waitForStarted(main)));
		click(main, R.id.account_tag);
		Activity account = open(waitForStarted(main));
		click(account, R.id.refund_title);
		assertEquals("http://apps.company.example/hotelfinder/faq.html", loadedUrl(waitForStarted(account)));
		click(account, R.id.refund_text);
		// The refund URL carries the logged-in mobile number as user_name, and the invitation URL
		// below carries uid 1001 of the same account.
		assertEquals("http://apps.company.example/hotelfinder/web/user/refund.php?user_name=13800000000",
				loadedUrl(waitForStarted(account)));
		click(account, R.id.invitor_code_layout);
		assertEquals("http://apps.company.example/hotelfinder/web/user/user_invitations.php?uid=1001",
				loadedUrl(waitForStarted(account)));
	}

	/** The url the started web page loaded. */
	private static String loadedUrl(Intent page) {
		// All pages reached here share one layout, so the WebView is found by refund_webview
		// whichever page was started.
		return shadowOf((WebView) open(page).findViewById(R.id.refund_webview)).getLastLoadedUrl();
	}

	/** The badge drawable of a promotion row, or 0 when hidden. */
	private static int badge(ListView rows, int row) {
		ImageView status = rows.getChildAt(row).findViewById(R.id.imageView_promotion_status_ended);
		// A hidden badge counts as 0 so callers compare one int; a visible one reports the
		// drawable resource it was created from, e.g. R.drawable.promotion_new.
		return status.getVisibility() != View.VISIBLE ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
	}
}
