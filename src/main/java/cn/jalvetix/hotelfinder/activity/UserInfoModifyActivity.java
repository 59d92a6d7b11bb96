/*
 * Edits one account field (mobile number, password, email or nickname), chosen by the "type" int
 * extra that launch puts in the intent. initView shows only the input rows that type needs and
 * binds their edit fields. The submit button runs checkValid and then submit, which builds the
 * matching parameter object and starts an update request. The SMS button checks the mobile entry
 * and asks for a verification code. Both requests come back through onDataParse, which parses XML
 * into a separate adapter for each request, and onHttpDownLoadDone, which tells them apart by the
 * stored task ids. After a successful update, submitSuccess writes the new value into the
 * application's cached login user and closes the screen.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.param.HFSendVertiCodeParams;
import cn.jalvetix.hotelfinder.model.param.HFUserEmailUpdateParams;
import cn.jalvetix.hotelfinder.model.param.HFUserMobileUpdateParams;
import cn.jalvetix.hotelfinder.model.param.HFUserProfileUpdateParams;
import cn.jalvetix.hotelfinder.model.param.HFUserPwdUpdateParams;
import cn.jalvetix.hotelfinder.model.parser.HFUserInfoUpdateParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFUserInfoUpdateAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class UserInfoModifyActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener{

	/**
	 * These values are the "type" extra passed by launch, and every switch in this class branches
	 * on them.
	 */
	public static final int MOBILE = 0;
	public static final int PASSWORD = 1;
	public static final int EMAIL = 2;
	public static final int PROFILE = 3;

	/**
	 * Filled from the intent extra by both getActionBarTitle and initData; it is MOBILE when the
	 * extra is missing.
	 */
	private int type = MOBILE;
	private EditText mMainTypeEdit;
	private EditText mPasswordEdit;
	private EditText mVertiCodeEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;
	
	private BasicSimpleService mUserInfoUpdateService;
	/**
	 * -1 until submit stores the id of the latest update request; onDataParse and
	 * onHttpDownLoadDone use it to recognise the reply.
	 */
	private int mHFUserInfoUpdateID = -1;
	private HFUserInfoUpdateAdapter mHfUserInfoUpdateAdapter;
	
	private BasicSimpleService mVertiCodeService;
	private HFUserInfoUpdateAdapter mVertiCodeAdapter;
	/**
	 * Same role as the update id, but for the verification code request.
	 */
	private int mVertiCodeTaskID = -1;
	
	private HotelFinderApplication mApp;

	/**
	 * Opens the screen for editing the given field
	 * 
	 * @param context
	 * @param type
	 */
	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, UserInfoModifyActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_info);
		
		mApp = (HotelFinderApplication)getApplication();
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Hides the soft keyboard if some view still has focus; the null check is needed because
		// getCurrentFocus returns null when nothing is focused.
		InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onDestroy();
	}

	/**
	 * initView
	 */
	private void initView() {
		// Must come first, because the switch below depends on type.
		initData();
		switch (type) {
		case MOBILE:
			setTitle(getString(R.string.modify_mobile));
			// main_type
			findViewById(R.id.main_type_layout).setVisibility(View.VISIBLE);
			mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
			mMainTypeEdit.setSingleLine(true);
			mMainTypeEdit.setHint(R.string.phone_number_hint);
			
			// old password
			findViewById(R.id.old_pwd_layout).setVisibility(View.VISIBLE);
			mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);
			
			// vertification code
			findViewById(R.id.vertify_code_layout).setVisibility(View.VISIBLE);
			mVertiCodeEdit = (EditText) findViewById(R.id.vertify_code_edit);
			
			// new password
			findViewById(R.id.new_pwd_layout).setVisibility(View.GONE);
			
			// new password confirm 
			findViewById(R.id.new_pwd_confirm_layout).setVisibility(View.GONE);
			break;

		case PASSWORD:
			setTitle(getString(R.string.modify_pwd));
			// main_type
			findViewById(R.id.main_type_layout).setVisibility(View.GONE);
			
			// old password
			findViewById(R.id.old_pwd_layout).setVisibility(View.VISIBLE);
			mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);
			mPasswordEdit.setHint(R.string.title_old_pwd);
			
			// vertification code
			findViewById(R.id.vertify_code_layout).setVisibility(View.GONE);
			
			// new password
			findViewById(R.id.new_pwd_layout).setVisibility(View.VISIBLE);
			mNewPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
			
			// new password confirm 
			findViewById(R.id.new_pwd_confirm_layout).setVisibility(View.VISIBLE);
			mConfirmPwdEdit = (EditText) findViewById(R.id.new_pwd_confirm_edit);
			break;

		case EMAIL:
			setTitle(getString(R.string.modify_email));
			// main_type
			findViewById(R.id.main_type_layout).setVisibility(View.VISIBLE);
			
			Drawable emailIcon = getResources().getDrawable(R.drawable.email);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
			// set to its intrinsic size first.
			emailIcon.setBounds(0, 0, emailIcon.getIntrinsicWidth(), emailIcon.getIntrinsicHeight());
			mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
			mMainTypeEdit.setHint(R.string.email);
			mMainTypeEdit.setCompoundDrawables(emailIcon, null, null, null);
			mMainTypeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			
			// old password
			findViewById(R.id.old_pwd_layout).setVisibility(View.GONE);
			mPasswordEdit = (EditText) findViewById(R.id.old_pwd_edit);
			
			// vertification code
			findViewById(R.id.vertify_code_layout).setVisibility(View.GONE);
			
			// new password
			findViewById(R.id.new_pwd_layout).setVisibility(View.GONE);
			
			// new password confirm 
			findViewById(R.id.new_pwd_confirm_layout).setVisibility(View.GONE);
			break;

		case PROFILE:
			setTitle(getString(R.string.modify_nick_name));
			// main_type
			findViewById(R.id.main_type_layout).setVisibility(View.VISIBLE);
			
			Drawable nameIcon = getResources().getDrawable(R.drawable.account_name);
			nameIcon.setBounds(0, 0, nameIcon.getIntrinsicWidth(), nameIcon.getIntrinsicHeight());
			mMainTypeEdit = (EditText) findViewById(R.id.main_type_edit);
			mMainTypeEdit.setHint(R.string.title_nick_name);
			mMainTypeEdit.setCompoundDrawables(nameIcon, null, null, null);
			mMainTypeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			
			// old password
			findViewById(R.id.old_pwd_layout).setVisibility(View.GONE);
			
			// vertification code
			findViewById(R.id.vertify_code_layout).setVisibility(View.GONE);
			
			// new password
			findViewById(R.id.new_pwd_layout).setVisibility(View.GONE);
			
			// new password confirm 
			findViewById(R.id.new_pwd_confirm_layout).setVisibility(View.GONE);
			break;

		default:
			break;
		}
		 
	}

	/**
	 * Reads the type from the intent and returns the matching title
	 */
	@Override
	protected String getActionBarTitle() {
		// Reads the extra here as well, so the title does not depend on initData having already
		// run.
		type = getIntent().getIntExtra("type", MOBILE);
		String title;
		switch (type) {
		case MOBILE:
			title = getString(R.string.modify_mobile);;
			break;

		case PASSWORD:
			title = getString(R.string.modify_pwd);
			break;

		case EMAIL:
			title = getString(R.string.modify_email);
			break;

		case PROFILE:
			title = getString(R.string.modify_profile);
			break;

		default:
			// An unknown type falls back to the title from BaseActivity.
			title = super.getActionBarTitle();
			break;
		}
		
		return title;
	}

	/**
	 * initData
	 */
	private void initData() {
		type = getIntent().getIntExtra("type", MOBILE);
	}

	private void submit() {
		showLoading("正在修改用户信息，请稍候", true);
		// Each submit creates a new service and overwrites mHFUserInfoUpdateID, so only the reply
		// to the latest submit is handled.
		mUserInfoUpdateService = (BasicSimpleService)ServiceFactory
				.instance().createService(IService.SIMPLE);
		HFHttpParam param = null;
		
		switch (type) {
		case MOBILE:
			// A mobile change sends the new number together with the current password and the SMS
			// code.
			param = new HFUserMobileUpdateParams(mApp.getUid(), mMainTypeEdit.getText().toString(), mPasswordEdit.getText().toString(),mVertiCodeEdit.getText().toString());
			break;

		case PASSWORD:
			// The confirmation field is not sent; it is only compared locally in checkValid.
			param = new HFUserPwdUpdateParams(mApp.getUid(), mPasswordEdit.getText().toString(),mNewPwdEdit.getText().toString());
			break;

		case EMAIL:
			param = new HFUserEmailUpdateParams(mApp.getUid(), mMainTypeEdit.getText().toString());
			break;
			
		case PROFILE:
			param = new HFUserProfileUpdateParams(mApp.getUid(), mMainTypeEdit.getText().toString());
			break;
		}
		
		mHFUserInfoUpdateID = mUserInfoUpdateService.getDataFromService(param,this,this);
	}
	
	/**
	 * Updates the cached login user so the account screen shows the new value, and the saved login
	 * name or password while remember-password is on.
	 */
	private void submitSuccess(){
		Toast.makeText(this, R.string.modify_info_success, Toast.LENGTH_LONG).show();
		switch (type) {
		case MOBILE:
			// Also saves the new number as the login name when remember-password is on, so later
			// logins use the current number.
			mApp.getLoginUser().setTelephone(mMainTypeEdit.getText().toString());
			if (mApp.getRememberPasswordFlag()) {
				mApp.saveUserLoginName(mMainTypeEdit.getText().toString());
			}
			break;

		case PASSWORD:
			if (mApp.getRememberPasswordFlag()) {
				mApp.saveUserLoginPwd(mNewPwdEdit.getText().toString());
			}
			break;

		case EMAIL:
			mApp.getLoginUser().setEmail(mMainTypeEdit.getText().toString());
			break;
			
		case PROFILE:
			mApp.getLoginUser().setName(mMainTypeEdit.getText().toString());
			break;
		}
		// Hides the keyboard before finish so it does not stay on screen over the previous
		// activity.
		InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}
	
	private void submitFailed(){
		Toast.makeText(this, R.string.modify_info_error, Toast.LENGTH_LONG).show();
	}
	
	private void submitFailed(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	private void getVertiCode(){
		mVertiCodeService = (BasicSimpleService) ServiceFactory
				.instance().createService(IService.SIMPLE);
		// Sends the uid and whatever is in the mobile field, which checkMobileValid has just
		// checked.
		mVertiCodeTaskID = mVertiCodeService.getDataFromService(new HFSendVertiCodeParams(mApp.getUid(), mMainTypeEdit.getText().toString()),this,this);
	}
	
	private void sendVertiCodeSuccess(){
		Toast.makeText(this, R.string.send_vertify_code_success, Toast.LENGTH_LONG).show();
	}
	
	private void sendVertiCodeFailed(){
		Toast.makeText(this, R.string.send_vertify_code_error, Toast.LENGTH_LONG).show();
	}
	
	private void sendVertiCodeFailed(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public String onDataParse(int id, String respondText) {
		// Returns null for ids that belong to neither request and when parsing throws
		// SAXException.
		String result = null;
		if(mHFUserInfoUpdateID == id){
			try {
				// A new adapter for each reply, created before parsing, so stale values from an
				// earlier request cannot be read.
				mHfUserInfoUpdateAdapter = new HFUserInfoUpdateAdapter();
				Xml.parse(respondText, new HFUserInfoUpdateParser(mHfUserInfoUpdateAdapter));
				result = "Success";
				
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if(id == mVertiCodeTaskID){
			try {
				mVertiCodeAdapter = new HFUserInfoUpdateAdapter();
				Xml.parse(respondText, new HFUserInfoUpdateParser(mVertiCodeAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Only the update shows the loading view; a verification code reply leaves it showing.
		if(taskId == mHFUserInfoUpdateID){
			endLoading();
			if ("Success".equals(result)) {
				// Either signal counts as success: code "1" with update "Y" succeeds, while code
				// "1" with update "N" shows the server's error description.
				if ("0".equals(mHfUserInfoUpdateAdapter.getCode())
						|| "Y".equals(mHfUserInfoUpdateAdapter.getUpdate())) {
					submitSuccess();
				} else {
					submitFailed(mHfUserInfoUpdateAdapter.getErrorDescription());
				}
			} else {
				submitFailed();
			}
		} else if (taskId == mVertiCodeTaskID) {
			if ("Success".equals(result)) {
				// The code request succeeds only on code "0"; there is no update flag for it.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			// checkValid shows its own toast when it fails, so nothing else is shown here.
			if(checkValid()){
				submit();
			}
			break;
			
		case R.id.sms_button:
			if(checkMobileValid()){
				getVertiCode();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Checks the fields of the current type in order and stops at the first failure, each with its
	 * own toast; an unknown type passes.
	 */
	private boolean checkValid(){
		switch (type) {
		case MOBILE:
			if(!checkMobileValid()){
				return false;
			}
			if(StringUtils.isTextEmpty(mPasswordEdit.getText().toString())){
				Toast.makeText(this, R.string.password_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			if(StringUtils.isTextEmpty(mVertiCodeEdit.getText().toString())){
				Toast.makeText(this, R.string.vertify_code_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			break;

		case PASSWORD:
			if(StringUtils.isTextEmpty(mPasswordEdit.getText().toString())){
				Toast.makeText(this, R.string.password_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			if(StringUtils.isTextEmpty(mNewPwdEdit.getText().toString())){
				Toast.makeText(this, R.string.new_password_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			// The new password and its confirmation must match exactly; for example "abc" and "abc
			// " are rejected.
			if(!mNewPwdEdit.getText().toString().equals(mConfirmPwdEdit.getText().toString())){
				Toast.makeText(this, R.string.err_new_conform_pwd_diff, Toast.LENGTH_LONG).show();
				return false;
			}
			break;

		case EMAIL:
			if(StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())){
				Toast.makeText(this, R.string.email_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			// The format is checked only after the empty check, so an empty field gets the more
			// specific message.
			if(!StringUtils.isValidEmail(mMainTypeEdit.getText().toString())){
				Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_LONG).show();
				return false;
			}
			break;

		case PROFILE:
			if(StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())){
				Toast.makeText(this, R.string.uname_null_error, Toast.LENGTH_LONG).show();
				return false;
			}
			break;

		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Checks in two steps: first that the mobile field is not empty, then that StringUtils accepts
	 * it as a mobile phone number; each failure shows its own toast.
	 */
	private boolean checkMobileValid(){
		if(StringUtils.isTextEmpty(mMainTypeEdit.getText().toString())){
			Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG).show();
			return false;
		}
		if(!StringUtils.isValidMobilePhoneNum(mMainTypeEdit.getText().toString())){
			Toast.makeText(this, R.string.mobile_format_error, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
}
