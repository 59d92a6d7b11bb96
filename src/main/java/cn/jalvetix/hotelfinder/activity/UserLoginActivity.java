/*
 * Lets a user sign in with a mobile number and password, and keeps their auto-login and
 * remember-password choices in the application object. onCreate fetches that object, then initView
 * loads the stored flags through initData and prefills the form. A click on the login button runs
 * checkValid and then login, which sends an asynchronous request. onDataParse fills mUserAdapter
 * from the XML reply, and onHttpDownLoadDone relies on that adapter for the same task id. It then
 * either records the logged-in user and the switch choices or shows an error toast.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFUserLoginParams;
import cn.jalvetix.hotelfinder.model.parser.HFUserParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.Switch;

import org.xml.sax.SAXException;

public class UserLoginActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds login state, uid, stored credentials and the two flags. It is assigned in onCreate
     * before initView, because initData and the form prefill both read from it.
     */
    private HotelFinderApplication mApp;

    private BasicSimpleService mUserLoginService;
    /**
     * Set by onDataParse for the login task and read afterwards by onHttpDownLoadDone and
     * loginSuccess, so it always reflects the latest parsed reply.
     */
    private UserAdapter mUserAdapter;
    /**
     * Stays -1 until login stores the id returned by the service; both callbacks ignore any id
     * that does not match it.
     */
    private int mUserLoginTaskID = -1;

    private boolean isAutoLogin = true;
    private boolean isSavePwd = true;

    private EditText mTelephoneEdit = null;
    private EditText mPasswordEdit = null;
    private Switch mAutoLoginSwitch = null;
    private Switch mSavePwdSwitch = null;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        mApp=(HotelFinderApplication)getApplication();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.action_bar_title_login);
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
     * initial the View Object.
     */
    private void initView() {
        // Must run first, so the prefill check and both switch states use the stored flags rather
        // than the field defaults.
        initData();
        setTitle(getString(R.string.user_login));
        TextView textView = (TextView) findViewById(R.id.forget_pwd);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);
        
        mTelephoneEdit = (EditText) findViewById(R.id.mobile_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);

        // Credentials are prefilled only when remember-password was stored as on.
        if (isSavePwd) {
            mTelephoneEdit.setText(mApp.getUserLoginName());
            mPasswordEdit.setText(mApp.getUserLoginPwd());
        }

        mAutoLoginSwitch = (Switch) findViewById(R.id.auto_login_switch);
        mAutoLoginSwitch.setChecked(isAutoLogin);
        // The listener is attached after setChecked, so the initial states do not trigger the
        // coupling in onCheckedChanged.
        mAutoLoginSwitch.setOnCheckedChangeListener(this);

        mSavePwdSwitch = (Switch) findViewById(R.id.save_pwd_switch);
        mSavePwdSwitch.setChecked(isSavePwd);
        mSavePwdSwitch.setOnCheckedChangeListener(this);
    }

    private void initData() {
        isAutoLogin = mApp.getAutoLoginFlag();
        isSavePwd = mApp.getRememberPasswordFlag();
    }

    /**
     * UI,go to register.
     */
    private void register() {
        Intent intent = new Intent(this, UserRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * UI, login.
     */
    private void login() {
        showLoading("正在登录，请稍候", true);
        // Each attempt gets a new service, and its task id replaces the previous one, so a late
        // reply to an earlier attempt no longer matches.
        mUserLoginService = (BasicSimpleService) ServiceFactory.instance()
                .createService(IService.SIMPLE);
        mUserLoginTaskID = mUserLoginService.getDataFromService(
                new HFUserLoginParams(mApp.getUid(), 
                        mTelephoneEdit.getText().toString(),
                        mPasswordEdit.getText().toString()),
                this, this);
    }

    /**
     * Login Success.
     */
    private void loginSuccess() {
        mApp.setLogin(true);
        // The uid from the parsed reply replaces the one the application held, which was the uid
        // sent with the request.
        mApp.setUid(mUserAdapter.getUser().getId());
        mApp.setLoginUser(mUserAdapter.getUser());
        
        // Choices are read from the switches at the moment of success, so toggles made on this
        // screen are stored only after a successful login.
        isAutoLogin = mAutoLoginSwitch.isChecked();
        isSavePwd = mSavePwdSwitch.isChecked();
        
        // Auto-login takes priority: with it on, both flags are stored true and the typed number
        // and password are saved. With auto-login off and save on, the flags become false and true
        // and both fields are still saved. With both off, only the two flags are written false.
        if (isAutoLogin) {
            mApp.setAutoLoginFlag(true);
            mApp.setRememberPasswordFlag(true);
            mApp.saveUserLoginName(mTelephoneEdit.getText().toString());
            mApp.saveUserLoginPwd(mPasswordEdit.getText().toString());
        } else if (isSavePwd) {
            mApp.setAutoLoginFlag(false);
            mApp.setRememberPasswordFlag(true);
            mApp.saveUserLoginName(mTelephoneEdit.getText().toString());
            mApp.saveUserLoginPwd(mPasswordEdit.getText().toString());            
        } else {
            mApp.setAutoLoginFlag(false);
            mApp.setRememberPasswordFlag(false);
        }
        
        Toast.makeText(this, R.string.tip_login_suc, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Login Fail.
     */
    private void loginFailed() {
        Toast.makeText(this, R.string.login_network_error, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Login Fail.
     */
    private void loginFailed(String msg) {
        // Used when the server replied with a non-zero code; msg is the error description parsed
        // from that reply.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Validation gates the request, so login is sent only with a non-empty, well-formed number
        // and a non-empty password.
        case R.id.login_button:
            UmengUtil.onEvent(this, "MainView_Account", "SignUp");
            if (checkValid()){
                login();
            }
            break;
        case R.id.register_button:
            UmengUtil.onEvent(this, "MainView_Account", "Register");
            register();
            break;
        case R.id.forget_pwd:
            UserPwdResetActivity.launch(this);
            break;
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // The loading indicator is closed for every callback, before the task id is checked.
        endLoading();
        if (mUserLoginTaskID == taskId) {
            // Only the string "Success", which onDataParse returns after a parse without
            // SAXException, counts as a reply. Any other value, including null, shows the generic
            // network error; within a parsed reply, code "0" means success.
            if ("Success".equals(result)) {
                if ("0".equals(mUserAdapter.getCode())) {
                    loginSuccess();
                } else {
                    loginFailed(mUserAdapter.getErrorDescription());
                }
            } else {
                loginFailed();
            }
        }
    }

    @Override
    public String onDataParse(int id, String respondText) {
        String result = null;
        if (mUserLoginTaskID == id) {
            try {
                // A fresh adapter per reply keeps values from an earlier response out of this one.
                mUserAdapter = new UserAdapter();
                Xml.parse(respondText, new HFUserParser(mUserAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean checkValid() {
        boolean valid = false;
        // Checks stop at the first failure and show one toast, in this order: empty number, number
        // format, empty password.
        if (StringUtils.isTextEmpty(mTelephoneEdit.getText().toString())) {
            Toast.makeText(this, R.string.mobile_null_error, Toast.LENGTH_LONG).show();
        } else if (!StringUtils.isValidMobilePhoneNum(mTelephoneEdit.getText()
                .toString())) {
            Toast.makeText(this, R.string.mobile_format_error, Toast.LENGTH_LONG).show();
        } else if (StringUtils.isTextEmpty(mPasswordEdit.getText().toString())) {
            Toast.makeText(this, R.string.password_null_error, Toast.LENGTH_LONG).show();
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the rule that auto-login implies remember-password. Turning auto-login on also
        // turns save on, and turning save off also turns auto-login off; the other two changes
        // leave the paired switch alone.
        switch (buttonView.getId()) {
            case R.id.auto_login_switch:
                if (isChecked) {
                    mSavePwdSwitch.setChecked(true);
                }
                break;
            case R.id.save_pwd_switch:
                if (!isChecked) {
                    mAutoLoginSwitch.setChecked(false);
                }
                break;
        }
    }
}
