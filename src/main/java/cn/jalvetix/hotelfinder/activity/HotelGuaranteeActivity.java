/*
 * Collects credit-card guarantee details for a hotel order and submits them with the order
 * request. On creation it reads a source id and a prepared request parameter from the launching
 * intent, then asks a bank service for the selectable banks. Clicks on the bank, identity-type and
 * expiry fields open pickers that fill those text views. Submitting runs every field check, copies
 * the accepted values into the shared request parameter and sends it through a simple service.
 * Both network replies come back through onHttpDownLoadDone, which tells them apart by the task id
 * each request returned.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CommonTools;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.dialog.YMDatePickerDialog;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFHotelBankListParams;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.parser.HotelOrderCreateParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelBankAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderCreateAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.HotelBankService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * 酒店担保信息录入界面。
 */
public class HotelGuaranteeActivity extends BaseActivity implements View.OnClickListener,
            NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {
    private static final String TAG = HotelGuaranteeActivity.class.getSimpleName();

    private static final String EXPIRE_TIME_DESC_FORMAT = "yyyy/MM";

    /**
     * Id returned by the submit request; onHttpDownLoadDone and onDataParse compare incoming ids
     * against it to recognise the order reply.
     */
    private int mOrderSubmitTaskID;

    /**
     * Id returned by the bank-list request, used the same way to recognise the bank reply.
     */
    private int mBankListTaskID;

    /**
     * True from the moment the bank request starts until its reply is handled; the bank picker
     * stays closed while it is set.
     */
    private boolean mIsLoadingBankList;

    /**
     * Set when the bank reply failed or carried a non-"0" code; once true, the bank picker is
     * never opened again by the shown code.
     */
    private boolean mIsLoadingBankListError;

    private HotelFinderApplication mApp;

    private EditText mHolderText, mCreditCardNumText,
            mIdentityNumberEdit, mVerifyCodeText;

    private TextView mIdentityTypeText, mBankText, mExpireDateText;

    private Button mSubmitButton;

    /**
     * Index of the chosen identity type, kept as a string; picking the second item stores "1".
     */
    private String mIdentityTypeCode;

    /**
     * Values captured by the validators only when their field passes, so they are current only
     * after a full successful check.
     */
    private String mCardHolder, mCreditCardNum, mIdentityNumber, mVerifyCode;

    /**
     * Request parameter passed in by the launching screen; updateParam adds the card fields to it
     * before it is sent.
     */
    private HFHttpParam mParam;

    private BasicSimpleService mHotelOrderSubmitService;

    private HotelOrderCreateAdapter mHotelOrderAdapter;

    private HotelBankService mHotelBankService;

    private Dialog mExpireDialog;

    private String mBankId;

    private String mSourceId;

    /**
     * Bank names in the same order as the downloaded bank adapter, so a picker index maps straight
     * back to a bank entry.
     */
    private String[] mBanks;

    private HotelBankAdapter mHotelBankAdapter;

    /**
     * Expiry parts sent to the server; the month is one-based with no leading zero.
     */
    private String mExpireYear, mExpireMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView and requestBankList, because the bank request needs
        // the application uid and the source id it loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guarant_info);
        initData();
        initView();
        requestBankList();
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

    private void initView() {
        mHolderText = (EditText)findViewById(R.id.card_holder_edit);
        mIdentityTypeText = (TextView)findViewById(R.id.identity_type);
        mCreditCardNumText = (EditText)findViewById(R.id.card_number_edit);
        mBankText = (TextView) findViewById(R.id.bank_name_text);
        mVerifyCodeText = (EditText)findViewById(R.id.card_back_number_text);
        mIdentityNumberEdit = (EditText)findViewById(R.id.identity_number);
        mExpireDateText = (TextView) findViewById(R.id.effect_time_text);
        mSubmitButton = (Button) findViewById(R.id.submit_button);

        mBankText.setOnClickListener(this);
        mIdentityTypeText.setOnClickListener(this);
        mExpireDateText.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
    }

    private void initData() {
        mApp = (HotelFinderApplication) getApplication();
        mSourceId = getIntent().getStringExtra("extra_source_id");
        mParam = (HFHttpParam) getIntent().getSerializableExtra("extra_param");
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (mBankListTaskID == taskId) {
            if (handleGettingBankError(result)) {
                endLoading();
            } else {
                getBankListDone();
            }
        } else if (mOrderSubmitTaskID == taskId) {
            if (handleSubmitError(result)) {
                endLoadingDialog();
            } else {
                submitOrderDone();
            }
        }
    }

    private void submitOrderDone() {
        // The order object comes from the adapter filled in onDataParse for this same task.
        endLoadingDialog();
        Intent intent = new Intent(this, OrderSuccessActivity.class);
        intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
        startActivity(intent);
    }

    private void getBankListDone() {
        endLoading();
        // The bank service keeps its parsed results in a list whose first element holds all banks.
        HotelBankAdapter bankAdapter = mHotelBankService.getDownloadAdapterData().get(0);
        // The first bank, if any, is preselected so the bank field is filled before the user opens
        // the picker.
        if (bankAdapter.size() > 0) {
            mBankId = bankAdapter.get(0).getId();
            mBankText.setText(StringUtils.getTrimedText(bankAdapter.get(0).getName()));
        }
        mBanks = new String[bankAdapter.size()];
        for (int i = 0; i < bankAdapter.size(); i++) {
            mBanks[i] = bankAdapter.get(i).getName();
        }

        mIsLoadingBankList = false;
    }

    @Override
    public String onDataParse(int id, String respondText) {
        String result = null;
        if (id == mOrderSubmitTaskID) {
            try {
                mHotelOrderAdapter = new HotelOrderCreateAdapter();
                Xml.parse(respondText, new HotelOrderCreateParser(mHotelOrderAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        switch (id) {

        case R.id.submit_button:
            UmengUtil.onEvent(this,"Creditcards","Submit");
            // Runs every check in a fixed order and stops at the first failing one, so the user
            // sees a single message per tap.
            if (!isInputInValid()) {
                updateParam();
                submitOrder();
            }

            break;

        case R.id.back_layout:
            UmengUtil.onEvent(this,"Creditcards","Back");
            break;

        case R.id.bank_name_text:
            LogUtils.d(TAG, "onClick() -- mIsLoadingBankList is " + mIsLoadingBankList);
            LogUtils.d(TAG, "onClick() -- mIsLoadingBankListError is " + mIsLoadingBankListError);
            if (!mIsLoadingBankList && !mIsLoadingBankListError)
                showBankTypeDialog();
            break;

        case R.id.effect_time_text:
            if (mExpireDialog == null) {
                mExpireDialog = createDateDialog();
            }

            mExpireDialog.show();

            break;

        case R.id.identity_type:
            showIdentityTypeDialog();
            break;
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_guarant);
    }

    private void updateParam() {
        mParam.setParam("card_holder", mCardHolder);
        // Card and certificate numbers are passed through server_encrypt; the other values are
        // sent as typed.
        mParam.setParam("credit_card", (StringUtils.server_encrypt(mCreditCardNum)));
        mParam.setParam("certificate_number", StringUtils.server_encrypt(mIdentityNumber));
        mParam.setParam("certificate_type", mIdentityTypeCode);
        mParam.setParam("expire_month", mExpireMonth);
        mParam.setParam("expire_year", mExpireYear);
        mParam.setParam("verify_code", mVerifyCode);
        mParam.setParam("bank_id", mBankId);
    }

    private void submitOrder() {
        // The loading dialog stays up until a reply arrives; endLoadingDialog closes it on both
        // the success and the error path.
        showLoadingDialog(getString(R.string.submit_order_tips), true);

        // The service is created once and reused for later submits.
        if (mHotelOrderSubmitService == null) {
            mHotelOrderSubmitService = (BasicSimpleService)ServiceFactory
                    .instance().createService(IService.SIMPLE);
        }
        mOrderSubmitTaskID = mHotelOrderSubmitService.getDataFromService(mParam, this, this);
    }

    private boolean isInputInValid() {
        // Short-circuit order matters: a check after the first failure does not run, so its
        // captured field keeps its old value. False is returned only when all seven checks pass,
        // which is what updateParam relies on.
        return (isBankNameInValid() || isCreditCardNumberInvalid() || isExpireDateInvalid() || isVerifyCodeInvalid()
                || isCardHolderInValid() || isIdentityTypeInvalid() || isIdentityNumberInvalid());
    }

    private boolean isCardHolderInValid() {
        boolean isInValid = false;
        // Emptiness is tested on the raw text, while the stored holder name is trimmed.
        if (StringUtils.isTextEmpty(mHolderText.getText().toString())) {
            isInValid = true;
            Toast.makeText(this, getString(R.string.guarant_info_holder_error), Toast.LENGTH_SHORT).show();

        } else {
            mCardHolder = StringUtils.getTrimedText(mHolderText.getText().toString());
        }
        return isInValid;
    }

    private boolean isBankNameInValid() {
        boolean isInvalid = false;
        // The bank field is filled only from the downloaded list, so an empty text means no bank
        // has been chosen yet.
        if (StringUtils.isTextEmpty(mBankText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_bank_type_error, Toast.LENGTH_LONG).show();
        }

        return isInvalid;
    }

    private boolean isCreditCardNumberInvalid() {
        boolean isInvalid = false;
        if (StringUtils.isTextEmpty(mCreditCardNumText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_credit_no_error, Toast.LENGTH_LONG).show();
        } else {
            mCreditCardNum = StringUtils.getTrimedText(mCreditCardNumText.getText().toString());
        }

        return isInvalid;
    }

    private boolean isExpireDateInvalid() {
        LogUtils.d(TAG, "isExpireDateInvalid() -- start");
        boolean isInvalid;
        LogUtils.d(TAG, "isExpireDateInvalid()--mExpierDateText.getText is "
                + mExpireDateText.getText().toString());
        // The text was written by the date picker in the yyyy/MM form, so it is parsed back with
        // the same pattern.
        if (StringUtils.isTextEmpty(mExpireDateText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guanrant_info_expire_error, Toast.LENGTH_LONG).show();
        } else {
            Date date = StringUtils.convertDateDesc(
                    mExpireDateText.getText().toString(), EXPIRE_TIME_DESC_FORMAT);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(date);
            LogUtils.d(TAG, "isExpireDateInValid() -- year is " + calendar.get(Calendar.YEAR));
            LogUtils.d(TAG, "isExpireDateInValid()-- month is " + calendar.get(Calendar.MONTH));
            mExpireYear = Integer.toString(calendar.get(Calendar.YEAR));
            // Calendar months are zero-based: text ending in "/07" gives MONTH 6, which is sent as
            // "7".
            mExpireMonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
            isInvalid = false;
        }

        return isInvalid;
    }

    private boolean isVerifyCodeInvalid() {
        boolean isInvalid = false;
        // The code must be non-empty and parse as an int, so letters, spaces or values beyond the
        // int range fail. The untrimmed text is what gets stored.
        if (StringUtils.isTextEmpty(mVerifyCodeText.getText().toString())) {
            isInvalid = true;
        } else {
            try {
                Integer.parseInt(mVerifyCodeText.getText().toString());
            } catch (Exception e) {
                isInvalid = true;
            }
        }

        if (isInvalid) {
            Toast.makeText(this, R.string.guarant_info_valid_code_hint_error, Toast.LENGTH_LONG).show();
        } else {
            mVerifyCode = mVerifyCodeText.getText().toString();
        }

        return isInvalid;
    }

    private boolean isIdentityTypeInvalid() {
        boolean isInvalid = false;
        // Only presence is checked; the matching code is set by the identity-type picker at the
        // same time as the text.
        if (StringUtils.isTextEmpty(mIdentityTypeText.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_card_type_error, Toast.LENGTH_LONG).show();
        }

        return isInvalid;
    }

    private boolean isIdentityNumberInvalid() {
        boolean isInvalid = false;
        if (StringUtils.isTextEmpty(mIdentityNumberEdit.getText().toString())) {
            isInvalid = true;
            Toast.makeText(this, R.string.guarant_info_card_no_error, Toast.LENGTH_LONG).show();
        } else {
            mIdentityNumber = StringUtils.getTrimedText(mIdentityNumberEdit.getText().toString());

        }
        return isInvalid;
    }

    private Dialog createDateDialog() {
        // The picker starts at the shown expiry when one exists, otherwise at the current month.
        Date initDate;
        if (!StringUtils.isTextEmpty(mExpireDateText.getText().toString())) {
            initDate = StringUtils.convertDateDesc(mExpireDateText.getText().toString(), EXPIRE_TIME_DESC_FORMAT);

        } else {
            initDate = new Date();
        }

        Calendar initCalendar = Calendar.getInstance();
        initCalendar.setTime(initDate);
        // The month handed over is zero-based, matching what onDateSet reports back.
        YMDatePickerDialog dateDialog = new YMDatePickerDialog(this, mExpireDateSetListener,
                initCalendar.get(Calendar.YEAR), initCalendar.get(Calendar.MONTH));
        // Not cancelable, so the dialog is closed only through its own buttons.
        dateDialog.setCancelable(false);

        return dateDialog;
    }

    private void showBankTypeDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.bank_type_title)
            .setItems(mBanks, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The bank id is read from the first adapter in the service's result list, the
                    // same adapter stored in mHotelBankAdapter, so both lookups share one index.
                    mBankId = mHotelBankService.getDownloadAdapterData()
                            .get(0).get(which).getId();
                    mBankText.setText(StringUtils.getTrimedText(
                            mHotelBankAdapter.get(which).getName()));
                }
            }).show();
    }

    private void showIdentityTypeDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.certificate_type_title)
            .setItems(R.array.guarantee_certification_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The array is read again on each click so the label matches the list the
                    // dialog showed.
                    String[] items = getResources().getStringArray(R.array.guarantee_certification_type);

                    mIdentityTypeText.setText(items[which]);

                    mIdentityTypeCode = Integer.toString(which);

                }
            }).show();

    }

    /**
     * Shared by the cached expiry dialog; the day argument is set on the calendar but dropped by
     * the yyyy/MM format, so only year and month reach the field.
     */
    private DatePickerDialog.OnDateSetListener mExpireDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            String desc = StringUtils.convertDateToString(calendar.getTime(), EXPIRE_TIME_DESC_FORMAT);
            mExpireDateText.setText(desc);
        }

    };

    private void requestBankList() {
        // The flag is raised before the request so a tap on the bank field during loading is
        // ignored.
        mIsLoadingBankList = true;
        showLoading(getString(R.string.get_bank_list_tips), true);
        if (mHotelBankService == null) {
            mHotelBankService = (HotelBankService) ServiceFactory.instance().createService(
                    IService.HOTEL_BANK);
        }

        // Null is passed as the parse listener, so this activity's onDataParse is not handed the
        // bank reply.
        mBankListTaskID = mHotelBankService.getDataFromService(
                new HFHotelBankListParams(mApp.getUid(), mSourceId), this, null);
    }

    private boolean handleGettingBankError(String result) {
        boolean isError = false;
        // Two failure cases share one message: a result other than "Success", or a parsed reply
        // whose code is not "0".
        if (!"Success".equals(result)) {
            Toast.makeText(this, getString(R.string.error_message_get_bank_list), Toast.LENGTH_SHORT)
             .show();
            isError = true;
        } else {
            mHotelBankAdapter = mHotelBankService.getDownloadAdapterData().get(0);

            if (!"0".equals(mHotelBankAdapter.getCode())) {
                Toast.makeText(this, getString(R.string.error_message_get_bank_list),
                        Toast.LENGTH_SHORT).show();
                isError = true;
            }
        }

        // Both flags are updated on every reply, so the bank picker state reflects the latest
        // result.
        mIsLoadingBankListError = isError;
        mIsLoadingBankList = false;
        return isError;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean handleSubmitError(String result) {
        boolean isError = false;
        // A transport or parse failure shows a generic message; a reply with a non-"0" code shows
        // the server's own error description instead.
        if (!"Success".equals(result)) {
            CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2),
                    getString(R.string.submit_order_error_message));
            isError = true;

        } else {
            if (!"0".equals(mHotelOrderAdapter.getCode())) {

                CommonTools.showNoticeDialog(this, getString(R.string.notice_error_title2),
                        mHotelOrderAdapter.getErrorDescription());

                isError = true;
            }
        }

        return isError;
    }

}
