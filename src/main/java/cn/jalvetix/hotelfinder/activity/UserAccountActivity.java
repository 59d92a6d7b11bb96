/*
 * Shows the logged-in user's account details, sends taps on each row to an edit screen, a web page
 * or the to-review hotel list, and fetches how many hotels the user still has to review. onCreate
 * keeps the application and a simple service. Each onResume reloads the login user from the
 * application, refills every row and sends the count request again. The reply comes back through
 * the two listener callbacks: onDataParse parses the response text into mCountAdapter and returns
 * a status string, and onHttpDownLoadDone checks that status before showing the count.
 * mGetCountOfToReviewHotelTask and mCountAdapter are the state these three steps share.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.model.param.HFGetHotelToReviewParam;
import cn.jalvetix.hotelfinder.model.parser.CountToReviewParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.ReviewHotelCountAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class UserAccountActivity extends BaseActivity implements NetworkManager.OnDataParseListener,NetworkManager.OnHttpDownloadListener{
	private final static String TAG=UserAccountActivity.class.getSimpleName();
	/* User name */
	private View mUserNameLayout;
	private View mRealNameLayout;
	private View mEmailLayout;
	private View mModifyPwdLayout;
	private View mRefundLayout;
	private View mInvitorCodeLayout;
	private View mEvaluateHotelLayout;
	private TextView mToReviewCountText;
	
	/**
	 * Snapshot of the application's login user, taken by initData on every resume; all row texts
	 * are read from it.
	 */
	private UserItem mUser ;
	private HotelFinderApplication mApp;

	private BasicSimpleService mService;
	/**
	 * Id returned by getDataFromService for the count request; both callbacks compare incoming ids
	 * against it so that replies to other tasks are ignored.
	 */
	private int mGetCountOfToReviewHotelTask;
	/**
	 * Null until the first parse, and replaced by a new object on each parse; the click handler
	 * and isError both test it for null.
	 */
	private ReviewHotelCountAdapter mCountAdapter;
	
	/**
	 * Opens the user account screen
	 */
	public static void launch(Context ctx){
		Intent it = new Intent(ctx, UserAccountActivity.class);
		ctx.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		
		mApp = (HotelFinderApplication)getApplication();
		
		mService = (BasicSimpleService) ServiceFactory.instance()
				.createService(IService.SIMPLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
		
		// Runs on every resume, not just once in onCreate, so changes written to the cached login
		// user by UserInfoModifyActivity appear when the user comes back.
		initView();
		
		// Sent again on every resume, so the count reflects reviews done on other screens.
		requestGetToReviewHotelCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}
	
	private void  initView(){
		initData();
		setTitle(getString(R.string.daren_passport));
		
		mUserNameLayout = findViewById(R.id.login_name_layout);
		TextView userNameText = (TextView) mUserNameLayout.findViewById(R.id.username_text);
		userNameText.setText(mUser.getTelephone());
		mUserNameLayout.setOnClickListener(this);
		
		mRealNameLayout = findViewById(R.id.real_name_layout);
		TextView realNameText = (TextView) mRealNameLayout.findViewById(R.id.real_name_text);
		// A null name or email is shown as empty text.
		realNameText.setText(mUser.getName() == null ? "" : mUser.getName());
		mRealNameLayout.setOnClickListener(this);
		
		mEmailLayout = findViewById(R.id.email_layout);
		TextView emailText = (TextView) mEmailLayout.findViewById(R.id.email_text);
		emailText.setText(mUser.getEmail() == null ? "" : mUser.getEmail());
		mEmailLayout.setOnClickListener(this);
		
		mModifyPwdLayout = findViewById(R.id.modify_pwd_layout);
		mModifyPwdLayout.setOnClickListener(this);
		
		mRefundLayout = findViewById(R.id.refund_layout);
		TextView refundText = (TextView) mRefundLayout.findViewById(R.id.refund_text);
		// The currency mark resource followed by the point value, joined by string concatenation.
		refundText.setText(getString(R.string.common_currency_mark) + mUser.getPoint());
		// The listeners go on the two text views, not on the row, so onClick can tell the title
		// (help page) from the amount (refund page).
		refundText.setOnClickListener(this);
		TextView refundTitleText = (TextView) mRefundLayout.findViewById(R.id.refund_title);
		refundTitleText.setOnClickListener(this);
		
		mInvitorCodeLayout = findViewById(R.id.invitor_code_layout);
		TextView invitorCodeText = (TextView) mInvitorCodeLayout.findViewById(R.id.invitor_code_text);
		invitorCodeText.setText(mUser.getInvitationCode());
		mInvitorCodeLayout.setOnClickListener(this);
		
		mEvaluateHotelLayout = findViewById(R.id.evaluate_hotel_layout);
		TextView evaluateHotelText = (TextView) mEvaluateHotelLayout.findViewById(R.id.evaluate_hotel_text);
		evaluateHotelText.setText(mUser.getNumToReview());
		mEvaluateHotelLayout.setOnClickListener(this);
		
		mToReviewCountText = (TextView) findViewById(R.id.to_review_text);
		// Left empty until a reply with a positive count arrives, so a zero or failed count shows
		// nothing.
		mToReviewCountText.setText(null);
		View layout = findViewById(R.id.to_review_layout);
		layout.setOnClickListener(this);
		
	}
	/**
	 * initData
	 */
	private void initData(){
		mUser = mApp.getLoginUser();
	}
	/**
	 * get TitleText
	 */
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.common_user_info);
	}
	
	private void requestGetToReviewHotelCount() {
		HFGetHotelToReviewParam param = new HFGetHotelToReviewParam(mHFApplication.getUid(), true);
		mGetCountOfToReviewHotelTask = mService.getDataFromService(param,this,this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_name_layout:
			UserInfoModifyActivity.launch(this, UserInfoModifyActivity.MOBILE);
			break;
			
		case R.id.real_name_layout:
			UserInfoModifyActivity.launch(this, UserInfoModifyActivity.PROFILE);
			break;
			
		case R.id.email_layout:
			UserInfoModifyActivity.launch(this, UserInfoModifyActivity.EMAIL);
			break;
			
		case R.id.modify_pwd_layout:
			UserInfoModifyActivity.launch(this, UserInfoModifyActivity.PASSWORD);
			break;

		case R.id.refund_title:
			UmengUtil.onEvent(this, "user-account", "sel-refund-detail");
			RefundActivity.launchRefundHelp(this, "http://apps.company.example/hotelfinder/faq.html");
			break;
		case R.id.refund_text:
			// The login user's telephone is put into the refund page's query string.
			String refundUrl = String.format("http://apps.company.example/hotelfinder/web/user/refund.php?user_name=%s", mApp.getLoginUser().getTelephone());
			RefundActivity.launch(this,refundUrl);
			break;
		
		case R.id.to_review_layout:
			// The list opens only after a parsed reply with a positive count; before the reply, or
			// with zero, the tap does nothing.
			if (mCountAdapter != null && mCountAdapter.getNumToReview() > 0) {
				Intent reviewHotelIntent = new Intent(this, ToReviewHotelListActivity.class);
				startActivity(reviewHotelIntent);
			}
			break;
		case R.id.invitor_code_layout:
			String inviteUrl = String.format("http://apps.company.example/hotelfinder/web/user/user_invitations.php?uid=%s", mApp.getUid());
			RefundActivity.launchInviteCode(this,inviteUrl);
			break;
			
		case R.id.evaluate_hotel_layout:
			if("0".equals(mUser.getNumToReview())){
			}
			break;

		case R.id.logout_button:
			// Clears the login and auto-login, and reverts to the temporary uid.
			mApp.setLogin(false);
			mApp.setAutoLoginFlag(false);
			mApp.setLoginUser(null);
			mApp.setUid(mApp.getTempUid());
			Toast.makeText(this, R.string.tip_logout, Toast.LENGTH_LONG).show();
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		LogUtils.w(TAG, "onHttpDownLoadDone() -- start");
		// Only the reply to this screen's count task is handled.
		if(mGetCountOfToReviewHotelTask == taskId){
			boolean isError = isError(result, mCountAdapter);
			LogUtils.w(TAG, "onHttpDownLoadDone() -- isError is "+isError);
			// A count of 0 leaves the text empty; a count of 3 shows "3".
			if(!isError && mCountAdapter.getNumToReview() > 0){
				mToReviewCountText.setText(Integer.toString(mCountAdapter.getNumToReview()));
			}
		}
	}
	
	/**
	 * Returns true unless all three hold: the status is exactly "Success", an adapter exists and
	 * its code is "0". For example, "Success" with code "1" counts as an error.
	 */
	private boolean isError(String result, ReviewHotelCountAdapter countAdapter) {
		boolean isError = false;
		if(!"Success".equals(result)) {
			isError = true;
		} else if(countAdapter == null){
			isError = true;
		} else if(!"0".equals(countAdapter.getCode())){
			isError = true;
		}
		return isError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		LogUtils.w(TAG, "onDataParse() -- start");
		// Stays null for ids that are not this screen's count task.
		String result = null;
		if (mGetCountOfToReviewHotelTask == id) {
			// A new adapter for each reply, so no values carry over from an earlier parse; it
			// exists even when parsing fails, which is why isError also checks the status string.
			mCountAdapter = new ReviewHotelCountAdapter();
			// Set before parsing so that a Throwable other than SAXException, whose catch does
			// nothing, still returns "unknown_error".
			result = "unknown_error";
			try {
				Xml.parse(respondText, new CountToReviewParser(mCountAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
				result = "unknown_error";
			} catch (Throwable e) {
			}
		}
		return result;
	}

}
