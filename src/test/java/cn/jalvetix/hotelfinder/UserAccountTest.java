/*
 * Walks the account screens under Robolectric against a StandInServer that is restarted before
 * each test. It covers login and auto-login at the next start, registering and resetting a
 * password with an SMS code, the account page and logout, profile edits, a hotel review, and
 * binding a hotel member card. Every screen is built by launch from the Intent its parent started,
 * and its controller is kept in mControllers. close and submit later look that controller up to
 * drive the screen's lifecycle. The user's steps (openLogin, logIn, smsCode, edit, submit) are
 * built on this plumbing.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jalvetix.hotelfinder.activity.BindMemberActivity;
import cn.jalvetix.hotelfinder.activity.HotelFinderActivity;
import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.HotelMemberBindActivity;
import cn.jalvetix.hotelfinder.activity.MemberInfoActivity;
import cn.jalvetix.hotelfinder.activity.UserLoginActivity;
import cn.jalvetix.hotelfinder.model.item.MemberItem;
import standin.server.StandInServer;

/** J22–J27, J31: log in, register, reset password, account and log out, edits, reviews, hotel member. */
public class UserAccountTest extends AppTest {

	/**
	 * The mobile number that StandInServer accepts with password 123456, giving uid 1001 as
	 * asserted below.
	 */
	private static final String MOBILE = "13800000000";
	/**
	 * Controllers of every screen built by launch. controller() finds an activity here by
	 * identity.
	 */
	private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

	@Before
	public void freshServer() throws Exception {
		// A fresh server per test, so a mobile or password changed by one test does not carry over
		// to the next.
		StandInServer.stop();
		StandInServer.start();
	}

	@Test
	public void logInRemembersAndLogsInAtNextStart() {
		HotelMainActivity main = launch(HotelMainActivity.class);
		Activity login = openLogin(main);
		// A seven-digit mobile number is refused with a format toast.
		type(login, R.id.mobile_edit, "1380000");
		click(login, R.id.login_button);
		assertToast(login, R.string.mobile_format_error);
		// Turning on auto-login also turns on saving the password.
		click(login, R.id.auto_login_switch);
		assertTrue(((CompoundButton) login.findViewById(R.id.save_pwd_switch)).isChecked());
		logIn(login, MOBILE, "123456");
		assertToast(login, R.string.tip_login_suc);
		assertTrue(app().isLogin());
		assertEquals("1001", app().getUid());
		// exit (back twice), then the next start logs in with the saved credentials
		main.onBackPressed();
		main.onBackPressed();
		// Exiting logs the app out in memory. Only the saved credentials let the next splash log
		// in.
		assertFalse(app().isLogin());
		launch(HotelFinderActivity.class);
		waitUntil(() -> app().isLogin());
		assertEquals(MOBILE, app().getLoginUser().getTelephone());
	}

	@Test
	public void registerWithSmsCode() {
		Activity login = openLogin(launch(HotelMainActivity.class));
		click(login, R.id.register_button);
		// The register screen is built from the Intent the login screen started.
		Activity register = launch(waitForStarted(login));
		type(register, R.id.username_edit, "12345");
		click(register, R.id.sms_button);
		assertToast(register, R.string.mobile_format_error);
		smsCode(register, R.id.username_edit, "13900000001");
		type(register, R.id.pwd_edit, "abc123");
		click(register, R.id.register_button);
		// Registering closes the screen with a success toast. The new account then logs in on the
		// login screen, which is still open.
		close(register);
		assertToast(register, R.string.register_pwd_success);
		logIn(login, "13900000001", "abc123");
		assertEquals("13900000001", app().getLoginUser().getTelephone());
	}

	@Test
	public void resetPasswordWithSmsCode() {
		Activity login = openLogin(launch(HotelMainActivity.class));
		click(login, R.id.forget_pwd);
		Activity reset = launch(waitForStarted(login));
		type(reset, R.id.pwd_edit, "abc123");
		// The confirmation differs by one character, so the submit is refused even though the
		// mobile number is valid.
		type(reset, R.id.confirm_pwd_edit, "abc12");
		type(reset, R.id.username_edit, MOBILE);
		click(reset, R.id.register_button);
		assertToast(reset, R.string.err_conform_pwd_diff);
		type(reset, R.id.confirm_pwd_edit, "abc123");
		smsCode(reset, R.id.username_edit, MOBILE);
		click(reset, R.id.register_button);
		close(reset);
		assertToast(reset, R.string.reset_pwd_success);
		logIn(login, MOBILE, "abc123");
		assertTrue(app().isLogin());
	}

