/*
 * Shows one hotel order passed in through the launching intent and lets the user cancel it, pay
 * it, call to guarantee it, call the order source's customer service, or open the hotel's details.
 * Cancel and payment-channel requests go through lazily created simple services. Each request's
 * task id is stored so onDataParse can pick the matching XML parser and adapter, and
 * onHttpDownLoadDone can route the outcome. A successful cancel closes the screen. A channel list
 * opens the payment screen for a result, and an OK result marks the order paid and re-checks the
 * three action buttons.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalvetix.common.util.CommonTools;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelOrderStatus;
import cn.jalvetix.hotelfinder.model.HotelSourceType;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.item.OrderItem;
import cn.jalvetix.hotelfinder.model.item.PaymentChannel;
import cn.jalvetix.hotelfinder.model.param.HFGetPaymentChannelParam;
import cn.jalvetix.hotelfinder.model.param.HFOrderCancelParam;
import cn.jalvetix.hotelfinder.model.parser.HotelOrderCancelParser;
import cn.jalvetix.hotelfinder.model.parser.PaymentChannelParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderCancelAdatper;
import cn.jalvetix.hotelfinder.model.parser.adapter.PaymentChannelAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class OrderDetailActivity extends BaseActivity implements
		NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {
	private static final String CLIENT_DATE_PATTERN = "yyyy/MM/dd";
	private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Request code for the payment screen, matched in onActivityResult to know the result is a
	 * completed payment.
	 */
	private static final int REQUEST_PAYMENT = 1;
	private static final String TAG = OrderDetailActivity.class.getSimpleName();
	/**
	 * Payment code that, together with TOPAY status and one specific channel code, selects the
	 * phone-guarantee button over the payment button.
	 */
	private static final String GUANRANTEE_PAYMENT_CODE = "1";
	private HotelOrderCancelAdatper mOrderCancelAdapter;
	private BasicSimpleService mCancelOrderService;
	private PaymentChannelAdapter mPaymentChannelAdapter;
	private BasicSimpleService mGetPaymentChannelsService;
	private NormalOrderItem mOrderItem;
	/**
	 * Resolved from the order's source id; null when there is none or no HotelSourceType matches.
	 * Read by the service-phone menu item and by DisplayFormat.formatRoomNumber.
	 */
	private HotelSourceType mCustomerService;
	private HotelFinderApplication mApplication;
	/**
	 * Task ids stay -1 until a request is sent; callbacks compare their id against both fields to
	 * tell a cancel response from a payment-channel response.
	 */
	private int mOrderCancelTaskId = -1;
	private int mGetPaymentChannelTaskId = -1;
	private boolean flag = false;
	private ProgressDialog mProgress = null;
	private String mSourceId;
	private MenuItem mPhoneMenuItem;
	private Button mCancelButton;
	private Button mPaymentButton;
	private Button mGuanranteeButton;
	private ImageButton mRefundHelpButton;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The service-phone item asks for confirmation, showing the source's name and phone,
		// before starting a direct ACTION_CALL. A tap does nothing when mCustomerService is null.
		MenuItem servicePhoneMenuItem = menu.add(
				getString(R.string.hotel_service_phone_title)).setIcon(
				R.drawable.phone_call_normal);
		servicePhoneMenuItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		servicePhoneMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (mCustomerService != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									OrderDetailActivity.this);
							builder.setTitle(R.string.customer_service_dialog_title);
							builder.setMessage(getString(
									R.string.require_customer_service_message,
									mCustomerService
											.getName(OrderDetailActivity.this),
									mCustomerService
											.getPhone(OrderDetailActivity.this)));
							builder.setPositiveButton(R.string.ensure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ mCustomerService
																			.getPhone(OrderDetailActivity.this)));
											startActivity(i);
										}
									}).setNegativeButton(R.string.cancel, null)
									.show();
						}
						return true;
					}
				});
		// The phone item is hidden when the order has no source id or the id maps to no
		// HotelSourceType, so the click handler's null check is only a guard.
		if (StringUtils.isTextEmpty(mSourceId)) {
			servicePhoneMenuItem.setVisible(false);
		} else {
			mCustomerService = HotelSourceType.getBySouceId(mSourceId);
			if (mCustomerService == null) {
				servicePhoneMenuItem.setVisible(false);
			} else {
				servicePhoneMenuItem.setVisible(true);
			}
		}
		
		// Kept so onCreate can change this item's visibility if the menu already exists.
		mPhoneMenuItem = servicePhoneMenuItem;

		MenuItem hotelDetailMenuItem = menu.add("酒店详情").setIcon(
				R.drawable.hotel_detail_tag_normal);
		hotelDetailMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		hotelDetailMenuItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The hotel screen receives its hotel through the application's
						// selected-hotel state rather than intent extras, so the item is filled
						// from the order's fields and stored before the activity starts.
						HotelItem hotelItem = new HotelItem();
						hotelItem.setId(mOrderItem.getHotelId());
						hotelItem.setName(mOrderItem.getHotelName());
						hotelItem.setCityId(mOrderItem.getHotelLocationId());
						hotelItem
								.setCityName(mOrderItem.getHotelLocationName());
						hotelItem.setType(mOrderItem.getHotelType());
						mApplication.setSelectedHotelItem(hotelItem);
						Intent intent = new Intent(OrderDetailActivity.this,
								HotelDetailActivity.class);
						startActivity(intent);
						return true;
					}
				});
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only a successful return from the payment screen counts. The order is marked PAID
		// locally, which is not PROCESSING, CONFIRM or TOPAY, so the checks below hide all three
		// action buttons.
		if(requestCode == REQUEST_PAYMENT && resultCode == RESULT_OK){
			mOrderItem.setStatus(HotelOrderStatus.PAID.getAbbriviation());
			((TextView)findViewById(R.id.order_status_text)).setText(HotelOrderStatus.PAID.getDescription(this));
			
			checkVisibilityOfCancelButton(mOrderItem);
			checkVisibilityOfGuanranteeButton(mOrderItem);
			checkVisibilityOfPaymentButton(mOrderItem);
		}
	}
	/**
	 * 初始化，与activity生命周期相关，调用只执行一次
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		mApplication = (HotelFinderApplication) this.getApplication();
		// Requires a NormalOrderItem in the "hotel_order_item" extra; without it, the getSourceId
		// call below fails.
		mOrderItem = (NormalOrderItem) this.getIntent().getSerializableExtra(
				"hotel_order_item");
		mSourceId = mOrderItem.getSourceId();
		if (StringUtils.isTextEmpty(mSourceId)) {
            // mPhoneMenuItem is only assigned in onCreateOptionsMenu, so these guards skip the
            // call while the menu is not built yet. mCustomerService is still resolved here so
            // initView's room formatting can use it.
            if(mPhoneMenuItem != null) mPhoneMenuItem.setVisible(false);
		} else {
			mCustomerService = HotelSourceType.getBySouceId(mSourceId);
			if (mCustomerService == null) {
                if(mPhoneMenuItem != null) mPhoneMenuItem.setVisible(false);
			} else {
                if(mPhoneMenuItem != null) mPhoneMenuItem.setVisible(true);
			}
		}

		this.initView(mOrderItem);
	}

	private void initView(final NormalOrderItem orderItem) {
		StringBuilder orderNoBuilder = new StringBuilder(orderItem.getOrderNum());
		DisplayFormat displayFormat = new DisplayFormat();

		((TextView) findViewById(R.id.order_number_text)).setText(orderNoBuilder.toString());
		HotelOrderStatus orderStatus = HotelOrderStatus.getByAbbriviation(orderItem.getStatus());
		if (orderStatus != null) {
			((TextView) findViewById(R.id.order_status_text))
					.setText(orderStatus.getDescription(this));
		}

		((TextView) findViewById(R.id.total_price_text)).setText(displayFormat.formatPriceDesc(
				StringUtils.getTrimedText(orderItem.getPrice())));
		((TextView) findViewById(R.id.customer_name_text)).setText(orderItem.getGuestName());
		((TextView) findViewById(R.id.customer_phone_text)).setText(orderItem.getGuestMobile());

		// The mail row and its divider start out as laid out and are only made visible when the
		// order carries a mail address.
		if (!StringUtils.isTextEmpty(orderItem.getMail())){
			findViewById(R.id.customer_name_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.customer_mail_layout).setVisibility(View.VISIBLE);
			TextView mailText = (TextView)findViewById(R.id.customer_mail_text);
			mailText.setText(orderItem.getMail());
		}
			
		((TextView)findViewById(R.id.customer_mail_text)).setText(orderItem.getMail());

		// Room, stay dates, night count, rate name and refund amount are shown only for normal
		// orders.
		if (orderItem.isNormalOrder()) {
			NormalOrderItem.OrderRoom orderRoom = orderItem.getOrderRoom();

			if (orderRoom != null) {
				((TextView) findViewById(R.id.room_type_text)).setText(orderRoom.getName());
			}

			Date checkInDate = convertFromStringToDate(orderItem.getCheckIn());
			Date checkOutDate = convertFromStringToDate(orderItem.getCheckOut());
			// Falls back to "0" nights when either date is missing or does not parse in the server
			// pattern.
			String dayNumText = "0";
			if (checkInDate != null && checkOutDate != null) {
				int dayNum = calculateDayDifference(checkInDate, checkOutDate);
				dayNumText = Integer.toString(dayNum);
			}
			dayNumText = displayFormat.formatDayNumber(dayNumText);

			String roomNumText = displayFormat.formatRoomNumber(orderItem.getRoomCount());

			((TextView) findViewById(R.id.room_num_text)).setText(new StringBuilder(roomNumText)
					.toString());
			((TextView) findViewById(R.id.live_day_count)).setText(new StringBuilder(dayNumText)
					.toString());
			((TextView) findViewById(R.id.live_date_text)).setText(displayFormat.formatLiveDate(
							orderItem.getCheckIn(), orderItem.getCheckOut()));

			NormalOrderItem.OrderRate orderRate = orderItem.getOrderRate();
			if (orderRate != null) {
				((TextView) findViewById(R.id.pay_method_text)).setText(orderRate.getName());
			}
			((TextView) findViewById(R.id.refund_cash_text)).setText(
					displayFormat.formatPriceDesc(
							StringUtils.getTrimedText(orderItem.getRefund())));
		}

		// Both the help button and the refund-cash title open the same FAQ page: the button
		// through RefundActivity with an analytics event, the title through an external
		// ACTION_VIEW.
		findViewById(R.id.refund_help_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(OrderDetailActivity.this, "Order-detail", "sel-refund-detail");

				RefundActivity.launchRefundHelp(OrderDetailActivity.this, 
						"http://faq.example/help/faq.html");
			}
		});

		findViewById(R.id.refund_cash_title).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Uri uri = Uri.parse("http://faq.example/help/faq.html");
				
				Intent refundIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(refundIntent);
			}
		});

		mCancelButton = (Button) findViewById(R.id.order_handle_button);
		mPaymentButton = (Button) findViewById(R.id.order_pay_continue_button);
		mGuanranteeButton = (Button)findViewById(R.id.order_phone_guanrantee_button);

		// Buttons must be looked up before these checks, which set their visibility from the order
		// status.
		checkVisibilityOfCancelButton(orderItem);
		checkVisibilityOfGuanranteeButton(orderItem);
		checkVisibilityOfPaymentButton(orderItem);

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.cancelOrder(orderItem);
			}
		});

		mPaymentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				OrderDetailActivity.this.continuePayment(orderItem);
			}
		});
		
		mGuanranteeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dials the order's prepay phone, falling back to a fixed number when the order
				// gives none.
				String tel = mOrderItem.getArguments().getPrepayTel();
				if(StringUtils.isTextEmpty(tel)){
					tel = "4000000000";
				}
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+tel));
				startActivity(i);
			}		
		});
	}

	/**
	 * Cancel is offered only for PROCESSING, CONFIRM and TOPAY orders. An unknown status
	 * abbreviation maps to null, which hides the button.
	 */
	private boolean checkVisibilityOfCancelButton(OrderItem orderItem) {
		boolean isVisible = false;
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem
				.getStatus());
		if (status == HotelOrderStatus.PROCESSING
				|| status == HotelOrderStatus.CONFIRM
				|| status == HotelOrderStatus.TOPAY) {
			mCancelButton.setVisibility(View.VISIBLE);
			isVisible = true;
		} else {
			mCancelButton.setVisibility(View.GONE);
			isVisible = false;
		}

		return isVisible;
	}
	
	/**
	 * Visible only when all three hold: status TOPAY, payment code GUANRANTEE_PAYMENT_CODE, and
	 * channel code "102". The first failing test hides the button and returns false.
	 */
	private boolean checkVisibilityOfGuanranteeButton(NormalOrderItem orderItem) {
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem
				.getStatus());
		boolean isVisible = true;
		
		if(status != HotelOrderStatus.TOPAY){
			isVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
		} else if (!GUANRANTEE_PAYMENT_CODE.equals(orderItem.getPaymentCode())) {
			isVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
		} else if (!"102".equals(orderItem.getPaymentChanelCode())) {
			isVisible = false;
			mGuanranteeButton.setVisibility(View.GONE);
		} else {
			mGuanranteeButton.setVisibility(View.VISIBLE);
		}

		return isVisible;
	}
	
	/**
	 * Payment and guarantee buttons never show together. A TOPAY order shows the payment button
	 * only when the guarantee check fails. Note that the call below also sets the guarantee
	 * button's visibility as a side effect.
	 */
	private boolean checkVisibilityOfPaymentButton(NormalOrderItem orderItem) {
		boolean isVisible =false;
		HotelOrderStatus status = HotelOrderStatus.getByAbbriviation(orderItem
				.getStatus());
		
		if(status != HotelOrderStatus.TOPAY){
			isVisible = false;
			mPaymentButton.setVisibility(View.GONE);
		} else {
			isVisible = checkVisibilityOfGuanranteeButton(orderItem) ? false : true;
			if(isVisible){
				mPaymentButton.setVisibility(View.VISIBLE);
			} else {
				mPaymentButton.setVisibility(View.GONE);
			}
		}

		return isVisible;
	}
	
	/**
	 * Shows the loading dialog, then requests the channel list. The parsed reply arrives through
	 * onDataParse and is handled in onHttpDownLoadDone via mGetPaymentChannelTaskId.
	 */
	protected void continuePayment(NormalOrderItem orderItem) {
		showLoadingDialog(getString(R.string.get_payment_channels_tip), true);
		if(mGetPaymentChannelsService == null){
			mGetPaymentChannelsService = (BasicSimpleService)ServiceFactory
			.instance().createService(IService.SIMPLE);
		}
		
		HFGetPaymentChannelParam param = new HFGetPaymentChannelParam();
		param.setURL("http://api.example");
		mGetPaymentChannelTaskId = mGetPaymentChannelsService.getDataFromService(
				param, this, this);
	}

	/**
	 * Sends uid, order number, source id and hotel id. The task id stored here lets the callbacks
	 * route the reply to the cancel handling.
	 */
	private void cancelOrder(OrderItem orderItem) {
		showLoadingDialog(null, true);

		if (mCancelOrderService == null) {
			mCancelOrderService = (BasicSimpleService) ServiceFactory.instance().createService(
					IService.SIMPLE);
		}

		HFOrderCancelParam orderParams = new HFOrderCancelParam(getUid(), orderItem
				.getOrderNum(), orderItem.getSourceId(), orderItem.getHotelId());
		mOrderCancelTaskId = mCancelOrderService.getDataFromService(orderParams, this, this);
	}

	protected String getUid() {
		return mApplication.getUid();
	}
	
	/**
	 * Returns null on empty text or a ParseException, so callers must check both dates before
	 * computing a night count.
	 */
	private Date convertFromStringToDate(String dateDesc) {
		if (StringUtils.isTextEmpty(dateDesc)) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(SERVER_DATE_PATTERN);
		Date result = null;
		try {
			result = formatter.parse(dateDesc);
		} catch (ParseException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Whole days, rounded, so the 23 or 25 hours between two midnights across a daylight-saving
	 * change count as one day.
	 */
	private int calculateDayDifference(Date earlyDay, Date lateDay) {
		// Integer divisions truncate to whole hours before rounding. For example, 47 h 59 min
		// gives 47 h, and 47 / 24.0 ≈ 1.96 rounds to 2. A check-out before check-in gives a
		// negative count.
		long second = (lateDay.getTime() - earlyDay.getTime()) / 1000;
		long minute = second / 60;
		long hour = minute / 60;
		long day = Math.round(hour / 24.0);
		return (int) day;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		Log.d(TAG, "onHttpDownLoadDone() -- start");
		Log.d(TAG, "onHttpDownLoadDone() -- result is " + result);

		// Cancel reply: success closes this screen. A failure shows the server's error description
		// when the adapter has one, otherwise a generic failure message.
		if (mOrderCancelTaskId == taskId) {
			boolean isError = true;
			this.endLoadingDialog();
			isError = isError(result, mOrderCancelAdapter);
			if (isError) {
				if (mOrderCancelAdapter == null
						|| StringUtils.isTextEmpty(mOrderCancelAdapter
								.getErrorDescription())) {
					CommonTools.showNoticeDialog(
							this,
							getString(R.string.notice_information_title),
							getString(R.string.cancel_order_failed_message));
				} else {
					CommonTools.showNoticeDialog(
							this,
							getString(R.string.notice_information_title),
							mOrderCancelAdapter
									.getErrorDescription());
				}
			} else {
				finish();
			}

		} else if (mGetPaymentChannelTaskId == taskId) {
			// The loading dialog is dismissed on both paths. The payment screen is only opened
			// once the reply parsed and its code is "0".
			boolean isError = handleGetPaymentChannelError(result);
			if(isError){
				this.endLoadingDialog();
				return;
			}
			
			this.endLoadingDialog();
			getPaymentChannelSuccess();
		}
	}

	private void getPaymentChannelSuccess() {
        // Only the channel ids are forwarded, as an ArrayList so the list can go in a serializable
        // extra. The order travels with them, and the result comes back to onActivityResult under
        // REQUEST_PAYMENT.
        List<PaymentChannel> paymentChannels = mPaymentChannelAdapter.getList();
        
        ArrayList<String> channels = new ArrayList<String>();
        for(PaymentChannel paymentChannel : paymentChannels){
        	channels.add(paymentChannel.getId());
        }
        
		Intent intent = new Intent(OrderDetailActivity.this, HotelPaymentActivity.class);
		intent.putExtra("extra_channels", channels);
		intent.putExtra("extra_order_item", mOrderItem);
		intent.putExtra("is_from_order_detail", true);
		startActivityForResult(intent, REQUEST_PAYMENT);
	}
	
	/**
	 * Two failure cases each show a dialog and return true. A result other than "Success" means
	 * the XML did not parse. Otherwise, a response code other than "0" shows the server's error
	 * description.
	 */
	private boolean handleGetPaymentChannelError(String result) {
		boolean isError = false;
		
		if(!"Success".equals(result)){
			CommonTools.showNoticeDialog(OrderDetailActivity.this, getString(R.string.notice_error_title2),
			        getString(R.string.get_payment_channels_error_message));
			isError = true;
		} else if (!"0".equals(mPaymentChannelAdapter.getCode())) {
			CommonTools.showNoticeDialog(OrderDetailActivity.this, getString(R.string.notice_error_title2),
					mPaymentChannelAdapter.getErrorDescription());
			isError = true;
		}

		return isError;
	}
	
	@Override
	public String onDataParse(int id, String respondText) {
		Log.d(TAG, "onDataParse() -- start");

		String result = null;
		if (mOrderCancelTaskId == id) {
			mOrderCancelAdapter = new HotelOrderCancelAdatper();
			try {
				Xml.parse(respondText, (new HotelOrderCancelParser(
						mOrderCancelAdapter)));
				result = "Success";
			} catch (SAXException e) {
				this.endLoadingDialog();
				e.printStackTrace();
			}
		} else if (mGetPaymentChannelTaskId == id){
			mPaymentChannelAdapter = new PaymentChannelAdapter();
			try {
				Xml.parse(respondText, (new PaymentChannelParser(
						mPaymentChannelAdapter)));
				result = "Success";
			} catch (SAXException e) {
				this.endLoadingDialog();
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * An order cancel counts as successful only when parsing succeeded, an adapter exists, and its
	 * code is exactly "0". Any other code is logged together with its description.
	 */
	private boolean isError(String result,
			HotelOrderCancelAdatper orderCancelAdapter) {
		boolean isError = false;
		if (!"Success".equals(result)) {
			isError = true;
		} else {
			if (orderCancelAdapter == null) {
				isError = true;
			} else if ("0".equals(orderCancelAdapter.getCode())) {
				isError = false;
			} else {
				isError = true;
				Log.d(TAG, "isError()--code is "
						+ orderCancelAdapter.getCode());
				Log.d(TAG,
						"isError() -- message is "
								+ orderCancelAdapter.getErrorDescription());
			}
		}

		return isError;
	}

	/**
	 * Dismisses and clears mProgress, so a second call does nothing; any exception from dismissing
	 * is printed and swallowed.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to the analytics helper so page time is recorded for this
		// screen.
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	/**
	 * Inner class so the formatters can use the activity's resources and mCustomerService.
	 */
	private class DisplayFormat {
		private String formatRoomNumber(String roomNo) {
			// For the QINGMANGGUO source the count is worded with the people-count string instead
			// of the room-count string.
			if (mCustomerService == HotelSourceType.QINGMANGGUO) {
				return getResources().getString(R.string.hotel_people_no_desc,
						roomNo);
			}
			return getResources().getString(R.string.hotel_room_no_desc, roomNo);
		}

		private String formatDayNumber(String dayNo) {
			return getResources().getString(R.string.hotel_day_no_desc, dayNo);
		}

		/**
		 * Empty text, unparsable text and zero all produce the price string with 0. Otherwise the
		 * value is truncated to an int, so "128.9" shows as 128 and "-5.5" as -5.
		 */
		private String formatPriceDesc(String avgCost) {
			if (StringUtils.isTextEmpty(avgCost)) {
				return getString(R.string.hotel_price, 0);
			}

			double price = 0.0;
			try {
				price = Double.parseDouble(avgCost);
			} catch (NumberFormatException e) {
				return getString(R.string.hotel_price, 0);
			}

			if (price == 0) {
				return getString(R.string.hotel_price, 0);
			} else {
				int priceInt = (int) price;
				String s = Integer.toString(priceInt);
				return getResources().getString(R.string.hotel_price, s);
			}
		}

		/**
		 * Returns null when both dates are empty. With both present it joins them as "in - out";
		 * with only one present it shows that date alone. Each date is reformatted from the
		 * server's dash pattern to the client's slash pattern.
		 */
		private String formatLiveDate(String checkInDate, String checkOutDate) {
			StringBuilder liveDateText = new StringBuilder();
			if (StringUtils.isTextEmpty(checkInDate) && StringUtils.isTextEmpty(checkOutDate)) {
				return null;
			}

			if (!StringUtils.isTextEmpty(checkInDate)) {
				liveDateText.append(StringUtils.convertDate(checkInDate, SERVER_DATE_PATTERN,
						CLIENT_DATE_PATTERN));
				if (!StringUtils.isTextEmpty(checkOutDate)) {
					liveDateText.append(" ").append("-")
							.append(" ")
							.append(StringUtils.convertDate(checkOutDate,
									SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN));
				}
			} else {
				liveDateText.append(StringUtils.convertDate(checkOutDate,
						SERVER_DATE_PATTERN, CLIENT_DATE_PATTERN));
			}
			return liveDateText.toString();
		}
	}
}
