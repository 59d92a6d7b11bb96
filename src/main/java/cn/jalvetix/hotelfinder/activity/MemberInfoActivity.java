/*
 * Loads the current user's membership details for a fixed hotel source and fills the member info
 * screen with the first record returned. onCreate creates the simple service, wires the unbind
 * button and sends the request. The service then calls onDataParse, which parses the XML reply
 * into a fresh adapter. It then calls onHttpDownLoadDone, which checks for errors and shows the
 * data.
 */
package cn.jalvetix.hotelfinder.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelSourceType;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.MemberItem;
import cn.jalvetix.hotelfinder.model.param.HFGetMemberInfoParams;
import cn.jalvetix.hotelfinder.model.parser.MemberInfoParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.MemberItemAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class MemberInfoActivity extends BaseActivity implements View.OnClickListener,
		NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {
	private static final String TAG = MemberInfoActivity.class.getSimpleName();

	private MemberItemAdapter mMemberItemAdapter;
	private HotelFinderApplication mApplication;
	private Button mUnbindButton;
	private BasicSimpleService mGetInfoService;
	/**
	 * Holds 0 until the request returns its id.
	 */
	private int mGetInfoTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info);
		mApplication = (HotelFinderApplication) getApplication();
		initData();
		initView();
		requestGetMemberInfo();
	}

	private void requestGetMemberInfo() {
		showLoading(getString(R.string.hotel_get_member_info_tips), true);
		final HFGetMemberInfoParams params = new HFGetMemberInfoParams(mApplication.getUid(),
				HotelSourceType.JINJIANG.getSourceId());
		// Both callbacks compare against this id to pick out this reply.
		mGetInfoTaskId = mGetInfoService.getDataFromService(params, this, this);
	}

	private void initData() {
		mGetInfoService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
	}

	private void initView() {
		mUnbindButton = (Button) findViewById(R.id.unbind_button);
		mUnbindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unbind_button:
			break;
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mGetInfoTaskId) {
			// handleGetMemberInfoError has already ended loading and shown any error toast, so
			// nothing more is done on failure.
			if (handleGetMemberInfoError(result)) {
				return;
			} else {
				showMemberInfo();
			}
		}
	}

	private void showMemberInfo() {
		// An empty reply leaves the fields as they are laid out. If more than one member is
		// returned, only the first is shown.
		if (mMemberItemAdapter.size() == 0) {
			return;
		}
		MemberItem member = mMemberItemAdapter.get(0);
		((TextView) findViewById(R.id.member_card_no_text)).setText(member.getCardNumber());
		((TextView) findViewById(R.id.member_name_text)).setText(member.getName());
		((TextView) findViewById(R.id.member_mobile_text)).setText(member.getPhoneNumber());
		((TextView) findViewById(R.id.member_email_text)).setText(member.getEmail());
		((TextView) findViewById(R.id.member_class_text)).setText(member.getClassName());
		((TextView) findViewById(R.id.member_point_text)).setText(member.getScore());
	}

	/**
	 * Always ends loading. Returns true on failure: a result other than "Success", or a server
	 * code other than "0". For a bad code, the server's description is shown when present, else
	 * the generic failure string.
	 */
	private boolean handleGetMemberInfoError(String result) {
		boolean hasError = true;
		endLoading();
		if (!"Success".equals(result)) {
			Toast.makeText(this, R.string.hotel_get_member_info_failed, Toast.LENGTH_SHORT).show();
		} else if (!"0".equals(mMemberItemAdapter.getCode())) {
			if (StringUtils.isTextEmpty(mMemberItemAdapter.getErrorDescription())) {
				Toast.makeText(this, R.string.hotel_get_member_info_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, mMemberItemAdapter.getErrorDescription(), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			hasError = false;
		}
		return hasError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		if (id == mGetInfoTaskId) {
			try {
				mMemberItemAdapter = new MemberItemAdapter();
				Xml.parse(respondText, new MemberInfoParser(mMemberItemAdapter));
				result = "Success";
			} catch (final SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
