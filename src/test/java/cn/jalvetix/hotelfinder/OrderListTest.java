/*
 * Exercises the order screens against StandInServer. book and post create orders through the same
 * HTTP protocol the app speaks, then login, openOrderList and openRow walk the real screens in
 * user order. Rows are read back through the list adapter (orderNumbers), and server-side effects
 * such as hiding or cancelling are checked through order(). Booking dates are computed from today,
 * so the current/history split holds on any run date. freshServer restarts the server before each
 * test so no test sees another's orders.
 */
package cn.jalvetix.hotelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jalvetix.hotelfinder.activity.HotelMainActivity;
import cn.jalvetix.hotelfinder.activity.HotelOrderListActivity;
import cn.jalvetix.hotelfinder.activity.HotelPaymentActivity;
import cn.jalvetix.hotelfinder.activity.OrderDetailActivity;
import cn.jalvetix.hotelfinder.activity.UserLoginActivity;
import cn.jalvetix.hotelfinder.model.item.OrderItem;
import com.umpay.creditcard.android.WelcomeActivity;
import standin.server.StandInServer;

/** J20, J21 and continue-payment of J19: the order list, its split and order, delete, detail, cancel, call. */
public class OrderListTest extends AppTest {

	@Before
	public void freshServer() throws Exception {
		// Stopping before starting discards every order booked by the previous test.
		StandInServer.stop();
		StandInServer.start(); // holds one order of uid 1001: HF9000, checked out ("A") 8 days ago
	}

	/**
	 * J20: main order_tag lists the current order, a divider and the history order (the boutique order
	 * that follows them in the reply is not listed); long-press deletes, down to the no-record layout.
	 */
	@Test
	public void orderListAndDelete() throws Exception {
		// Check-in in two days for one night, so this order is current; HF9000 has already checked
		// out and is history.
		String soon = book("R1", 2, 1);
		login();
		ListView rows = openOrderList();
		// null marks the divider between current and history rows.
		assertEquals(Arrays.asList(soon, null, "HF9000"), orderNumbers(rows));
		assertTrue(ShadowToast.showedToast("长按订单项可删除该订单"));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("如家快捷酒店(王府井店)", text(row, R.id.hotel_name_text));
		assertEquals(rows.getContext().getString(R.string.hotel_order_status_confirm), text(row, R.id.order_status_text));
		longPress(rows, 1); // the divider row: nothing to delete
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longPress(rows, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deleted order stays on the server flagged hidden, and its place becomes a null
		// no-record row ahead of the divider.
		waitUntil(() -> Arrays.asList(null, null, "HF9000").equals(orderNumbers(rows)));
		assertEquals("Y", order(soon).get("hidden"));
		View none = rows.getAdapter().getView(0, null, rows);
		// Passing the no-record view as convertView checks that the adapter still builds a divider
		// rather than reusing a view of the wrong kind.
		assertEquals(R.id.order_list_item_history_divider_root, rows.getAdapter().getView(1, none, rows).getId());
		longPress(rows, 2); // the reply then holds the boutique order alone
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View noRecord = ((Activity) rows.getContext()).findViewById(R.id.order_no_record_layout);
		// After the last order goes, the screen shows its no-record layout; the error toast must
		// not appear, so an empty reply is not treated as a failure.
		waitUntil(() -> noRecord.getVisibility() == View.VISIBLE);
		assertFalse(ShadowToast.showedToast(rows.getContext().getString(R.string.get_order_list_error_info)));
	}

	/** Split by check-out (today stays current) and order: status W first, later check-in first, then weight. */
	@Test
	public void currentHistorySplitAndOrder() throws Exception {
		// Worked dates, with today as day 0: w checks in on day 1, c on day 10, a and x on day 3.
		String a = book("R1", 3, 1), w = book("R3", 1, 1), c = book("R1", 10, 1), x = book("R1", 3, 2);
		// today checked in on day -1 and leaves on day 0, so it stays current; past left on day -3
		// and HF9000 on day -8, so both are history.
		String today = book("R1", -1, 1), past = book("R1", -5, 2);
		// x shares a's check-in but is cancelled, and the expected list puts it after a.
		post("type=order_cancel&uid=1001&order_no=" + x); // same check-in as a, cancelled
		login();
		// Current rows come first: w for its status W, then c, a and x, today by later check-in.
		// After the divider comes past, checked out more recently, then HF9000.
		assertEquals(Arrays.asList(w, c, a, x, today, null, past, "HF9000"), orderNumbers(openOrderList()));
	}

	/** J21: detail fields and buttons by status; cancel closes; a stale cancel is refused; service call. */
	@Test
	public void orderDetailCancelAndCall() throws Exception {
		String w = book("R3", 1, 1), n = book("R1", 2, 1);
		login();
		ListView rows = openOrderList();
		// Rows here are w, n, the divider, then HF9000, so positions 0, 1 and 3 open the three
		// kinds of detail.
		Activity toPay = openRow(rows, 0);
		assertEquals(w, text(toPay, R.id.order_number_text));
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), buttons(toPay));
		Activity history = openRow(rows, 3);
		assertEquals(toPay.getString(R.string.hotel_order_status_checkout), text(history, R.id.order_status_text));
		assertEquals(Arrays.asList(View.GONE, View.GONE), buttons(history));
		Activity detail = openRow(rows, 1);
		// A second screen on the same order, kept open to try a cancel after the first screen has
		// already cancelled.
		Activity stale = openRow(rows, 1);
		assertEquals(Arrays.asList(n, detail.getString(R.string.hotel_order_status_confirm), "¥199", "张三", "13800000000",
				"标准间", "1晚"), Arrays.asList(text(detail, R.id.order_number_text), text(detail, R.id.order_status_text),
				text(detail, R.id.total_price_text), text(detail, R.id.customer_name_text),
				text(detail, R.id.customer_phone_text), text(detail, R.id.room_type_text), text(detail, R.id.live_day_count)));
		// An order in the confirm status offers cancel but not continue-payment.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE), buttons(detail));

