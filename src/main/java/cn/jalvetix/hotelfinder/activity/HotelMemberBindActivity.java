/*
 * Binds a hotel membership account of the JINJIANG source to the app user from a mobile number and
 * password form. Tapping the login button builds bind parameters with the application's uid and
 * starts a request through a simple service, keeping its task id. Both network callbacks ignore
 * any task id other than the stored one. onDataParse returns "Success" only when the response
 * parses as XML, and onHttpDownLoadDone shows a bind-error toast for any other result.
 */
package cn.jalvetix.hotelfinder.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelSourceType;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFBindMemberParams;
import cn.jalvetix.hotelfinder.model.parser.HFUserParser;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class HotelMemberBindActivity extends BaseActivity implements
		NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	private EditText mUsernameEdit;
	private EditText mPassword;

	private BasicSimpleService mBindService;
	/**
	 * Stays -1 until bind() stores the id the service returns; each callback compares against it.
	 */
	private int mBindTaskID = -1;
	private HotelFinderApplication mApp;
	
	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, and only the login button is handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.login_button:
				bind();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_member_bind);
		initView();
	}
	
	private void initView() {
		// initData runs first, so mApp is set before any click can call bind().
		initData();
		mUsernameEdit = (EditText) findViewById(R.id.mobile_edit);
		mPassword = (EditText) findViewById(R.id.password_edit);
		findViewById(R.id.login_button).setOnClickListener(this);
	}
	
	private void initData() {
		mApp = (HotelFinderApplication)getApplication();
	}
	
	private void bind() {
		// A new service is created on each tap, and the new task id replaces the old one, so
		// callbacks for an earlier request are ignored.
		mBindService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
		mBindTaskID = mBindService.getDataFromService(new HFBindMemberParams(mApp.getUid(),
				HotelSourceType.JINJIANG.getSourceId(), mUsernameEdit.getText().toString(),
				mPassword.getText().toString(), true), this, this);
	}

	private void bindSuccess() {
		
	}
	
	private void bindFailed(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (mBindTaskID == taskId) {
			// A null result, returned when parsing failed, also counts as a failure.
			if (!"Success".equals(result)) {
				bindFailed(getString(R.string.bind_error));
			}
		}
	}

	@Override
	public String onDataParse(int taskId, String data) {
		String result = null;
		if (mBindTaskID == taskId) {
			try {
				// Only whether parsing succeeds is used; a SAXException leaves the result null.
				Xml.parse(data, new HFUserParser(null));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