	@Test
	public void accountShowsUserAndLogsOut() {
		HotelMainActivity main = loggedInMain();
		Activity account = openAccount(main);
		assertEquals(MOBILE, text(account, R.id.username_text));
		assertEquals("张三", text(account, R.id.real_name_text));
		assertEquals("zhangsan@example.com", text(account, R.id.email_text));
		assertEquals("¥20", text(account, R.id.refund_text));
		assertEquals("HF1001", text(account, R.id.invitor_code_text));
		// The pending-review count arrives after the other account fields, hence the wait.
		waitUntil(() -> "1".equals(text(account, R.id.to_review_text)));
		click(account, R.id.logout_button);
		close(account);
		assertToast(account, R.string.tip_logout);
		assertFalse(app().isLogin());
		// Once logged out, the account tab leads to the login screen again.
		click(main, R.id.account_tag);
		assertEquals(UserLoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		// the next start stays logged out
		launch(HotelFinderActivity.class);
		// Settling gives any login at start-up the chance to run, and none must succeed.
		settle();
		assertFalse(app().isLogin());
	}

	@Test
	public void editEmailNicknamePasswordAndMobile() {
		HotelMainActivity main = loggedInMain();
		Activity account = openAccount(main);
		Activity edit = edit(account, R.id.email_layout);
		// A text without "@" is refused with a format toast, and the editor stays open.
		type(edit, R.id.main_type_edit, "li.example.com");
		click(edit, R.id.submit);
		assertToast(edit, R.string.email_format_error);
		type(edit, R.id.main_type_edit, "li@example.com");
		submit(account, edit);
		assertEquals("li@example.com", text(account, R.id.email_text));
		edit = edit(account, R.id.real_name_layout);
		type(edit, R.id.main_type_edit, "李四");
		submit(account, edit);
		assertEquals("李四", text(account, R.id.real_name_text));
		// The password change has no field to show it. It is proved by the mobile edit below,
		// which must accept the new password as the current one.
		edit = edit(account, R.id.modify_pwd_layout);
		type(edit, R.id.old_pwd_edit, "123456");
		type(edit, R.id.new_pwd_edit, "abc123");
		type(edit, R.id.new_pwd_confirm_edit, "abc123");
		submit(account, edit);
		edit = edit(account, R.id.login_name_layout);
		type(edit, R.id.old_pwd_edit, "abc123");
		// Changing the mobile needs the current password and an SMS code sent to the new number.
		smsCode(edit, R.id.main_type_edit, "13900000002");
		submit(account, edit);
		assertEquals("13900000002", text(account, R.id.username_text));
		// exit, then the next start logs in with the new mobile and password
		main.onBackPressed();
		main.onBackPressed();
		launch(HotelFinderActivity.class);
		waitUntil(() -> app().isLogin());
		assertEquals("13900000002", app().getLoginUser().getTelephone());
	}

	@Test
	public void reviewAStayedHotel() {
		Activity account = openAccount(loggedInMain());
		waitUntil(() -> "1".equals(text(account, R.id.to_review_text)));
		click(account, R.id.to_review_layout);
		Activity list = launch(waitForStarted(account));
		ListView hotels = list.findViewById(R.id.review_hotel_list);
		// The list fills after a request, with one stayed hotel waiting for a review.
		waitUntil(() -> hotels.getChildCount() == 1);
		assertEquals("如家快捷酒店(王府井店)", ((TextView) hotels.getChildAt(0).findViewById(R.id.hotel_name)).getText().toString());
		shadowOf(hotels).performItemClick(0);
		Activity review = launch(waitForStarted(list));
		ViewGroup tags = review.findViewById(R.id.positive_review_tag_layout);
		waitUntil(() -> tags.getChildCount() > 0);
		((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick();
		tapMenu(review);
		// Submitting without a rating is refused with a toast.
		assertEquals("请给该酒店打印象分", ShadowToast.getTextOfLatestToast());
		((RatingBar) review.findViewById(R.id.review_rate)).setRating(4);
		// With a rating of 4 the review goes through and the screen closes.
		tapMenu(review);
		close(review);
		assertEquals("点评成功，感谢您对如家快捷酒店(王府井店)的点评", ShadowToast.getTextOfLatestToast());
		// StandInServer marks the order as reviewed.
		assertEquals("Y", StandInServer.getOrders().get(0).get("reviewed"));
	}

	@Test
	public void bindHotelMemberAndShowInfo() {
		loggedInMain();
		Activity bind = launch(BindMemberActivity.class);
		type(bind, R.id.mobile_edit, "J8000001");
		click(bind, R.id.login_button);
		// A card number with no password is refused before any request.
		assertToast(bind, R.string.hotel_member_pwd_required_message);
		type(bind, R.id.password_edit, "888888");
		click(bind, R.id.login_button);
		close(bind);
		// The bound member is read by reflection from the login user's bindMemberItem field.
		MemberItem rank = ReflectionHelpers.getField(app().getLoginUser(), "bindMemberItem");
		assertEquals("金卡", rank.getClassName());
		Activity info = launch(MemberInfoActivity.class);
		waitUntil(() -> "J8000001".equals(text(info, R.id.member_card_no_text)));
		assertEquals("金卡", text(info, R.id.member_class_text));
		assertEquals("1200", text(info, R.id.member_point_text));
		// HotelMemberBindActivity can be opened directly and shows a password field.
		assertNotNull(launch(HotelMemberBindActivity.class).findViewById(R.id.password_edit));
	}

	/** J31: the hotel-member bind screen binds the card typed on it to the user; member info shows it. */
	@Test
	public void bindOnHotelMemberBindScreen() {
		loggedInMain();
		Activity bind = launch(HotelMemberBindActivity.class);
		type(bind, R.id.mobile_edit, "J8000001");
		type(bind, R.id.password_edit, "888888");
		click(bind, R.id.login_button);
		// Nothing waits for the screen to close here. The test instead waits until the bind
		// request has reached StandInServer.
		waitUntil(() -> StandInServer.getRequests().stream().anyMatch(r -> "hotel_member_login".equals(r.get("type"))));
		Activity info = launch(MemberInfoActivity.class);
		waitUntil(() -> "J8000001".equals(text(info, R.id.member_card_no_text)));
	}

	// ---- the user's steps

	/** The main screen's account tab while logged out: the login screen. */
	private Activity openLogin(HotelMainActivity main) {
		click(main, R.id.account_tag);
		// While logged out, the account tab starts the login screen, which is then built from that
		// Intent.
		return launch(waitForStarted(main));
	}

	private void logIn(Activity login, String mobile, String password) {
		type(login, R.id.mobile_edit, mobile);
		type(login, R.id.password_edit, password);
		click(login, R.id.login_button);
		// close waits for the login screen to finish before it is destroyed.
		close(login);
	}

	/** Logged in with auto-login on (which also remembers the password). */
	private HotelMainActivity loggedInMain() {
		HotelMainActivity main = launch(HotelMainActivity.class);
		Activity login = openLogin(main);
		click(login, R.id.auto_login_switch);
		logIn(login, MOBILE, "123456");
		return main;
	}

	private Activity openAccount(HotelMainActivity main) {
		click(main, R.id.account_tag);
		return launch(waitForStarted(main));
	}

	/** Types the mobile, asks for an SMS code and types the code the stand-in sent. */
	private static void smsCode(Activity screen, int mobileId, String mobile) {
		type(screen, mobileId, mobile);
		click(screen, R.id.sms_button);
		// Waiting for the success toast ensures StandInServer has issued the code before it is
		// read.
		waitUntil(() -> screen.getString(R.string.send_vertify_code_success).equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.vertify_code_edit, StandInServer.getVerifyCode(mobile));
	}

	private Activity edit(Activity account, int row) {
		click(account, row);
		return launch(waitForStarted(account));
	}

	/** Submits the editor; it closes with the success toast and the account screen comes back. */
	private void submit(Activity account, Activity edit) {
		click(edit, R.id.submit);
		close(edit);
		assertToast(edit, R.string.modify_info_success);
		// Pausing and resuming the account screen makes it show the edited data.
		controller(account).pause().resume();
	}

	// ---- plumbing

	private <T extends Activity> T launch(Class<T> type) {
		// Builds a screen that no parent started, such as the splash for a fresh start.
		return launch(new Intent(app(), type));
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the Intent's component, so Intents started by the app can be
			// built unchanged. An unknown class fails the test.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			mControllers.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> c : mControllers) {
			if (c.get() == activity) {
				return c;
			}
		}
		// An activity that launch did not build fails the test.
		throw new AssertionError(activity);
	}

	/** Waits until the screen finishes, then lets it go as Android does. */
	private void close(Activity activity) {
		waitUntil(activity::isFinishing);
		// Taken through pause, stop and destroy in that order, as a lifecycle must be.
		controller(activity).pause().stop().destroy();
	}

	private static void assertToast(Activity activity, int resId) {
		// Only the latest toast is compared, so each check must come right after the action that
		// shows it.
		assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
	}
}
