/*
 * Resets a forgotten password in two steps. First it sends a verification code to the entered
 * mobile number, then it submits the number, a new password and that code. Each step has its own
 * service, parsed adapter and task id. Both asynchronous callbacks dispatch on the task id:
 * onDataParse to choose which adapter to fill, onHttpDownLoadDone to choose which outcome to show.
 * A parsed reply with code "0" is success; a successful reset closes the screen, while a sent code
 * only shows a toast so the user can go on to submit.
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
import cn.jalvetix.hotelfinder.model.param.HFUserPwdResetParams;
import cn.jalvetix.hotelfinder.model.parser.HFUserInfoUpdateParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFUserInfoUpdateAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

public class UserPwdResetActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

    private Button mVertiButton;
    private Button mSubmitButton;
    private EditText mMobile;
    private EditText mPwd;
    private EditText mConfirmPwd;
    private EditText mVertiCode;

    /**
     * Set in initData and used to supply the uid sent with both requests.
     */
    private HotelFinderApplication mApp;

    private BasicSimpleService mVertiCodeService;
    /**
     * Holds the parsed reply of the latest code request; it is read only after onDataParse has set
     * it for the matching task id.
     */
    private HFUserInfoUpdateAdapter mVertiCodeAdapter;
    /**
     * Stays -1 until getVertiCode stores a task id; mResetPwdTaskID works the same way, and a
     * callback matching neither id is ignored.
     */
    private int mVertiCodeTaskID = -1;

    private BasicSimpleService mResetPwdService;
    private HFUserInfoUpdateAdapter mResetPwdAdapter;
    private int mResetPwdTaskID = -1;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserPwdResetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_find_password);
        initView();
    }

    private void initView() {
        initData();
        setTitle(getString(R.string.get_pwd));
        mMobile = (EditText) findViewById(R.id.username_edit);
        mPwd = (EditText) findViewById(R.id.pwd_edit);
        // Overrides the layout's hint so this field asks for the new password.
        mPwd.setHint(R.string.title_new_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.confirm_pwd_edit);
        mVertiCode = (EditText) findViewById(R.id.vertify_code_edit);
        mVertiButton = (Button) findViewById(R.id.sms_button);
        mVertiButton.setOnClickListener(this);

        // This button keeps the id register_button, which is why onClick treats that id as the
        // reset action.
        mSubmitButton = (Button) findViewById(R.id.register_button);
        mSubmitButton.setOnClickListener(this);
        mSubmitButton.setText(R.string.get_pwd);
    }

    private void initData() {
        mApp = (HotelFinderApplication) this.getApplication();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sms_button:
                // Requesting a code needs only a valid number; the rest of the form is not checked
                // for this step.
                if (checkMobileValid()) {
                    getVertiCode();
                }
                break;
            case R.id.register_button:
                // checkValid checks the number before the password fields, so a bad number is
                // reported first.
                if (checkValid()) {
                    resetPwd();
                }
                break;
        }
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
        // 强制隐藏软键盘
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onDestroy();
    }
    
    /**
     * UI, get Vertify code.
     */
    private void getVertiCode() {
        // Each request makes a new service, and the id it returns replaces the previous one, so a
        // late reply to an earlier code request is no longer matched.
        showLoading("正在向您的手机发送验证码，请稍候", true);
        mVertiCodeService = (BasicSimpleService) ServiceFactory.instance()
                .createService(IService.SIMPLE);
        mVertiCodeTaskID = mVertiCodeService.getDataFromService(
                new HFSendVertiCodeParams(mApp.getUid(), mMobile.getText().toString()), this, this);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.common_find_password);
    }

    /**
     * UI, reset password.
     */
    private void resetPwd() {
        // Unlike the code request, this shows the loading indicator without a message.
        showLoading();
        mResetPwdService = (BasicSimpleService) ServiceFactory.instance()
                .createService(IService.SIMPLE);
        // Only the new password is sent; the confirm field is compared locally in checkValid and
        // is not submitted.
        mResetPwdTaskID = mResetPwdService.getDataFromService(
                new HFUserPwdResetParams(mApp.getUid(), 
                        mMobile.getText().toString(),
                        mPwd.getText().toString(),
                        mVertiCode.getText().toString()),
                this, this);
    }

    /**
     * send Vertify code success.
     */
    private void sendVertiCodeSuccess() {
        Toast.makeText(this, R.string.send_vertify_code_success, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Send Vertify code Fail.
     */
    private void sendVertiCodeFailed() {
        Toast.makeText(this, R.string.send_vertify_code_error, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Send Vertify code Fail.
     */
    private void sendVertiCodeFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * reset password success.
     */
    private void resetPwdSuccess() {
        Toast.makeText(this, R.string.reset_pwd_success, Toast.LENGTH_LONG)
                .show();
        // A successful reset ends the flow by closing the screen, while failures keep it open so
        // the user can retry.
        finish();

    }

    /**
     * reset password Fail.
     */
    private void resetPwdFailed() {
        Toast.makeText(this, R.string.reset_pwd_error, Toast.LENGTH_LONG)
                .show();
    }
    
    /**
     * reset password Fail.
     */
    private void resetPwdFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public String onDataParse(int id, String respondText) {
        String result = null;
        // Both replies use the same parser and adapter type. The task id only picks which field
        // gets the new adapter, so one reply cannot overwrite the other's result.
        if (id == mVertiCodeTaskID) {
            try {
                mVertiCodeAdapter = new HFUserInfoUpdateAdapter();
                Xml.parse(respondText, new HFUserInfoUpdateParser(mVertiCodeAdapter));
                result = "Success";
            } catch (SAXException e) {
                // A parse error leaves result null, which onHttpDownLoadDone reports with that
                // step's generic failure toast.
                e.printStackTrace();
            }
        } else if (id == mResetPwdTaskID) {
            try {
                mResetPwdAdapter = new HFUserInfoUpdateAdapter();
                Xml.parse(respondText, new HFUserInfoUpdateParser(mResetPwdAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Closed for every callback, before the id is matched.
        endLoading();
        if (taskId == mResetPwdTaskID) {
            if ("Success".equals(result)) {
                // Code "0" means the server accepted the reset; any other code shows the server's
                // own error description.
                if ("0".equals(mResetPwdAdapter.getCode())) {
                    resetPwdSuccess();
                } else {
                    resetPwdFailed(mResetPwdAdapter.getErrorDescription());
                }
            } else {
                resetPwdFailed();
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
        // Checks empty number first, then format; only the first problem is shown.
        if (StringUtils.isTextEmpty(mMobile.getText().toString())) {
            Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG).show();
        } else if (!StringUtils.isValidMobilePhoneNum(mMobile.getText().toString())) {
            Toast.makeText(this, R.string.mobile_format_error, Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
    }
    
    private boolean checkValid() {
        boolean valid = false;
        // Order after the number: empty password, password mismatch, empty code. The comparison is
        // an exact string match, so "abc" and "abc " are rejected as different. With an empty code
        // and mismatched passwords, only the mismatch is reported.
        if (checkMobileValid()) {
            if (StringUtils.isTextEmpty(mPwd.getText().toString())) {
                Toast.makeText(this, R.string.password_null_error, Toast.LENGTH_LONG).show();
            } else if (!mPwd.getText().toString().equals(mConfirmPwd.getText().toString())) {
                Toast.makeText(this, R.string.err_conform_pwd_diff, Toast.LENGTH_LONG).show();
            } else if (StringUtils.isTextEmpty(mVertiCode.getText().toString())) {
                Toast.makeText(this, R.string.vertify_code_null_error, Toast.LENGTH_LONG).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }
}
