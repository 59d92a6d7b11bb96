/*
 * Registers a new account from a mobile number, password, SMS verification code and an optional
 * invitor code. The user first requests a code, which uses its own service, adapter and task id.
 * Submitting the form is a separate request, parsed by a register-specific parser. onDataParse and
 * onHttpDownLoadDone dispatch on the stored task ids to fill and then read the matching adapter. A
 * reply code of "0" is success, and a successful registration shows a toast and closes the screen.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFSendVertiCodeParams;
import cn.jalvetix.hotelfinder.model.param.HFUserRegisterParams;
import cn.jalvetix.hotelfinder.model.parser.HFUserInfoUpdateParser;
import cn.jalvetix.hotelfinder.model.parser.HFUserRegisterParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFRegisterAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFUserInfoUpdateAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class UserRegisterActivity extends BaseActivity 
        implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	private Button mVertiButton;
	private Button mSubmitButton;
	private EditText mMobile;
	private EditText mPwd;
	private EditText mVertiCode;
	private EditText mInvitorCode;
	/**
	 * Set in initData and used to supply the uid sent with both requests.
	 */
	private HotelFinderApplication mApp;

	private BasicSimpleService mVertiCodeService;
	private HFUserInfoUpdateAdapter mVertiCodeAdapter;
	/**
	 * Stays -1 until getVertiCode stores the id returned by the service; mRegisterTaskID works the
	 * same way, and callbacks for any other id are ignored.
	 */
	private int mVertiCodeTaskID = -1;

	private BasicSimpleService mRegisterService;
	private HFRegisterAdapter mRegisterAdapter;
	private int mRegisterTaskID = -1;

	public static void launch(Context context) {
		Intent intent = new Intent(context, UserRegisterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计开始纪录
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计结束纪录
		UmengUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 强制隐藏软键盘
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onDestroy();
	}

	private void initView() {
		initData();
		setTitle(getString(R.string.register_title));
		mMobile = (EditText) findViewById(R.id.username_edit);
		mPwd = (EditText) findViewById(R.id.pwd_edit);
		mVertiCode = (EditText) findViewById(R.id.vertify_code_edit);
		mVertiButton = (Button) findViewById(R.id.sms_button);
		mVertiButton.setOnClickListener(this);
		mSubmitButton = (Button) findViewById(R.id.register_button);
		mSubmitButton.setOnClickListener(this);
		// The button with id register_button is the submit action, and onClick sends it through
		// checkValid and register.
		mSubmitButton.setText(R.string.title_regist);

		mInvitorCode = (EditText) findViewById(R.id.invitor_edit);
		// The invitor row is made visible here; its field is sent as typed and never validated, so
		// it may be empty.
		findViewById(R.id.invitor_layout).setVisibility(View.VISIBLE);
	}

	private void initData() {
		mApp = (HotelFinderApplication) this.getApplication();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sms_button:
			// Requesting a code needs only a well-formed number.
			if (checkMobileValid()) {
				getVertiCode();
			}
			break;
		case R.id.register_button:
			if (checkValid()) {
				register();
			}
			break;
		}
	}

	/**
	 * UI, get Vertify code.
	 */
	private void getVertiCode() {
		showLoading("正在向您的手机发送验证码，请稍候", true);
		mVertiCodeService = (BasicSimpleService) ServiceFactory.instance()
		        .createService(IService.SIMPLE);
		mVertiCodeTaskID = mVertiCodeService.getDataFromService(
		        new HFSendVertiCodeParams(mApp.getUid(), mMobile.getText().toString()), this, this);
	}

	/**
	 * UI, register.
	 */
	private void register() {
		showLoading("正在注册，请稍候", true);
		// A new service is created per attempt, and the returned id replaces the previous one, so
		// only the latest registration reply is acted on.
		mRegisterService = (BasicSimpleService) ServiceFactory.instance()
		        .createService(IService.SIMPLE);
		// Four form values plus the application uid go into the request; this form has no
		// confirm-password field.
		mRegisterTaskID = mRegisterService.getDataFromService(
		        new HFUserRegisterParams(mApp.getUid(), mMobile.getText().toString(),
		                mPwd.getText().toString(), mVertiCode.getText().toString(),
		                mInvitorCode.getText().toString()), this, this);
	}

	/**
	 * send Vertify code success.
	 */
	private void sendVertiCodeSuccess() {
		Toast.makeText(this, R.string.send_vertify_code_success, Toast.LENGTH_LONG).show();
	}

	/**
	 * Send Vertify code Fail.
	 */
	private void sendVertiCodeFailed() {
		Toast.makeText(this, R.string.send_vertify_code_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Send Vertify code Fail.
	 */
	private void sendVertiCodeFailed(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * register success.
	 */
	private void registerSuccess() {
		Toast.makeText(this, R.string.register_pwd_success, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * register Fail.
	 */
	private void registerFailed() {
		Toast.makeText(this, R.string.register_pwd_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * register Fail.
	 */
	private void registerFailed(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		// The code reply uses the generic update parser, while the registration reply uses its own
		// parser and adapter type.
		if (id == mVertiCodeTaskID) {
			try {
				mVertiCodeAdapter = new HFUserInfoUpdateAdapter();
				Xml.parse(respondText, new HFUserInfoUpdateParser(mVertiCodeAdapter));
				result = "Success";
			} catch (SAXException e) {
				// A parse error leaves result null, shown later as that step's generic failure
				// toast.
				e.printStackTrace();
			}
		} else if (id == mRegisterTaskID) {
			try {
				mRegisterAdapter = new HFRegisterAdapter();
				Xml.parse(respondText, new HFUserRegisterParser(mRegisterAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Closed before the id check, so it ends for any callback.
		endLoading();
		if (taskId == mRegisterTaskID) {
			if ("Success".equals(result)) {
				// Code "0" is success; other codes show the server's error description as parsed
				// into the adapter.
				if ("0".equals(mRegisterAdapter.getCode())) {
					registerSuccess();
				} else {
					registerFailed(mRegisterAdapter.getErrorDescription());
				}
			} else {
				registerFailed();
			}
		} else if (taskId == mVertiCodeTaskID) {
			if ("Success".equals(result)) {
				if ("0".equals(mVertiCodeAdapter.getCode())) {
					sendVertiCodeSuccess();
				} else {
					sendVertiCodeFailed(mVertiCodeAdapter.getErrorDescription());
				}
			} else {
				sendVertiCodeFailed();
			}
		}
	}

	private boolean checkMobileValid() {
		boolean valid = false;
		// An empty number is reported before a bad format, with one toast at a time.
		if (StringUtils.isTextEmpty(mMobile.getText().toString())) {
			Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG).show();
		} else if (!StringUtils.isValidMobilePhoneNum(mMobile.getText().toString())) {
			Toast.makeText(this, R.string.mobile_format_error, Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.common_user_register_title);
	}

	private boolean checkValid() {
		boolean valid = false;
		// Checks run in order: number, then password, then code; the invitor code is not checked.
		if (checkMobileValid()) {
			if (StringUtils.isTextEmpty(mPwd.getText().toString())) {
				Toast.makeText(this, R.string.password_null_error, Toast.LENGTH_LONG).show();
			} else if (StringUtils.isTextEmpty(mVertiCode.getText().toString())) {
				Toast.makeText(this, R.string.vertify_code_null_error, Toast.LENGTH_LONG).show();
			} else {
				valid = true;
			}
		}
		return valid;
	}
}
