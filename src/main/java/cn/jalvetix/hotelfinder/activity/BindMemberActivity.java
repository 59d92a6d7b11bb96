/*
 * Lets the logged-in user link a hotel membership by entering a member id and password. A login
 * click, made while nothing is loading and with both fields filled, sends the trimmed credentials
 * through the simple service, with this activity as both parse and download listener. onDataParse
 * turns the XML reply into a MemberBindResultAdapter and returns "Success". onHttpDownLoadDone
 * checks the task id, then uses handleError to check that marker and a code of "0", and on success
 * stores the member rank on the user, saves it to the application and closes the screen.
 */
package cn.jalvetix.hotelfinder.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelSourceType;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.MemberItem;
import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.model.param.HFBindMemberParams;
import cn.jalvetix.hotelfinder.model.parser.BindMemberParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.MemberBindResultAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class BindMemberActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {

	private static final String TAG = BindMemberActivity.class.getSimpleName();

	private EditText mMemberIdText;
	private EditText mMemberPasswordText;
	private Button mLoginButton;
	private HotelFinderApplication mApplication;
	private UserItem mUserItem;
	private BasicSimpleService mBindMemberService;
	private MemberBindResultAdapter mMemberBindAdapter;
	/**
	 * Id of the latest bind request; both listener methods ignore replies that carry any other
	 * task id.
	 */
	private int mBindMemberTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_bind);
		mApplication = (HotelFinderApplication) getApplication();
		initData();
		initView();
	}

	private void initData() {
		mBindMemberService = (BasicSimpleService) ServiceFactory.instance()
				.createService(IService.SIMPLE);
		mUserItem = mApplication.getLoginUser();
	}

	private void initView() {
		mMemberIdText = (EditText) findViewById(R.id.mobile_edit);
		mMemberPasswordText = (EditText) findViewById(R.id.password_edit);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; this switch only adds the login button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_button:
			if (!isLoading() && checkRequiredField())
				requestBindMember();
			break;
		default:
			break;
		}
	}

	/*
	 * check whether the required field is missing.
	 */
	public boolean checkRequiredField() {
		// Checks the id before the password and shows a toast only for the first missing one,
		// returning true only when both have text.
		boolean result = false;
		if (StringUtils.isTextEmpty(mMemberIdText.getText().toString())) {
			Toast.makeText(this,
					getString(R.string.hotel_member_id_required_message),
					Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isTextEmpty(mMemberPasswordText.getText()
				.toString())) {
			Toast.makeText(this,
					getString(R.string.hotel_member_pwd_required_message),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void requestBindMember() {
		showLoading(getString(R.string.hotel_bind_member_tips), true);
		HFBindMemberParams bindMemberParams = new HFBindMemberParams(
				mApplication.getUid(),
				HotelSourceType.JINJIANG.getSourceId(), StringUtils
				.getTrimedText(mMemberIdText.getText().toString()),
				StringUtils.getTrimedText(mMemberPasswordText.getText()
						.toString()), true);
		// The returned id is kept so that replies can be matched to this request.
		mBindMemberTaskId = mBindMemberService.getDataFromService(
				bindMemberParams, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mBindMemberTaskId && !handleError(result)) {
			bindMemberSuccess();
		}
	}

	private void bindMemberSuccess() {
		// if bind member is successful,bind the member to the user and save the result
		MemberItem memberItem = new MemberItem();
		// Relies on onDataParse having filled the adapter for this task before the download
		// callback runs.
		memberItem.setClassCode(mMemberBindAdapter.getRankCode());
		memberItem.setClassName(mMemberBindAdapter.getRankName());
		mUserItem.setIsBindMemeber(true);
		mUserItem.setBindMemberItem(memberItem);
		mApplication.setLoginUser(mUserItem);
		finish();
	}

	private boolean handleError(String result) {
		boolean hasError = true;
		// Loading ends on every outcome, so the button works again after a failure.
		endLoading();
		// Any result other than the "Success" marker, null included, counts as a failed bind.
		if (!"Success".equals(result)) {
			Toast.makeText(this, R.string.hotel_member_bind_failed,
					Toast.LENGTH_SHORT).show();
		} else {
			// A parsed reply still fails unless its code is "0"; the server's error description is
			// shown when present, otherwise a generic message.
			if (!"0".equals(mMemberBindAdapter.getCode())) {
				if (!StringUtils.isTextEmpty(mMemberBindAdapter
						.getErrorDescription())) {
					Toast.makeText(this,
							mMemberBindAdapter.getErrorDescription(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.hotel_member_bind_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				hasError = false;
			}
		}
		return hasError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		try {
			if (id == mBindMemberTaskId) {
				mMemberBindAdapter = new MemberBindResultAdapter();
				Xml.parse(respondText, new BindMemberParser(mMemberBindAdapter));
				result = "Success";
			}
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
