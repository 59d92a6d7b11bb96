/*
 * Drives the booking flow through real screens against StandInServer. Each test logs in, opens the
 * detail screen of hotel 101, taps a room row by its code to reach the order form, then submits
 * and follows each activity that starts. Assertions read the form's views, the latest toast or
 * dialog, and the orders the server recorded, through lastOrder. Payment outcomes are chosen by
 * the static flags WelcomeActivity.paid and SecurePayService.paid, which finally blocks always
 * reset.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.activity.HotelDetailActivity;
import cn.jalvetix.hotelfinder.activity.HotelGuaranteeActivity;
import cn.jalvetix.hotelfinder.activity.HotelOrderSubmitActivity;
import cn.jalvetix.hotelfinder.activity.HotelPaymentActivity;
import cn.jalvetix.hotelfinder.activity.OrderSuccessActivity;
import cn.jalvetix.hotelfinder.activity.UserLoginActivity;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import com.alipay.android.app.SecurePayService;
import com.umpay.creditcard.android.WelcomeActivity;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;
import standin.server.StandInServer;

/** J17-J19: order form, credit-card guarantee, prepayment; the form's checks and payment branches. */
public class BookingTest extends AppTest {

	@Before
	public void freshServer() throws Exception {
		// Stopping and starting again gives each test a server holding only its starting orders,
		// so order counts and lastOrder see only this test's orders.
		StandInServer.stop();
		StandInServer.start();
	}

	/** J17: room R1 pays at the hotel; two rooms need the second guest's name. */
	@Test
	public void payAtHotel() {
		login();
		Activity form = openOrderForm("R1");
		assertEquals("前台现付", text(form, R.id.payment_text));
		assertEquals("张三", text(form, R.id.real_name_text));
		click(form, R.id.room_num_text);
		// Item 1 of the room-count list picks two rooms; the total and the later check for a
		// second guest's name rely on that.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("¥398", text(form, R.id.total_price_text));
		assertEquals("¥20", text(form, R.id.refund_text));
		// With two rooms and no second name, submit is refused with a toast before anything is
		// sent.
		click(form, R.id.submit_button);
		assertEquals(form.getString(R.string.other_guest_info_invalid), ShadowToast.getTextOfLatestToast());
		type(form, R.id.guest_name1_text, "李四");
		click(form, R.id.submit_button);
		// The second submit passes and must open OrderSuccessActivity.
		Activity success = start(waitForStarted(form), OrderSuccessActivity.class);
		Map<String, String> order = lastOrder();
		// Compares the fields the server recorded: room count, second guest, payment code and
		// status.
		assertEquals(Arrays.asList("2", "李四", "0", "N"), Arrays.asList(order.get("num_room"),
				order.get("guest_name1"), order.get("payment"), order.get("status")));
		// The success screen must show the number that the server gave this order.
		assertEquals(order.get("no"), text(success, R.id.order_number_text));
		assertEquals(success.getString(R.string.order_success_message_with_refund), text(success, R.id.extra_message));
	}