		RoboMenu menu = new RoboMenu(detail);
		// The options menu is filled into a RoboMenu through onCreatePanelMenu so its first item
		// can be clicked directly.
		detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.getItem(0)).click();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the dialog click before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = waitForStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + detail.getString(R.string.common_source_jingjiang_phone), call.getDataString());

		detail.findViewById(R.id.order_handle_button).performClick();
		// A successful cancel closes the detail and the server records status C.
		waitUntil(detail::isFinishing);
		assertEquals("C", order(n).get("status"));
		stale.findViewById(R.id.order_handle_button).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该订单不能取消".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(!stale.isFinishing());
	}

	/** J19 from the detail: "continue payment" lists the channels, pays (switch set) and marks the order paid. */
	@Test
	public void continuePaymentFromDetail() throws Exception {
		// As in orderDetailCancelAndCall, an R3 booking is row 0 with continue-payment shown.
		book("R3", 1, 1);
		login();
		Activity detail = openRow(openOrderList(), 0);
		detail.findViewById(R.id.order_pay_continue_button).performClick();
		Intent payIntent = waitForStarted(detail);
		assertEquals(HotelPaymentActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals(Arrays.asList("1", "2", "3"), payIntent.getStringArrayListExtra("extra_channels"));
		Activity pay = Robolectric.buildActivity(HotelPaymentActivity.class, payIntent).setup().get();
		// WelcomeActivity.paid is static, so it is set only around the payment and reset in
		// finally so no other test sees a paid result.
		WelcomeActivity.paid = true;
		try {
			pay.findViewById(R.id.umpay_payment_layout).performClick();
			Intent host = waitForStarted(pay);
			Activity umpay = Robolectric.buildActivity(WelcomeActivity.class, host).setup().get();
			// Robolectric delivers no activity results by itself, so WelcomeActivity's result is
			// handed to the payment screen here, and the payment screen's result to the detail
			// below.
			shadowOf(pay).receiveResult(host, shadowOf(umpay).getResultCode(), null);
		} finally {
			WelcomeActivity.paid = false;
		}
		assertTrue(pay.isFinishing());
		shadowOf(detail).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
		assertEquals(detail.getString(R.string.hotel_order_status_paid), text(detail, R.id.order_status_text));
		// Once the order is paid, neither cancel nor continue-payment is offered.
		assertEquals(Arrays.asList(View.GONE, View.GONE), buttons(detail));
	}

	/** Visibility of the cancel and continue-payment buttons. */
	private static List<Integer> buttons(Activity detail) {
		return Arrays.asList(detail.findViewById(R.id.order_handle_button).getVisibility(),
				detail.findViewById(R.id.order_pay_continue_button).getVisibility());
	}

	/** Logs in as 13800000000 (uid 1001) through the login screen. */
	private static void login() {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.mobile_edit)).setText("13800000000");
		((TextView) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitUntil(login::isFinishing);
	}

	/** Main screen, order_tag, then the list screen until its rows are shown. */
	private static ListView openOrderList() {
		Activity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
		// getNextStartedActivity removes each intent it returns, so this loop drains whatever the
		// main screen started while being set up; otherwise waitForStarted could pick one of those
		// instead of the order list.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the main screen started on its own
		}
		main.findViewById(R.id.order_tag).performClick();
		Intent next = waitForStarted(main);
		assertEquals(HotelOrderListActivity.class.getName(), next.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(HotelOrderListActivity.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.order_list);
		// The adapter is set only once the list reply has been handled, so waiting for it means
		// the rows are ready.
		waitUntil(() -> rows.getAdapter() != null);
		return rows;
	}

	/** Taps a row and starts the detail screen it asks for. */
	private static Activity openRow(ListView rows, int position) {
		// The row view is built from the adapter so the click passes the view the list would show
		// at that position.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
		Intent next = waitForStarted((Activity) rows.getContext());
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
	}

	private static void longPress(ListView rows, int position) {
		// The long-click listener is called directly; it decides from the position whether the row
		// can be deleted, and shows no dialog for the divider.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(position, null, rows),
				position, 0);
	}

	/** Order numbers of the rows; null for the divider and the no-record row. */
	private static List<String> orderNumbers(ListView rows) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			OrderItem o = (OrderItem) rows.getAdapter().getItem(i);
			l.add(o == null ? null : o.getOrderNum());
		}
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Map<String, String> order(String no) {
		for (Map<String, String> o : StandInServer.getOrders()) {
			// Orders are matched on their "no" value; the first match is returned, or null when no
			// order has that number.
			if (o.get("no").equals(no)) {
				return o;
			}
		}
		return null;
	}

	/** Books one room of hotel 101 for uid 1001 through the server protocol, as another device would. */
	private static String book(String room, int inDays, int nights) throws Exception {
		// inDays may be negative for stays that began in the past; check-out is always check-in
		// plus nights.
		LocalDate in = LocalDate.now().plusDays(inDays);
		String reply = post("type=order_place&uid=1001&hotel_id=101&room_code=" + room + "&rate_code=RT"
				+ room.substring(1) + "&date_checkin=" + in + "&date_checkout=" + in.plusDays(nights)
				+ "&num_room=1&guest_name=" + URLEncoder.encode("张三", "UTF-8")
				+ "&guest_mobile=13800000000&arrival_earliest_time=14:00&arrival_latest_time=18:00");
		// The new order number is read from the no="…" attribute of the reply; a reply without it
		// fails the test with the reply as message.
		Matcher m = Pattern.compile("no=\"(\\w+)\"").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	private static String post(String form) throws Exception {
		// The form goes out as a UTF-8 body; the whole reply is read and decoded as UTF-8, and
		// try-with-resources closes both streams.
		HttpURLConnection c = (HttpURLConnection) new URL("http://apps.hotelfinder.example/hotelfinder/HotelFinder.php")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(buf);
		}
		return buf.toString("UTF-8");
	}
}
