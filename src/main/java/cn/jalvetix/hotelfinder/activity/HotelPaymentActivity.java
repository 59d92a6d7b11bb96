/*
 * Lets the user pick a payment channel for an order, asks the server to create the payment, then
 * hands off to that channel's payment screen and reports the outcome. onCreate reads the intent
 * extras (initData) and then shows only the offered channels (initView). A click stamps the
 * channel code on the order and calls pay(), which sends the create request. onDataParse fills
 * mHotelPaymentCreateAdapter from the reply, and onHttpDownLoadDone checks it before
 * getPaymentInfoDone launches the channel and sets mFlag. Results come back by onActivityResult
 * for code "1", by onResume for code "2" and by mHandler for code "3".
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jalvetix.common.util.CommonTools;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.alipay.BaseHelper;
import cn.jalvetix.hotelfinder.alipay.MobileSecurePayHelper;
import cn.jalvetix.hotelfinder.alipay.MobileSecurePayer;
import cn.jalvetix.hotelfinder.alipay.ResultChecker;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.param.HFCreatePaymentParam;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelPaymentCreateParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelPaymentCreateAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import com.umpay.creditcard.android.WelcomeActivity;
import com.unionpay.upomp.yidatec.controller.UPOMP;
import com.unionpay.upomp.yidatec.transactionmanage.SplashActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

public class HotelPaymentActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.OnDataParseListener,
		NetworkManager.OnHttpDownloadListener {
    /**
     * 银联支付成功，返回 0000 ;
     */
    private final static String TRADE_SUCCESS_CODE = "0000";

	private static final String TAG = HotelPaymentActivity.class
			.getSimpleName();
	private HotelFinderApplication mApplication;

	/**
	 * Stays -1 until pay() stores the service's task id; both network callbacks ignore any id
	 * other than the latest one stored here.
	 */
	private int mCreatePaymentTaskID = -1;

	private HFHttpParam mParams;
	private BasicSimpleService mCreatePaymentService;

	/**
	 * Channel codes offered for this order; initView calls contains on it, so the "extra_channels"
	 * extra must be present.
	 */
	private List<String> mChannels = null;

	/**
	 * NULL means no channel chosen yet, which payValid rejects.
	 */
	private PaymentChannel mPayStyle = PaymentChannel.NULL;
	private HotelPaymentCreateAdapter mHotelPaymentCreateAdapter;
	/**
	 * Set only once payment info has arrived and a channel was launched; onResume and
	 * onActivityResult act only while it is true and clear it, so one result is handled once.
	 */
	private boolean mFlag = false;
	private NormalOrderItem mOrderItem;
	// 开销
	private String mPrepayPrice;
	/**
	 * Chooses how paymentSuccess ends: return RESULT_OK to the caller, or open the success screen.
	 */
	private boolean mIsFromOrderDetail;

	/**
	 * From the order detail, hands RESULT_OK back and finishes; otherwise starts
	 * OrderSuccessActivity with the updated order and leaves this activity running.
	 */
	private void paymentSuccess() {
		if (!mIsFromOrderDetail) {
			Intent intent = new Intent(HotelPaymentActivity.this,
					OrderSuccessActivity.class);
			intent.putExtra("extra_order_item", mOrderItem);
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_payment);
		
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
        UmengUtil.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateLoginState();

        UmengUtil.onResume(this);

		// Only channel "2" is checked here: its screen is started without a result request, so its
		// outcome is read from UPOMP when this activity returns to the foreground.
		if (mFlag && mOrderItem != null) {
			String paymentChanel = mOrderItem.getPaymentChanelCode();
            if (paymentChanel.equals("2")) {
                mFlag = false;
                String result = UPOMP.getPayResult();
                String respCode = "";
                try {
                    respCode = parseXML(new ByteArrayInputStream(result
                            .getBytes()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (respCode.equals(TRADE_SUCCESS_CODE)) {
                    Toast.makeText(this, R.string.trade_success, Toast.LENGTH_SHORT)
                            .show();
                    paymentSuccess();
                } else {
                    Toast.makeText(this, R.string.trade_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            }
		}
	}

	/**
	 * Walks the pull events, keeps the text of the last respCode start tag (case-insensitive) and
	 * stops after the closing upomp tag or at the end of the document; returns "" if no respCode
	 * is found. Example: <upomp><respCode>0000</respCode></upomp> returns "0000".
	 */
	public static String parseXML(InputStream is) throws Exception {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		boolean isFind = false;
		String respCode = "";
		while (type != XmlPullParser.END_DOCUMENT && !isFind) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("respCode")) {
					// nextText leaves the parser on the respCode end tag, so the next() below
					// moves past it.
					respCode = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("upomp")) {
					isFind = true;
				}
				break;
			}
			type = parser.next();
		}
		return respCode;
	}

	private void initView() {

		View yidatecView = findViewById(R.id.yidatec_payment_layout);
		if (mChannels.contains(PaymentChannel.YIDA.getCode())) {
			yidatecView.setOnClickListener(this);
		} else {
			yidatecView.setVisibility(View.GONE);
		}
		View umpayView = findViewById(R.id.umpay_payment_layout);
		if (mChannels.contains(PaymentChannel.UMPAY.getCode())) {
			umpayView.setOnClickListener(this);
		} else {
			umpayView.setVisibility(View.GONE);
		}

		View alipayView = findViewById(R.id.alipay_payment_layout);
		if (mChannels.contains(PaymentChannel.ALIPAY.getCode())) {
			alipayView.setOnClickListener(this);
		} else {
			alipayView.setVisibility(View.GONE);
		}

	}

	private void updateLoginState() {
		if (mApplication.isLogin()) {
		}
	}

	/**
	 * Must run before initView, which reads mChannels; the order extra must carry Arguments, since
	 * its prepay price is read at once.
	 */
	private void initData() {
		mPayStyle = PaymentChannel.NULL;
		mParams = (HFHttpParam) getIntent().getSerializableExtra(
				"extra_param");
		mChannels = getIntent().getStringArrayListExtra("extra_channels");
		mOrderItem = (NormalOrderItem) getIntent().getSerializableExtra(
				"extra_order_item");
		mIsFromOrderDetail = getIntent().getBooleanExtra(
				"is_from_order_detail", false);

		mPrepayPrice = mOrderItem.getArguments().getPrepayPrice();

		mApplication = (HotelFinderApplication) getApplication();
	}

	/**
	 * Order detail supplies the order's own prepay price, a new order the one in its arguments.
	 * The activity is passed as both parse and download listener, and the returned task id is what
	 * both callbacks match against.
	 */
	private void pay() {
		if (payValid()) {
			showLoadingDialog(getString(R.string.payment_tips), true);

			String prepayPrice;
			if (mIsFromOrderDetail) {
				prepayPrice = mOrderItem.getPrepayPrice();
			} else {
				prepayPrice = mOrderItem.getArguments().getPrepayPrice();
			}

			LogUtils.d(TAG, "pay() -- prepayPrice is " + prepayPrice);

			HFCreatePaymentParam paymentParam = new HFCreatePaymentParam(
					mOrderItem.getId(), mPayStyle.getCode(), prepayPrice, null,
					null, null);

			paymentParam.setURL("http://payment.example");// 设置对应的url

			mCreatePaymentService = (BasicSimpleService) ServiceFactory
					.instance().createService(IService.SIMPLE);
			mCreatePaymentTaskID = mCreatePaymentService.getDataFromService(
					paymentParam, this, this);
		} else {
			Toast.makeText(this, R.string.common_hotel_pay_channel_error,
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean payValid() {
		return mPayStyle != PaymentChannel.NULL;
	}

	@Override
	public void onClick(View v) {
		// Back only logs an event here. Each channel option sets mPayStyle and stamps its code on
		// the order before pay(), because getPaymentInfoDone and both result handlers read the
		// code from the order, not from mPayStyle.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_layout:
            UmengUtil.onEvent(this, "PaymentChannel", "Back");
			break;
        case R.id.umpay_payment_layout:
            UmengUtil.onEvent(this, "PaymentChannel", "UmPay");
            mPayStyle = PaymentChannel.UMPAY;
            mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
            pay();
            break;

        case R.id.yidatec_payment_layout:
            UmengUtil.onEvent(this, "PaymentChannel", "UnionPay");
            mPayStyle = PaymentChannel.YIDA;
            mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
            pay();
            break;

        case R.id.alipay_payment_layout:
            UmengUtil.onEvent(this, "PaymentChannel", "Alipay");
            mPayStyle = PaymentChannel.ALIPAY;
            mOrderItem.setPaymentChanelCode(mPayStyle.getCode());
            pay();
            break;
		default:
			break;
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// On error the loading dialog is closed here; on success getPaymentInfoDone closes it.
		if (taskId == mCreatePaymentTaskID) {
			if (!handleSubmitError(result)) {
				getPaymentInfoDone();
			} else {
				endLoadingDialog();
			}
		}
	}

	/**
	 * Two levels of failure: any result other than "Success" (what onDataParse returns once the
	 * reply parses) shows a generic message, and a parsed reply whose code is not "0" shows the
	 * server's own description.
	 */
	private boolean handleSubmitError(String result) {
		boolean isError = false;

		if (!"Success".equals(result)) {
            CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2)
                    , getString(R.string.payment_error_message));
			isError = true;
		} else if (!"0".equals(mHotelPaymentCreateAdapter.getCode())) {
            CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2)
                    , mHotelPaymentCreateAdapter.getErrorDescription());
			isError = true;
		}
		return isError;
	}

	/**
	 * Order matters: the order takes the server's Arguments (token, trade number, xml, channel
	 * content) before the channel is launched, and mFlag is set first so the return path is ready.
	 * Codes "1", "2" and "3" match UMPAY, YIDA and ALIPAY.
	 */
	private void getPaymentInfoDone() {
		// 将支付信息转储至服务器回传的订单数据中
		Arguments arguments = mHotelPaymentCreateAdapter
				.getArguments();
		mOrderItem.setArguments(arguments);
		// 将预付价格添加至arguments中
		arguments.setPrepayPrice(mPrepayPrice);

		LogUtils.d(TAG, "getPaymentInfoDone()--start");

		endLoadingDialog();

		mFlag = true;

		String paymentChannelCode = mOrderItem.getPaymentChanelCode();
		if (mOrderItem != null && "1".equals(paymentChannelCode)) {
			umpay();
		} else if ("2".equals(paymentChannelCode)) {
			yidaPay();
		} else if ("3".equals(paymentChannelCode)) {
			aliPay();
		}
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		LogUtils.d(TAG, "onDataParse() -- result is " + result);
		if (id == mCreatePaymentTaskID) {
			try {
				mHotelPaymentCreateAdapter = new HotelPaymentCreateAdapter();
				Xml.parse(respondText, new HotelPaymentCreateParser(
						mHotelPaymentCreateAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 处理联动优势支付的返回结果.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 8888 is the one umpay uses; result code 0 means success, 1 failure, and any
		// other code only clears mFlag without a message.
		if (mFlag) {
			if (mOrderItem.getPaymentChanelCode().equals("1")) {
				mFlag = false;
				if (requestCode == 8888) {
					if (resultCode == 0) {
                        Toast.makeText(this, R.string.trade_success,
                                Toast.LENGTH_SHORT).show();
						paymentSuccess();
					} else if (resultCode == 1) {
                        Toast.makeText(this, R.string.trade_fail,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		}

	}

	/**
	 * Passes the token and trade number the server returned for this payment.
	 */
	private void umpay() {
		LogUtils.d(TAG, "umpay() -- start");

		Intent intent = new Intent(HotelPaymentActivity.this,
				WelcomeActivity.class);
		intent.putExtra("token", mOrderItem
				.getArguments().getToken());
		intent.putExtra("tradNo", mOrderItem
				.getArguments().getTradeNo());
		startActivityForResult(intent, 8888);

		LogUtils.d(TAG, "umpay() -- end");
	}

	/**
	 * Sends the trimmed server xml plus a fixed sign value; started without a result request, so
	 * onResume picks up the outcome.
	 */
	private void yidaPay() {
		LogUtils.d(TAG, "yidaPay() -- start");

		Intent intent = new Intent(HotelPaymentActivity.this,
				SplashActivity.class);
		Bundle mBundle = new Bundle();

		String xml = mOrderItem.getArguments().getXml().trim();
		LogUtils.d(TAG, "yidaPay() -- xml is " + xml);

		mBundle.putString("xml", xml);
		mBundle.putString(
				"sign",
				"A28F6542E4A18316F6774693CA8FB9313976D1C81E80D804EFA0FE83788746082C843585E1529E04E649B8B97F00C44D5D2C703A2883BCCEAD12859CDDF61F05CE44C754FF41242CFD6F2258EA4886A942145442D14155122084688FA4B476728FF4317DFED77C7DAE257E79E4AABE6062D374FCB73C5D42165FDF072D2D66AEA6BF5E1F9461EF8FE05A731B5C9059D695F75BCB2D12C634EF19EE50A71D9B6372352F8F1D8E33FBE9C7AC47A15ADB797B433E05DFAD1617C9F4D340B1066495AA4D24B79E8A2877D15A7D1C2D5E576DB722B3B08ECFC563BCFD0D3AC1AD296B2C023B1B186F995FEE5F1D3314D0075312CC246B3CFE1D283B0E92202C5E697F95C0300E2D2ED6B4429E025688A7E4F6E57BCA55F096065853B9FA58BB537D16762FF4EAA63B8735EA3717D0376ADC06B5036036A427009A232FE251CF6BFE04756A9B7784753015842FF04859F9D60645BB0B9141B843E3");
		intent.putExtras(mBundle);
		startActivity(intent);

		LogUtils.d(TAG, "yidaPay() -- end");
	}

	private ProgressDialog mProgress = null;
	/**
	 * Receives message 1 from MobileSecurePayer.pay for channel "3". Status is the text between
	 * "resultStatus={" and "};memo=", memo between "memo=" and ";result="; e.g.
	 * "resultStatus={9000};memo={ok};result={...}" gives "9000" and "{ok}". Success needs status
	 * "9000" and ResultChecker's getSuccess equal to "true"; a missing marker makes substring
	 * throw and the raw string is shown instead.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();
					// 从支付宝返回串中取出 resultStatus 和 memo
					String memo = "memo=";
					String resultStatus = "resultStatus={";
					try {
						int statusStart = strRet.indexOf(resultStatus);
						statusStart += resultStatus.length();
						int statusEnd = strRet.indexOf("};memo=");
						resultStatus = strRet.substring(statusStart, statusEnd);
						int imemoStart = strRet.indexOf("memo=");
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						memo = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(strRet);
						if ("9000".equals(resultStatus)
								&& ("true".equalsIgnoreCase(resultChecker
										.getSuccess()))) {
							Toast.makeText(HotelPaymentActivity.this, memo, Toast.LENGTH_LONG).show();
							paymentSuccess();
						} else {
							BaseHelper.showDialog(
									HotelPaymentActivity.this,
									getString(R.string.common_attention_notice),
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(HotelPaymentActivity.this,
								getString(R.string.common_attention_notice),
								strRet, R.drawable.infoicon);
					}

					break;
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Codes are the same strings the order stores and getPaymentInfoDone dispatches on; getByCode
	 * maps any unknown code to NULL.
	 */
	private enum PaymentChannel {
		NULL("0"), YIDA("2"), UMPAY("1"), ALIPAY("3");

		private String mCode;

		private PaymentChannel(String code) {
			mCode = code;
		}

		public String getCode() {
			return mCode;
		}

		public static PaymentChannel getByCode(String code) {
			return "2".equals(code) ? YIDA : "1".equals(code) ? UMPAY
					: "3".equals(code) ? ALIPAY : NULL;
		}
	}

	/**
	 * Starts only if detectMobile_sp returns true; when pay accepts the request a cancelable
	 * progress dialog is shown, and mHandler closes it on message 1. Any exception shows a short
	 * toast.
	 */
	private void aliPay() {
		try {
			String strurl = mOrderItem.getArguments().getAlipayContent();
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			// 开始支付
			if (isMobile_spExist) {
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(strurl, mHandler, 1, this);
				if (bRet) {
					closeProgress();
					mProgress = BaseHelper.showProgress(this, null,
							getString(R.string.paying_message), false, true,
							new AlixOnCancelListener(this));
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Clearing the field makes repeat calls do nothing, as when the handler runs after the dialog
	 * is already gone.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling the paying dialog sends a back-key press to the held activity, so cancelling
	 * behaves like pressing back there.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

}