	/** The form's checks in their order: name, phone, phone format, email. */
	@Test
	public void orderFormChecks() {
		login();
		Activity form = openOrderForm("R1");
		// Each row holds a name, a phone, an email and the name of the string resource the toast
		// must show; each row breaks exactly one check, in the order the form runs them.
		String[][] cases = { { "", "13800000000", "", "hotel_orderer_required_message" },
				{ "张三", "", "", "hotel_phone_required_message" }, { "张三", "1380000", "", "mobile_format_error" },
				{ "张三", "13800000000", "zhang@", "hotel_email_invalid_message" } };
		for (String[] c : cases) {
			type(form, R.id.real_name_text, c[0]);
			type(form, R.id.phone_num_text, c[1]);
			type(form, R.id.email_text, c[2]);
			click(form, R.id.submit_button);
			// Resource names are turned into ids at run time, so the table can hold plain names.
			int id = form.getResources().getIdentifier(c[3], "string", form.getPackageName());
			assertEquals(form.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// Gives any request that went out despite the toasts time to arrive, so the count below
		// would include it.
		settle();
		assertEquals(1, StandInServer.getOrders().size()); // only the seeded one: nothing was sent
	}

	/** J18: a late arrival makes the server ask for a card (code 1001); the card form then books. */
	@Test
	public void creditCardGuarantee() {
		login();
		Activity form = openOrderForm("R1");
		click(form, R.id.arrive_time_text);
		// Item 3 of the arrival-time list picks the time that is checked later as
		// arrival_earliest_time 22:00.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		click(form, R.id.submit_button);
		Activity card = start(waitForStarted(form), HotelGuaranteeActivity.class);
		// The bank name arrives from the server, so the test waits until the field is filled.
		waitUntil(() -> text(card, R.id.bank_name_text).length() > 0);
		assertEquals("工商银行", text(card, R.id.bank_name_text));
		// With the card number still empty, submitting must give the card-number error.
		click(card, R.id.submit_button);
		assertEquals(card.getString(R.string.guarant_info_credit_no_error), ShadowToast.getTextOfLatestToast());
		type(card, R.id.card_number_edit, "6222020000000001");
		click(card, R.id.effect_time_text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the button's message
		type(card, R.id.card_back_number_text, "123");
		type(card, R.id.card_holder_edit, "张三");
		click(card, R.id.identity_type);
		// Item 0 of the identity types is recorded later as certificate_type 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(card, R.id.identity_number, "110101199001011234");
		click(card, R.id.submit_button);
		Activity success = start(waitForStarted(card), OrderSuccessActivity.class);
		Map<String, String> order = lastOrder();
		// The server must receive the card number in its server_encrypt form, not as plain digits.
		assertEquals(StringUtils.server_encrypt("6222020000000001"), order.get("credit_card"));
		assertEquals(Arrays.asList("1", "0", "22:00"), Arrays.asList(order.get("bank_id"), order.get("certificate_type"),
				order.get("arrival_earliest_time")));
		assertEquals(order.get("no"), text(success, R.id.order_number_text));
	}

	/** J19: a prepay room opens the payment screen; UMPay answers unpaid, then (switch set) paid. */
	@Test
	public void prepay() {
		login();
		Activity form = openOrderForm("R3");
		click(form, R.id.submit_button);
		Intent payIntent = waitForStarted(form);
		// The payment screen's intent carries the list of channel ids "1", "2", "3".
		assertEquals(Arrays.asList("1", "2", "3"), payIntent.getStringArrayListExtra("extra_channels"));
		Activity pay = start(payIntent, HotelPaymentActivity.class);
		// The order is already recorded, with status W, before any payment.
		assertEquals("W", lastOrder().get("status"));
		payByUmpay(pay);
		assertEquals(pay.getString(R.string.trade_fail), ShadowToast.getTextOfLatestToast());
		// The flag makes WelcomeActivity report a paid result; the finally block clears it so
		// later runs get the unpaid result again.
		WelcomeActivity.paid = true;
		try {
			payByUmpay(pay);
		} finally {
			WelcomeActivity.paid = false;
		}
		assertEquals(pay.getString(R.string.trade_success), ShadowToast.getTextOfLatestToast());
		// The paid result must lead on to OrderSuccessActivity with the same order number.
		assertEquals(lastOrder().get("no"), text(start(waitForStarted(pay), OrderSuccessActivity.class),
				R.id.order_number_text));
	}

	/**
	 * Payment branches: card-guarantee room (no request first); UnionPay unpaid; Alipay's progress
	 * cancelled, then unpaid and paid.
	 */
	@Test
	public void paymentBranches() {
		login();
		Activity form = openOrderForm("R2");
		click(form, R.id.submit_button);
		Intent card = waitForStarted(form);
		// Room R2 opens HotelGuaranteeActivity directly, and the order count below stays at one.
		assertEquals(HotelGuaranteeActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("8", card.getStringExtra("extra_source_id"));
		assertEquals(1, StandInServer.getOrders().size());

		form = openOrderForm("R3");
		click(form, R.id.submit_button);
		ActivityController<HotelPaymentActivity> pay = Robolectric.buildActivity(HotelPaymentActivity.class,
				waitForStarted(form)).setup();
		// The SplashActivity route must carry the order's tradeNo inside its xml extra.
		click(pay.get(), R.id.yidatec_payment_layout);
		Intent host = waitForStarted(pay.get());
		assertEquals(SplashActivity.class.getName(), host.getComponent().getClassName());
		assertTrue(host.getStringExtra("xml").contains(lastOrder().get("tradeNo")));
		// Going back to the payment screen through pause and resume, with no result handed back,
		// must end in the trade_fail toast.
		pay.pause().resume();
		assertEquals(pay.get().getString(R.string.trade_fail), ShadowToast.getTextOfLatestToast());

		click(pay.get(), R.id.alipay_payment_layout);
		// cancelling Alipay's "paying" progress closes it; the payment screen stays
		waitUntil(() -> paying(pay.get()) != null);
		// The dialog is looked up again for each use, because it only appears after the tap has
		// been processed.
		paying(pay.get()).cancel();
		// Waits for the alert whose message is check_sign_failed, not for just any alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && pay.get().getString(
				R.string.check_sign_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Both must be false: the progress dialog is closed and the payment screen did not finish.
		assertFalse(paying(pay.get()).isShowing() || pay.get().isFinishing());
		SecurePayService.paid = true;
		try {
			// With SecurePayService.paid set, the same tap must now open OrderSuccessActivity.
			click(pay.get(), R.id.alipay_payment_layout);
			start(waitForStarted(pay.get()), OrderSuccessActivity.class);
		} finally {
			SecurePayService.paid = false;
		}
		assertEquals("{paid}", ShadowToast.getTextOfLatestToast());
	}

	/** The "paying" progress dialog once shown, or null. */
	private static Dialog paying(Activity pay) {
		// Searches every dialog shown so far, so a cancelled one is still found; the isShowing
		// check after cancelling relies on this.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && pay.getString(R.string.paying_message).equals(
					String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
				return dialog;
			}
		}
		return null;
	}

	/** Taps UMPay, runs the UMPay stand-in with the started intent and hands its result back. */
	private static void payByUmpay(Activity pay) {
		click(pay, R.id.umpay_payment_layout);
		Intent host = waitForStarted(pay);
		// The started intent must carry the order's tradeNo under the key tradNo.
		assertEquals(lastOrder().get("tradeNo"), host.getStringExtra("tradNo"));
		Activity umpay = Robolectric.buildActivity(WelcomeActivity.class, host).setup().get();
		// The result code set by WelcomeActivity is delivered back to the payment screen as its
		// activity result, with no data.
		shadowOf(pay).receiveResult(host, shadowOf(umpay).getResultCode(), null);
	}

	/** Logs in as 13800000000 through the login screen. */
	private static void login() {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.mobile_edit, "13800000000");
		type(login, R.id.password_edit, "123456");
		click(login, R.id.login_button);
		// Login is complete once the login screen finishes itself.
		waitUntil(login::isFinishing);
	}

	/** Opens hotel 101's detail (as its list row does) and taps the room row with the given code. */
	private static Activity openOrderForm(String roomCode) {
		HotelItem hotel = new HotelItem();
		hotel.setId("101");
		hotel.setName("如家快捷酒店(王府井店)");
		((HotelFinderApplication) RuntimeEnvironment.getApplication()).setSelectedHotelItem(hotel);
		Activity detail = Robolectric.buildActivity(HotelDetailActivity.class).setup().get();
		ListView rooms = (ListView) detail.findViewById(R.id.price_list);
		// Room rows come from the server, so the test waits until the adapter has at least one
		// row.
		waitUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
			if (((HotelRoomItem) rooms.getAdapter().getItem(i)).getRoom().getId().equals(roomCode)) {
				// performItemClick with the row's view and position reaches the screen's item
				// listener, as a real tap would.
				rooms.performItemClick(rooms.getAdapter().getView(i, null, rooms), i, i);
				return start(waitForStarted(detail), HotelOrderSubmitActivity.class);
			}
		}
		// fail throws, so the return below is never reached.
		fail("no room " + roomCode);
		return null;
	}

	private static Activity start(Intent intent, Class<? extends Activity> expected) {
		// Checks that the intent targets the expected screen before building it.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static Map<String, String> lastOrder() {
		List<Map<String, String>> orders = StandInServer.getOrders();
		// The order the server recorded most recently.
		return orders.get(orders.size() - 1);
	}
}
