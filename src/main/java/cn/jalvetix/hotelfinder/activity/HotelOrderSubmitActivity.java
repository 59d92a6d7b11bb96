/*
 * Drives the hotel order form: it reads the chosen hotel, room and stay dates from the application
 * object, shows the price and refund summary, collects the orderer's details and sends an
 * order-create request. initData must run before initView, because the view reads mHotelRoom,
 * mDayNum and the local refund table that initData sets. Two network tasks share the parse and
 * download callbacks and are told apart by their stored task IDs: the refund-detail request,
 * started at the end of onCreate, and the order submission. The server's result code and the
 * room's payment ID choose the next screen: order success, guarantee or payment, or an error
 * dialog with a dial button.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.CommonTools;
import cn.jalvetix.common.util.Constants;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.HotelSourceType;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.Arguments;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRewardDetail;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.item.UserItem;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;
import cn.jalvetix.hotelfinder.model.param.HFOrderCreateParams;
import cn.jalvetix.hotelfinder.model.param.HFRefundDetailParams;
import cn.jalvetix.hotelfinder.model.parser.HotelOrderCreateParser;
import cn.jalvetix.hotelfinder.model.parser.HotelRefundDetailParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderCreateAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRefundDetailAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * Registers itself as both the parse and download listener for each request, so every callback
 * first compares the task ID with mOrderSubmitTaskID or mRewardDetailTaskID.
 */
public class HotelOrderSubmitActivity extends BaseActivity implements
        NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener, View.OnClickListener {

    private static final String TAG = HotelOrderSubmitActivity.class
            .getSimpleName();

    /**
     * Holds the selected hotel, room, dates, uid and login user that this screen reads and that
     * onCreate restores from a saved bundle.
     */
    private HotelFinderApplication mApp;

    private HotelItem mHotelItem;
    private HotelRoomItem mHotelRoom;

    /**
     * Created lazily in submitOrder; the adapter below is rebuilt by onDataParse for each submit
     * response and is then read by the result handlers.
     */
    private BasicSimpleService mHotelOrderSubmitService;
    private HotelOrderCreateAdapter mHotelOrderAdapter;

    /**
     * mHotelRefundDetailAdapter starts as the five-entry table built locally in initRefundData;
     * after a successful refund-detail response, getRefundDetailDone replaces it with the
     * server-parsed adapter.
     */
    private BasicSimpleService mHotelRefundDetailService;
    private HotelRefundDetailAdapter mHotelRefundDetailAdapter;
    private HotelRefundDetailAdapter mServerHotelRefundDetailAdapter;

    /**
     * Check-in and check-out taken from the application; mDayNum is derived from them.
     */
    private Calendar mCheckInDate;
    private Calendar mCheckOutDate;

    /**
     * Both are -1 until their request is issued, and each is overwritten by the ID that
     * getDataFromService returns.
     */
    private int mOrderSubmitTaskID = -1;
    private int mRewardDetailTaskID = -1;

    /**
     * Units being booked, rooms or beds depending on mSaleUnit; it changes only in updateRoomNum,
     * as the dialog index plus one.
     */
    private int mRoomNum = 1;
    private String mSaleUnit;
    /**
     * Stays 1 when either date is missing; otherwise it is the whole number of days between the
     * two dates.
     */
    private int mDayNum = 1;

    /**
     * Whole-currency total sent in the order parameters, computed as (int)(price * mRoomNum *
     * mDayNum).
     */
    private int mTotalPrice = 0;
    /**
     * Refund total as a string, first taken from the one-unit entry of the local table and then
     * from the adapter entry or per-day formula in updateRoomNum.
     */
    private String mRefundValue = null;
    private HotelRewardDetail mRefundDetail;

    private TextView mOrderInfoText;
    private Button mSubmitButton;
    private Button mLoginButton;
    private MenuItem mLoginMenuItem;

    private EditText mOrdererText;
    private EditText mPhoneText;
    private EditText mEmailText;
    private EditText mExtraText;

    /**
     * Copied from the edit fields only after validation passes on submit, so the parameter
     * builders send what was typed at that moment.
     */
    private String mGuestNameValue = null;
    private String mGuestPhoneValue = null;
    private String mGuestEmailValue = null;

    /**
     * Kept in step with the chosen arrive-time index; both start at index 0 to match the label
     * initView shows.
     */
    private String mArriveEarliestTime = null;
    private String mArriveLatestTime = null;

    private String mRemark = null;

    // guests info
    private String[] mGuestNames = null;
    /**
     * Request keys for the extra guest names; index i carries mGuestNames[i], so four keys cover
     * room counts 2 to 5.
     */
    private String[] mGuestNameParams = { "guest_name1", "guest_name2",
            "guest_name3", "guest_name4" };
    private View mFirstGuestNameLayout;
    private View mSecGuestNameLayout;
    private TextView mGuest1Text;
    private TextView mGuest2Text;
    private TextView mGuest3Text;
    private TextView mGuest4Text;

    private int mArriveTimeType = 1;
    /**
     * Stays null unless initGenderView shows the gender group, which sets it to "M" and then to
     * "M" or "F" on each change.
     */
    private String mGenderValue = null;

    /**
     * Resolved from the room's provider ID; it decides whether gender is asked and whether extra
     * guest names are collected.
     */
    private HotelSourceType mSourceType;

    /**
     * Bundle keys that onCreate reads back when the activity is recreated.
     */
    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_HOTEL_ROOM = "extra_hotel_room";
    private static final String EXTRA_HOTEL_ITEM = "extra_hotel_item";
    private static final String EXTRA_CHECK_IN = "extra_check_in";
    private static final String EXTRA_CHECK_OUT = "extra_check_out";

    private static final String DATE_DISPLAY_FORMAT = "yyyy/MM/dd";

    /**
     * Payment-channel code that makes submitSuccess tell OrderSuccessActivity a guarantee is still
     * needed.
     */
    private static final String PHONE_GUARANTEE_CODE = "102";

    /**
     * Caps on the choices in the unit-count dialog: up to 50 when sold by bed, otherwise up to 5.
     */
    final int mMaxBedNum = 50;
    final int mMaxRoomNum = 5;

    /**
     * Starts the screen with no extras; everything it shows comes from the selections already
     * stored in the application object.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, HotelOrderSubmitActivity.class);
        context.startActivity(i);
    }

    /**
     * Any hotel, room, dates, uid or login user found in the saved bundle is written back into the
     * application object before initData reads it from there. The bundle is then cleared so the
     * framework's restore from super gets no leftovers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.w(TAG, "onCreate() -- start");
        super.onCreate(savedInstanceState);

        mApp = (HotelFinderApplication) getApplication();

        if (savedInstanceState != null) {
            HotelRoomItem roomItem = (HotelRoomItem) savedInstanceState
                    .get(EXTRA_HOTEL_ROOM);
            LogUtils.w(TAG, "onCreate() -- hotelRoomItem is " + roomItem);
            if (roomItem != null) {
                mApp.setSelectedHotelRoomItem(roomItem);
            }

            String uid = savedInstanceState.getString(EXTRA_USER_ID);
            if (!StringUtils.isTextEmpty(uid)) {
                mApp.setUid(uid);
            }

            HotelItem hotelItem = (HotelItem) savedInstanceState
                    .get(EXTRA_HOTEL_ITEM);
            if (hotelItem != null) {
                mApp.setSelectedHotelItem(hotelItem);
            }

            Calendar checkInDate = (Calendar) savedInstanceState
                    .get(EXTRA_CHECK_IN);
            if (checkInDate != null) {
                mApp.setCheckIn(checkInDate);
            }

            Calendar checkOutDate = (Calendar) savedInstanceState
                    .get(EXTRA_CHECK_OUT);
            if (checkOutDate != null) {
                mApp.setCheckOut(checkOutDate);
            }
            
            UserItem loginUser = (UserItem) savedInstanceState.get("extra_login_user");

            if (loginUser != null) {
                mApp.setLoginUser(loginUser);
                mApp.setLogin(true);
            }

            savedInstanceState.clear();
        }

        // The layout must be set before initView looks up views, and getRefundDetail needs
        // mHotelItem and mHotelRoom, which initData fills in.
        setContentView(R.layout.hotel_order_submit);

        initData();
        initView();

        getRefundDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
    }

    /**
     * Runs after each return from the login screen as well, so a fresh login fills the orderer
     * fields and hides the login action.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);

        updateLoginState();
    };

    /**
     * Adds one always-visible login action that opens UserLoginActivity, hidden when already
     * logged in. The item is kept so updateLoginState can toggle it later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(getString(R.string.title_login));
        menuItem.setIcon(R.drawable.login_button_normal);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(
                    com.actionbarsherlock.view.MenuItem item) {
                Intent intent = new Intent(HotelOrderSubmitActivity.this,
                        UserLoginActivity.class);
                startActivity(intent);

                return true;
            }
        });

        if (mHFApplication.isLogin()) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        mLoginMenuItem = menuItem;

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy() -- start");
        super.onDestroy();
    }

    /**
     * Sets mHotelItem from the application as a side effect and uses the hotel name as the title,
     * falling back to the base title when there is no hotel or its name is empty.
     */
    @Override
    protected String getActionBarTitle() {
        String hotelName = null;
        mHotelItem = mHFApplication.getSelectedHotelItem();
        if (mHotelItem != null) {
            hotelName = mHotelItem.getName();
            if (!StringUtils.isTextEmpty(hotelName)) {
                return hotelName;
            }
        }
        return super.getActionBarTitle();
    }

    /**
     * When logged in, fills name and phone from the login user on each call, overwriting any typed
     * text; email is set only when the user has one, so a typed email survives.
     */
    private void updateLoginState() {
        if (mApp.isLogin()) {
            if (mLoginMenuItem != null) {
                mLoginMenuItem.setVisible(false);
            }

            UserItem userItem = mApp.getLoginUser();
            if (userItem != null) {
                mOrdererText.setText(userItem.getName());
                mPhoneText.setText(userItem.getTelephone());
                if (!StringUtils.isTextEmpty(userItem.getEmail())) {
                    mEmailText.setText(userItem.getEmail());
                }
            }
        } else {
            if (mLoginMenuItem != null) {
                mLoginMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Fills the summary views from the state that initData prepared, wires clicks for the
     * room-count, arrive-time, submit and refund-help views, and hides or shows the extra
     * guest-name and gender rows.
     */
    private void initView() {
        endLoading();

        LogUtils.d(TAG, "initView() -- mHotelItem is " + mHotelItem);

        if (mHotelItem != null) {
            LogUtils.d(TAG, "initView() -- mHotelItem.getName is "
                    + mHotelItem.getName());
        }

        // hotel information
        TextView roomNumText = (TextView) findViewById(R.id.room_num_text);
        String roomNumStr = null;
        // With no sale unit the generic room-count string is used; "bed" and "room" get localized
        // unit words, and any other unit text is appended as given, for example 2 plus "suite"
        // gives "2suite".
        if (StringUtils.isTextEmpty(mSaleUnit)) {
            roomNumStr = mDisplayFormat.formatRoomNumber(Integer
                    .toString(mRoomNum));
        } else {
            StringBuilder builder = new StringBuilder().append(mRoomNum);
            if ("bed".equals(mSaleUnit)) {
                builder.append(getString(R.string.person_unit));
            } else if ("room".equals(mSaleUnit)) {
                builder.append(getString(R.string.room_unit));
            } else {
                builder.append(mSaleUnit);
            }
            roomNumStr = builder.toString();
        }
        roomNumText.setText(roomNumStr);
        roomNumText.setOnClickListener(this);

        TextView arriveTimeText = (TextView) findViewById(R.id.arrive_time_text);
        // Index 0 here matches the earliest and latest times that initData set, so the label and
        // the sent values agree before any choice is made.
        arriveTimeText.setText(Constants.ARRIVE_TIME_LIST[0]);
        arriveTimeText.setOnClickListener(this);

        TextView roomTypeText = (TextView) findViewById(R.id.room_type_text);
        String roomTypeDesc = StringUtils.getTrimedText(mHotelRoom.getRoom()
                .getName());
        String foodServiceDesc = null;
        if (mHotelRoom.getRate() != null) {
            foodServiceDesc = StringUtils.getTrimedText(mHotelRoom.getRate()
                    .getName());
        }
        roomTypeText.setText(mDisplayFormat.formatRoomTypeDesc(roomTypeDesc,
                foodServiceDesc));

        TextView liveDaysText = (TextView) findViewById(R.id.live_days_desc);
        liveDaysText.setText(mDisplayFormat.formatLiveDaysDesc(mCheckInDate,
                mCheckOutDate));

        TextView dayNumText = (TextView) findViewById(R.id.day_num_text);
        dayNumText.setText(mDisplayFormat.formatDayNumber(Integer
                .toString(mDayNum)));

        TextView paymentText = (TextView) findViewById(R.id.payment_text);
        if (mHotelRoom.getPayment() != null) {
            paymentText.setText(StringUtils.getTrimedText(mHotelRoom
                    .getPayment().getName()));
        }

        TextView totalPriceText = (TextView) findViewById(R.id.total_price_text);
        // For a price of "299.5", 1 unit and 3 nights: 299.5 * 1 * 3 = 898.5, truncated to 898.
        mTotalPrice = (int) (Double.parseDouble(StringUtils
                .getTrimedText(mHotelRoom.getPrice()))
                * mRoomNum * mDayNum);
        totalPriceText.setText(mDisplayFormat.formatPriceDesc(Integer
                .toString(mTotalPrice)));

        TextView refundText = (TextView) findViewById(R.id.refund_text);
        // Shows the room's per-day refund times units and days; calculateTotalRefund returns 0
        // when there is no refund or it cannot be parsed.
        refundText.setText(mDisplayFormat.formatPriceDesc(Integer
                .toString(calculateTotalRefund())));

        // guests info
        mFirstGuestNameLayout = findViewById(R.id.first_guest_name_layout);
        mSecGuestNameLayout = findViewById(R.id.sec_guest_name_layout);
        mGuest1Text = (TextView) findViewById(R.id.guest_name1_text);
        mGuest2Text = (TextView) findViewById(R.id.guest_name2_text);
        mGuest3Text = (TextView) findViewById(R.id.guest_name3_text);
        mGuest4Text = (TextView) findViewById(R.id.guest_name4_text);

        mOrdererText = (EditText) findViewById(R.id.real_name_text);
        mPhoneText = (EditText) findViewById(R.id.phone_num_text);
        mEmailText = (EditText) findViewById(R.id.email_text);
        mExtraText = (EditText) findViewById(R.id.other_text);

        mOrderInfoText = (TextView) findViewById(R.id.order_info_desc);

        LogUtils.d(
                TAG,
                "initView() -- mHotelRoom.getGuarantee() is "
                        + mHotelRoom.getGuarantee());
        // The room's guarantee text, trimmed, replaces the order-info text only when present.
        if (!StringUtils.isTextEmpty(mHotelRoom.getGuarantee())) {
            mOrderInfoText.setText(mHotelRoom.getGuarantee().trim());
        }

        updateOtherGuestInfoLayout();

        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);

        initGenderView();

        View helpView = findViewById(R.id.refund_help);
        helpView.setOnClickListener(this);

        View emailLayout = findViewById(R.id.email_layout);
        // The email row is shown for every source; checkEmailFormat decides whether it may be left
        // empty.
        emailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Multiplies the per-day refund by units and days before truncating: "12.8" for 1 unit and 3
     * days gives (int)38.4 = 38. A missing refund or any parse error gives 0.
     */
    private int calculateTotalRefund() {
        int result = 0;
        if (mHotelRoom.getRefund() != null) {
            try {
                result = (int) (Double.parseDouble(mHotelRoom.getRefund())
                        * mRoomNum * mDayNum);
            } catch (Exception e) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * True only when the room's sell unit is exactly "bed"; a null room item, room or unit gives
     * false.
     */
    private boolean isHotelSoldByBedUnit(HotelRoomItem hotelRoomItem) {
        boolean result = false;

        if (hotelRoomItem != null) {
            HotelRoomItem.Room room = hotelRoomItem.getRoom();
            if (room != null && room.getSellUnit() != null) {
                if ("bed".equals(room.getSellUnit())) {
                    result = true;
                }
            }
        }

        return result;
    }

    private void updateOtherGuestInfoLayout() {
        LogUtils.d(TAG, "updateOtherGuestInfoLayout() -- mRoomNum is "
                + mRoomNum);

        // Extra guest-name rows appear only for sources that collect them and only from 2 units.
        // Counts above 5 (beds) show the four rows of 5.
        if (!validSourceID() || mRoomNum <= 1) {
            mFirstGuestNameLayout.setVisibility(View.GONE);
            mSecGuestNameLayout.setVisibility(View.GONE);
        } else {
            // Case n shows n - 1 name fields, for guests 2 to n. Clamping to mMaxRoomNum sends bed
            // counts above 5 to case 5, and a count of 1 never reaches the switch.
            switch (Math.min(mRoomNum, mMaxRoomNum)) {
            case 2:
                mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest1Text.setVisibility(View.VISIBLE);
                mGuest2Text.setVisibility(View.GONE);
                mSecGuestNameLayout.setVisibility(View.GONE);
                break;
            case 3:
                mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest1Text.setVisibility(View.VISIBLE);
                mGuest2Text.setVisibility(View.VISIBLE);
                mSecGuestNameLayout.setVisibility(View.GONE);
                break;
            case 4:
                mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest1Text.setVisibility(View.VISIBLE);
                mGuest2Text.setVisibility(View.VISIBLE);
                mSecGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest3Text.setVisibility(View.VISIBLE);
                mGuest4Text.setVisibility(View.GONE);
                break;
            case 5:
                mFirstGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest1Text.setVisibility(View.VISIBLE);
                mGuest2Text.setVisibility(View.VISIBLE);
                mSecGuestNameLayout.setVisibility(View.VISIBLE);
                mGuest3Text.setVisibility(View.VISIBLE);
                mGuest4Text.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The room must be read first, since the sale unit, source type and refund table all come from
     * it. mDayNum must be set before initRefundData, because each table entry multiplies by it.
     */
    private void initData() {
        mHotelRoom = getSelectedHotelRoom();
        if (mHotelRoom.getRoom() != null) {
            mSaleUnit = mHotelRoom.getRoom().getSellUnit();
        }

        mSourceType = HotelSourceType.getBySouceId(mHotelRoom.getProviderID());

        mHotelItem = mApp.getSelectedHotelItem();
        mCheckInDate = mApp.getCheckIn();
        mCheckOutDate = mApp.getCheckOut();

        if (mCheckInDate != null && mCheckOutDate != null) {
            mDayNum = calculateDayDifference(mCheckInDate.getTime(),
                    mCheckOutDate.getTime());
        }

        // Entry 0 is the one-unit row, matching the starting mRoomNum of 1.
        initRefundData();
        mRefundDetail = mHotelRefundDetailAdapter.get(0);
        mRefundValue = mRefundDetail.getTotal();

        mArriveEarliestTime = Constants.ARRIVE_EARLIEST_TIME_LIST[0];
        mArriveLatestTime = Constants.ARRIVE_LATEST_TIME_LIST[0];

    }

    /**
     * Integer division truncates: a 48-hour gap of 172,800,000 ms gives 2, and a 47-hour gap gives
     * 1.
     */
    private int calculateDayDifference(Date earlyDate, Date laterDate) {
        long diffValue = laterDate.getTime() - earlyDate.getTime();
        return (int) (diffValue / 1000 / 60 / 60 / 24);
    }

    private HotelRoomItem getSelectedHotelRoom() {
        HotelFinderApplication application = (HotelFinderApplication) getApplication();
        return application.getSelectedHotelRoomItem();
    }

    /**
     * Builds a local refund table for 1 to 5 units, used until the server's table arrives. A
     * missing refund counts as "0".
     */
    private void initRefundData() {
        String refundPerDay = null;
        if (mHotelRoom.getRefund() == null)
            refundPerDay = "0";
        else
            refundPerDay = mHotelRoom.getRefund();

        mHotelRefundDetailAdapter = new HotelRefundDetailAdapter();

        HotelRewardDetail rewardDetail1 = new HotelRewardDetail();
        rewardDetail1.setNumRoom("1");
        // The cast applies to the parsed value before multiplying: "12.8" for 3 days gives 12 * 3
        // * 1 = 36 here, and 12 * 3 * 2 = 72 in the two-unit entry.
        String refundValue1 = ""
                + (int) Double.parseDouble(refundPerDay) * mDayNum * 1;
        rewardDetail1.setTotal(refundValue1);
        mHotelRefundDetailAdapter.add(rewardDetail1);

        HotelRewardDetail rewardDetail2 = new HotelRewardDetail();
        rewardDetail2.setNumRoom("2");
        String refundValue2 = ""
                + (int) Double.parseDouble(refundPerDay) * mDayNum * 2;
        rewardDetail2.setTotal(refundValue2);
        mHotelRefundDetailAdapter.add(rewardDetail2);

        HotelRewardDetail rewardDetail3 = new HotelRewardDetail();
        rewardDetail3.setNumRoom("3");
        String refundValue3 = ""
                + (int) Double.parseDouble(refundPerDay) * mDayNum * 3;
        rewardDetail3.setTotal(refundValue3);
        mHotelRefundDetailAdapter.add(rewardDetail3);

        HotelRewardDetail rewardDetail4 = new HotelRewardDetail();
        rewardDetail4.setNumRoom("4");
        String refundValue4 = ""
                + (int) Double.parseDouble(refundPerDay) * mDayNum * 4;
        rewardDetail4.setTotal(refundValue4);
        mHotelRefundDetailAdapter.add(rewardDetail4);

        HotelRewardDetail rewardDetail5 = new HotelRewardDetail();
        rewardDetail5.setNumRoom("5");
        String refundValue5 = ""
                + (int) Double.parseDouble(refundPerDay) * mDayNum * 5;
        rewardDetail5.setTotal(refundValue5);
        mHotelRefundDetailAdapter.add(rewardDetail5);
    }

    /**
     * Requests the server's refund detail for this hotel, provider, rate, room, price and stay.
     * The check-in and check-out dates are read from the application and formatted with a zero day
     * offset. The response comes back through onDataParse and onHttpDownLoadDone under
     * mRewardDetailTaskID.
     */
    private void getRefundDetail() {
        if (mHotelRefundDetailService == null) {
            mHotelRefundDetailService = (BasicSimpleService) ServiceFactory
                    .instance().createService(IService.SIMPLE);
        }

        mRewardDetailTaskID = mHotelRefundDetailService
                .getDataFromService(
                        new HFRefundDetailParams(mApp.getUid(), mHotelItem
                                .getId(), mHotelRoom.getProviderID(),
                                mHotelRoom.getRate() == null ? null : mHotelRoom.getRate().getId(), mHotelRoom
                                        .getRoom().getId(),
                                mHotelRoom.getPrice(), StringUtils
                                        .getOtherDayByString(mApp.getCheckIn()
                                                .getTime(), 0), StringUtils
                                        .getOtherDayByString(mApp.getCheckOut()
                                                .getTime(), 0)), this, this);
    }

    /**
     * After the swap, updateRoomNum reads refund totals from the server entries. The refund text
     * shown here is still recomputed from the room's per-day refund for the current count.
     */
    private void getRefundDetailDone() {
        mHotelRefundDetailAdapter = mServerHotelRefundDetailAdapter;

        TextView refundText = (TextView) findViewById(R.id.refund_text);
        refundText.setText(mDisplayFormat.formatPriceDesc(Integer
                .toString(calculateTotalRefund())));
    }

    /**
     * Builds the labels for the unit-count dialog, where item i stands for i + 1 units.
     */
    private String[] getRoomNumItems() {
        String unit;

        if (StringUtils.isTextEmpty(mSaleUnit)) {
            unit = getString(R.string.room_unit);
        } else {
            if ("bed".equals(mSaleUnit)) {
                unit = getString(R.string.person_unit);
            } else if ("room".equals(mSaleUnit)) {
                unit = getString(R.string.room_unit);
            } else {
                unit = mSaleUnit;
            }
        }

        int count = 0;

        // Sold by bed: the available count capped at 50, or an empty list when the count is
        // absent. Otherwise: the available count capped at 5, or 5 when the count is absent. An
        // available count that is not an integer makes parseInt throw.
        if ("bed".equals(mHotelRoom.getRoom().getSellUnit())) {
            if (mHotelRoom != null && mHotelRoom.getRoom() != null
                    && mHotelRoom.getRoom().getAvaiCount() != null) {
                count = Integer.parseInt(mHotelRoom.getRoom().getAvaiCount());

                if (count > mMaxBedNum) {
                    count = mMaxBedNum;
                }
            }
        } else if (mHotelRoom != null && mHotelRoom.getRoom() != null
                && mHotelRoom.getRoom().getAvaiCount() != null) {
            count = Integer.parseInt(mHotelRoom.getRoom().getAvaiCount());
            if (count > mMaxRoomNum) {
                count = mMaxRoomNum;
            }
        } else {
            count = mMaxRoomNum;
        }
        String[] items = new String[count];

        for (int i = 0; i < count; i++) {
            double priceValue = Double.parseDouble(mHotelRoom.getPrice());
            int priceInt = (int) priceValue;
            // Price is truncated before multiplying: for price "299.5", item 2 reads "3" + unit +
            // "/897" followed by the currency suffix.
            items[i] = "" + (i + 1) + unit + "/" + ((i + 1) * priceInt) + "元";
        }

        return items;
    }

    /**
     * The index is the position picked in the getRoomNumItems dialog, so the unit count is index +
     * 1. Everything derived from mRoomNum is recomputed here: label, total, refund and the
     * guest-name slots.
     */
    private void updateRoomNum(int index) {
        mRoomNum = index + 1;

        String refundPerDay = null;
        if (mHotelRoom.getRefund() == null)
            refundPerDay = "0";
        else
            refundPerDay = mHotelRoom.getRefund();
        
        TextView roomNumText = (TextView) findViewById(R.id.room_num_text);
        String roomNumStr = null;
        if (StringUtils.isTextEmpty(mSaleUnit)) {
            roomNumStr = mDisplayFormat.formatRoomNumber(Integer
                    .toString(mRoomNum));
        } else {
            StringBuilder builder = new StringBuilder().append(mRoomNum);
            if ("bed".equals(mSaleUnit)) {
                builder.append(getString(R.string.person_unit));
            } else if ("room".equals(mSaleUnit)) {
                builder.append(getString(R.string.room_unit));
            } else {
                builder.append(mSaleUnit);
            }
            roomNumStr = builder.toString();
        }
        roomNumText.setText(roomNumStr);

        TextView totalPriceText = (TextView) findViewById(R.id.total_price_text);
        // The total is set once as a bare number and then replaced with the formatted price text
        // when the trimmed price is not null; both use the same truncated product.
        mTotalPrice = (int) (Double.parseDouble(mHotelRoom.getPrice().trim())
                * mRoomNum * mDayNum);
        totalPriceText.setText(mTotalPrice + "");
        String priceStr = StringUtils.getTrimedText(mHotelRoom.getPrice());
        if (priceStr != null) {
            double priceValue = Double.parseDouble(priceStr);
            int priceInt = (int) (priceValue * mRoomNum * mDayNum);
            totalPriceText.setText(mDisplayFormat.formatPriceDesc(Integer
                    .toString(priceInt)));
        }

        TextView refundText = (TextView) findViewById(R.id.refund_text);
        // Dialog index i matches adapter entry i, which holds the total for i + 1 units. Past the
        // end of the adapter, the total is the truncated per-day refund times days times units.
        if (index < mHotelRefundDetailAdapter.size()) {
            mRefundDetail = mHotelRefundDetailAdapter.get(index);
            mRefundValue = mRefundDetail.getTotal();
        } else {
            int perDayValue = (int) Double.parseDouble(refundPerDay);
            mRefundValue = "" + perDayValue * mDayNum * mRoomNum;
        }

        refundText.setText(mDisplayFormat.formatPriceDesc(mRefundValue));

        // The name array gets one slot per extra guest, for example 3 slots for 4 rooms. It is
        // left unchanged when names are not collected, so validOtherGuestInfo and the parameter
        // builders only read it when they are.
        if (!validSourceID() || mRoomNum <= 1) {
        } else {
            mGuestNames = new String[mRoomNum - 1];
        }

        updateOtherGuestInfoLayout();
    }

    /**
     * The index comes from the arrive-time dialog and selects matching entries from the label,
     * earliest and latest lists, which therefore must be the same length.
     */
    private void updateArriveTime(int index) {
        TextView arriveTimeText = (TextView) findViewById(R.id.arrive_time_text);
        arriveTimeText.setText(Constants.ARRIVE_TIME_LIST[index]);

        mArriveEarliestTime = Constants.ARRIVE_EARLIEST_TIME_LIST[index];
        mArriveLatestTime = Constants.ARRIVE_LATEST_TIME_LIST[index];
    }

    /**
     * The dialog title depends on whether the room is sold by bed. The item list comes from
     * getRoomNumItems.
     */
    private void showRoomNumDialog() {
        String title = null;
        if (isHotelSoldByBedUnit(mHotelRoom)) {
            title = getString(R.string.hotel_person_num_dialog_title);
        } else {
            title = getString(R.string.hotel_room_num_dialog_title);
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, "onClick() -- which is " + which);
                // which is the 0-based position in the getRoomNumItems list.
                updateRoomNum(which);
            }
        };

        new AlertDialog.Builder(this).setTitle(title)
                .setItems(getRoomNumItems(), listener).show();
    }

    /**
     * The dialog items are the same list that updateArriveTime indexes, so which can be passed on
     * unchanged.
     */
    private void showArriveTimeDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.hotel_arrive_time_dialog_title)
                .setItems(Constants.ARRIVE_TIME_LIST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateArriveTime(which);
                    }
                }).show();
    }

    /**
     * Only the QINGMANGGUO source shows the gender group, preset to "M"; the male button gives "M"
     * and any other checked button gives "F". For other sources the group is hidden and
     * mGenderValue stays null.
     */
    private void initGenderView() {
        if (mSourceType == HotelSourceType.QINGMANGGUO) {
            View genderLayout = findViewById(R.id.orderer_gender_layout);

            genderLayout.setVisibility(View.VISIBLE);
            RadioGroup group = (RadioGroup) findViewById(R.id.gender_group);
            mGenderValue = "M";

            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    LogUtils.d(TAG, "onCheckedChanged() -- start");
                    if (checkedId == R.id.male_button) {
                        mGenderValue = "M";
                    } else {
                        mGenderValue = "F";
                    }
                }
            };

            group.setOnCheckedChangeListener(listener);
        } else {
            View genderLayout = findViewById(R.id.orderer_gender_layout);
            genderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * False for HUBS, YAOCHUFA and QINGMANGGUO, which take no extra guest names; true for every
     * other source, including a null source type.
     */
    private boolean validSourceID() {
        return (HotelSourceType.HUBS != mSourceType
                && HotelSourceType.YAOCHUFA != mSourceType && HotelSourceType.QINGMANGGUO != mSourceType);
    }

    /**
     * Shows a loading dialog, which the result handlers dismiss. When the payment ID is "2", the
     * payment and channel fields are left null in the request; otherwise the room's payment ID and
     * first channel are sent.
     */
    private void submitOrder() {
        showLoadingDialog(getString(R.string.submit_order_tips), true);
        if (mHotelOrderSubmitService == null) {
            mHotelOrderSubmitService = (BasicSimpleService) ServiceFactory
                    .instance().createService(IService.SIMPLE);
        }

        if (isNeedToPrepay()) {
            mOrderSubmitTaskID = mHotelOrderSubmitService.getDataFromService(
                    getCreatePaymentOrderParams(), this, this);
        } else {
            mOrderSubmitTaskID = mHotelOrderSubmitService.getDataFromService(
                    getOrderCreateParams(), this, this);
        }

    }

    /**
     * Shows the server's error text with a dial button that calls the number from the last submit
     * response, or a fixed fallback number when there is no adapter or no number.
     */
    private void submitOrderFailed(String message) {
        endLoadingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.notice_error_title2)
                .setMessage(message)
                .setPositiveButton(R.string.dial_phone_message,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String tel = null;
                                if (mHotelOrderAdapter != null) {
                                    tel = mHotelOrderAdapter.getTel();
                                }
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel://"
                                                + (tel == null ? "400-000-0000"
                                                        : tel)));
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    /**
     * Same dial dialog as above but with the generic network-error message, used when the response
     * could not be parsed.
     */
    private void submitOrderFailed() {
        endLoadingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.notice_error_title2)
                .setMessage(R.string.common_network_error)
                .setPositiveButton(R.string.dial_phone_message,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String tel = null;
                                if (mHotelOrderAdapter != null) {
                                    tel = mHotelOrderAdapter.getTel();
                                }
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel://"
                                                + (tel == null ? "400-000-0000"
                                                        : tel)));
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, null);

        builder.create().show();
    }

    /**
     * Payment code "0" or "1" together with channel "0" opens HotelGuaranteeActivity with the
     * order parameters plus payment_channel. Code "2" goes to payment(). Any other pair only
     * dismisses the loading dialog.
     */
    private void guarantee(String channel, String payCode) {
        endLoadingDialog();
        if (payCode.equals("1") || payCode.equals("0")) {
            if (channel.equals("0")) {
                HFHttpParam param = getOrderCreateParams();
                param.setParam("payment_channel", channel);
                Intent intent = new Intent(HotelOrderSubmitActivity.this,
                        HotelGuaranteeActivity.class);
                intent.putExtra("extra_param", param);
                intent.putExtra("extra_source_id", mHotelRoom.getProviderID());
                startActivity(intent);
            }
        } else if (payCode.equals("2")) {
            payment();
        }
    }

    private void submitOrderDone() {
        endLoadingDialog();

        submitSuccess();
    }

    /**
     * For prepaid rooms, goes to payment only if the response's prepay price parses as a number,
     * and shows an error notice if not. Other rooms open OrderSuccessActivity with the returned
     * order.
     */
    private void submitSuccess() {
        if (isNeedToPrepay()) {
            if (!isPrepayPriceValid()) {
                CommonTools.showNoticeDialog(this,
                        getString(R.string.notice_error_title2),
                        getString(R.string.prepay_price_invalid_message));
            } else {
                payment();
            }
        } else {
            Intent intent = new Intent(this, OrderSuccessActivity.class);
            if (PHONE_GUARANTEE_CODE.equals(mHotelOrderAdapter.getOrder().getPaymentChanelCode())) {
                intent.putExtra("extra_need_guarantee", true);
            }
            intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
            startActivity(intent);
        }
    }

    /**
     * True only when the room has a payment whose ID is "2".
     */
    private boolean isNeedToPrepay() {
        boolean result = false;

        HotelRoomItem.Payment payment = mHotelRoom.getPayment();
        if (payment == null) {
            result = false;
        } else {
            if ("2".equals(payment.getId())) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * False when the order, its arguments or a numeric prepay price is missing. A null prepay
     * price makes parseDouble throw NullPointerException, which is caught like a format error.
     */
    private boolean isPrepayPriceValid() {
        LogUtils.d(TAG, "isPrepayPriceValid() -- start");
        boolean result = false;

        NormalOrderItem orderItem = mHotelOrderAdapter.getOrder();
        if (orderItem == null) {
            LogUtils.d(TAG, "isPrepayPriceValid() -- orderItem is null");
            result = false;
        } else {
            Arguments arguments = orderItem.getArguments();
            if (arguments == null) {
                LogUtils.d(TAG, "isPrepayPriceValid() -- arguments is null");
                result = false;
            } else {
                String prepayPrice = arguments.getPrepayPrice();
                LogUtils.d(TAG, "isPrepayPriceValid() -- prepayPriceStr");
                try {
                    Double.parseDouble(prepayPrice);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Runs each response through the parser for its task, filling a fresh adapter. It returns
     * "Success" when parsing finishes without SAXException and null otherwise; other task IDs also
     * get null.
     */
    @Override
    public String onDataParse(int taskId, String dataString) {
        String result = null;

        if (taskId == mOrderSubmitTaskID) {
            try {
                mHotelOrderAdapter = new HotelOrderCreateAdapter();
                Xml.parse(dataString, new HotelOrderCreateParser(
                        mHotelOrderAdapter));

                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (taskId == mRewardDetailTaskID) {
            try {
                mServerHotelRefundDetailAdapter = new HotelRefundDetailAdapter();
                Xml.parse(dataString, new HotelRefundDetailParser(
                        mServerHotelRefundDetailAdapter));

                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * For the order task, result code "0" means created, "1001" hands the server's payment channel
     * and code to guarantee(), and any other code shows its error description with the hotel name.
     * A failed parse shows the network-error dialog. A refund response is used only when it parsed
     * and its code is "0"; otherwise the local table stays.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String parseResult) {
        if (taskId == mOrderSubmitTaskID) {
            if ("Success".equals(parseResult)) {
                if ("0".equals(mHotelOrderAdapter.getCode())) {
                    submitOrderDone();
                } else if("1001".equals(mHotelOrderAdapter.getCode())) {
                    guarantee(mHotelOrderAdapter.getPaymentChannel(), mHotelOrderAdapter.getPaymentCode());
                } else {
                    submitOrderFailed(getString(R.string.order_submit_error,
                            mHotelOrderAdapter.getErrorDescription(),
                            mHotelItem.getName()));
                }
            } else {
                submitOrderFailed();
            }
        } else if (taskId == mRewardDetailTaskID) {
            if ("Success".equals(parseResult)
                    && "0".equals(mServerHotelRefundDetailAdapter.getCode())) {
                getRefundDetailDone();
            }
        }
    }

    /**
     * super.onClick runs first, so the base class handles shared views such as back before this
     * switch.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick() -- start");
        super.onClick(view);
        
        switch (view.getId()) {
        case R.id.submit_button: {
            UmengUtil.onEvent(this, "Order", "Submit");
            // Checks run in order and stop at the first failure, so the user sees one toast at a
            // time: required fields, gender, phone format, email.
            if (!checkRequiredField() || !checkGender() || !checkPhoneNumberFormat()
            	|| !checkEmailFormat()) {
                return;
            }

            mGuestNameValue = mOrdererText.getText().toString();
            mGuestPhoneValue = mPhoneText.getText().toString();
            mGuestEmailValue = mEmailText.getText().toString();
            mRemark = mExtraText.getText().toString();
            
            // Same source test as validSourceID: extra guest names are checked only for sources
            // that collect them.
            if (HotelSourceType.HUBS != mSourceType
                    && mSourceType != HotelSourceType.YAOCHUFA && mSourceType != HotelSourceType.QINGMANGGUO) {
                if (!validOtherGuestInfo()) {
                    Toast.makeText(this, R.string.other_guest_info_invalid,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String payId = null;

            HotelRoomItem.Payment payment = mHotelRoom.getPayment();
            
            Log.d(TAG, "onClick() -- payment is " + payment);
            if (payment != null) {
                payId = payment.getId();
            }

            LogUtils.d(TAG, "onClick() -- paymentId is " + payId);

            // Payment IDs "0" and "2" submit to the server. ID "1" goes straight to guarantee()
            // with the first channel, which proceeds only when that channel's ID is "0". A missing
            // or other ID does nothing further.
            if ("0".equals(payId) || "2".equals(payId)) {
                submitOrder();
                
            } else if ("1".equals(payId)) {
                guarantee(mHotelRoom.getPayment()
                        .getChannels().get(0).getId(), payId);
            }

        }
            break;

        case R.id.right_button: {
            UmengUtil.onEvent(this, "Order", "sel-login");

            Intent i = new Intent(this, UserLoginActivity.class);
            startActivity(i);
        }
            break;

        case R.id.back_layout: {
            UmengUtil.onEvent(this, "Order", "Back");
        }
            break;

        case R.id.arrive_time_text: {
            UmengUtil.onEvent(this, "Order", "ArriveTime");
            showArriveTimeDialog();
        }
            break;

        case R.id.room_num_text: {
            showRoomNumDialog();
        }
            break;

        case R.id.refund_help:{
            UmengUtil.onEvent(this, "Order", "sel-refund-detail");
            
            RefundActivity.launchRefundHelp(this, "http://www.help.example/faq.html");
        }
            break;
            
        default:
            break;
        }
    }

    /**
     * isMoPhone returns 0 for an accepted number; any other value is used as the string resource
     * for the toast.
     */
    private boolean checkPhoneNumberFormat() {
        boolean result = true;
        
        int phoneResult = StringUtils.isMoPhone(mPhoneText.getText().toString());

        if (phoneResult != 0) {
            Toast.makeText(this, getResources().getString(phoneResult),
                    Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }
    
    /**
     * For provider ID "7" an empty email is refused and a typed one must be valid. For other
     * providers an empty email passes, and a typed one must be valid.
     */
    private boolean checkEmailFormat() {
        boolean result = true;
        
        if (StringUtils.isTextEmpty(mEmailText.getText().toString()) && (mHotelRoom.getProviderID().equals("7"))){
            Toast.makeText(this, R.string.hotel_order_email_null,
                    Toast.LENGTH_LONG).show();
            result = false;
        }else if (!StringUtils.isTextEmpty(mEmailText.getText().toString()) || mHotelRoom.getProviderID().equals("7")){
            result = StringUtils.isValidEmail(mEmailText.getText().toString());
            if (!result){
                Toast.makeText(this, R.string.hotel_email_invalid_message,
                        Toast.LENGTH_LONG).show();
            }
        }

        return result;
    }

    /**
     * Applies only to provider ID "7", which fails when mGenderValue is empty; mGenderValue is set
     * only by the gender group that initGenderView shows.
     */
    private boolean checkGender() {
        boolean result = true;
        
        if (mHotelRoom.getProviderID().equals("7")){
            if (StringUtils.isTextEmpty(mGenderValue)){
                result = false;
            }
            if (!result){
                Toast.makeText(this, R.string.hotel_order_gendar_error,
                        Toast.LENGTH_LONG).show();
            }
        }

        return result;
        
    }
    
    /**
     * The name is checked before the phone, so only the first missing field is reported.
     */
    private boolean checkRequiredField() {
        boolean result = false;

        if (StringUtils.isTextEmpty(mOrdererText.getText().toString())) {
            Toast.makeText(this, R.string.hotel_orderer_required_message,
                    Toast.LENGTH_LONG).show();
        } else if (StringUtils.isTextEmpty(mPhoneText.getText().toString())) {
            Toast.makeText(this, R.string.hotel_phone_required_message,
                    Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Wraps the food service in parentheses when present: "Deluxe" with "Breakfast" gives
     * "Deluxe(Breakfast)".
     */
    private String formatRoomTypeDesc(String roomType, String foodService) {
        StringBuilder strBuilder = new StringBuilder(roomType);
        if (!StringUtils.isTextEmpty(foodService)) {
            strBuilder.append("(").append(foodService).append(")");
        }

        return strBuilder.toString();
    }

    /**
     * The visible name fields are copied into mGuestNames for 2..5 rooms (above 5 beds, the four
     * fields of 5). Then every slot up to min(mRoomNum, 5) - 1 must be non-empty.
     */
    private boolean validOtherGuestInfo() {
        boolean result = true;

        switch (Math.min(mRoomNum, mMaxRoomNum)) {
        case 2: {
            EditText guestNameText = (EditText) findViewById(R.id.guest_name1_text);
            mGuestNames[0] = guestNameText.getText().toString();
        }
            break;

        case 3: {
            EditText guestNameText = (EditText) findViewById(R.id.guest_name1_text);
            mGuestNames[0] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name2_text);
            mGuestNames[1] = guestNameText.getText().toString();
        }
            break;

        case 4: {
            EditText guestNameText = (EditText) findViewById(R.id.guest_name1_text);
            mGuestNames[0] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name2_text);
            mGuestNames[1] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name3_text);
            mGuestNames[2] = guestNameText.getText().toString();
        }
            break;

        case 5: {
            EditText guestNameText = (EditText) findViewById(R.id.guest_name1_text);
            mGuestNames[0] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name2_text);
            mGuestNames[1] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name3_text);
            mGuestNames[2] = guestNameText.getText().toString();
            guestNameText = (EditText) findViewById(R.id.guest_name4_text);
            mGuestNames[3] = guestNameText.getText().toString();
        }
            break;

        default:
            break;
        }

        // The slot count matches the switch above, so for 4 rooms slots 0 to 2 are read and
        // checked and the first empty one fails.
        for (int i = 0; i < Math.min(mRoomNum, mMaxRoomNum) - 1; i++) {
            if (StringUtils.isTextEmpty(mGuestNames[i])) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Sends the unit count in two argument positions and the total from mTotalPrice, so
     * updateRoomNum must have run for the current count. Also sends the room's payment ID and
     * first channel ID.
     */
    private HFHttpParam getOrderCreateParams() {
        Log.d(TAG, "getOrderCreateParams() -- start");

        Log.d(TAG, "getOrderCreateParams()--user id is " + mApp.getUid());
        HFOrderCreateParams param = new HFOrderCreateParams(mApp.getUid(),
                StringUtils.getTrimedText(mHotelItem.getId()),
                StringUtils.getTrimedText(mHotelRoom.getProviderID()),
                StringUtils.getTrimedText(mHotelRoom.getRate() == null ? null : mHotelRoom.getRate().getId()),
                StringUtils.getTrimedText(mHotelRoom.getRoom().getId()),
                StringUtils.getOtherDayByString(mCheckInDate),
                StringUtils.getOtherDayByString(mCheckOutDate), mRoomNum + "",
                StringUtils.getTrimedText(mHotelRoom.getPrice()),
                mTotalPrice + "", mRoomNum + "",
                StringUtils.getTrimedText(mHotelRoom.getGuestType()),
                mGenderValue, mGuestNameValue, mGuestPhoneValue,
                mGuestEmailValue, mRemark, mArriveEarliestTime,
                mArriveLatestTime, mRefundValue, StringUtils
                        .getTrimedText(mHotelRoom.getPayment().getId()),
                getChannelParam(), null, null, mHotelRoom.isSale());

        // mGuestNameParams has four keys, enough for rooms 2..5. This matches the five-room cap in
        // getRoomNumItems for non-bed rooms; above 5 beds the four names shown are sent.
        if (validSourceID() && mRoomNum > 1) {
            for (int i = 0; i < Math.min(mRoomNum, mMaxRoomNum) - 1; i++) {
                param.setParam(mGuestNameParams[i], mGuestNames[i]);
            }
        }

        return param;
    }
    
    /**
     * Same fields as getOrderCreateParams, but the payment ID and channel arguments are null; used
     * when the room is prepaid.
     */
    private HFHttpParam getCreatePaymentOrderParams() {
        HFOrderCreateParams param = new HFOrderCreateParams(mApp.getUid(),
                StringUtils.getTrimedText(mHotelItem.getId()),
                StringUtils.getTrimedText(mHotelRoom.getProviderID()),
                StringUtils.getTrimedText(mHotelRoom.getRate() == null ? null : mHotelRoom.getRate().getId()),
                StringUtils.getTrimedText(mHotelRoom.getRoom().getId()),
                StringUtils.getOtherDayByString(mCheckInDate),
                StringUtils.getOtherDayByString(mCheckOutDate), mRoomNum + "",
                StringUtils.getTrimedText(mHotelRoom.getPrice()),
                mTotalPrice + "", mRoomNum + "",
                StringUtils.getTrimedText(mHotelRoom.getGuestType()),
                mGenderValue, mGuestNameValue, mGuestPhoneValue,
                mGuestEmailValue, mRemark, mArriveEarliestTime,
                mArriveLatestTime, mRefundValue, null,
                null, null, null, mHotelRoom.isSale());

        if (validSourceID() && mRoomNum > 1) {
            for (int i = 0; i < Math.min(mRoomNum, mMaxRoomNum) - 1; i++) {
                param.setParam(mGuestNameParams[i], mGuestNames[i]);
            }
        }

        return param;
    }
    
    /**
     * Returns the first channel's ID, or null when the payment, its channel list or its first
     * entry is missing or the list is empty.
     */
    private String getChannelParam() {
        String channel = null;

        if (mHotelRoom.getPayment() != null) {
            if (mHotelRoom.getPayment().getChannels() != null
                    && mHotelRoom.getPayment().getChannels().size() > 0) {
                if (mHotelRoom.getPayment().getChannels().get(0) != null) {
                    channel = mHotelRoom.getPayment().getChannels().get(0).getId();
                }
            }
        }

        return channel;
    }

    /**
     * Passes every channel ID, the full order parameters and the order returned by the server to
     * HotelPaymentActivity, so it needs a prior successful submit response in mHotelOrderAdapter.
     */
    private void payment() {
        ArrayList<String> channels = new ArrayList<String>();

        LogUtils.d(
                TAG,
                "payment() -- mHotelRoom.getPayment.getChannels().size() is "
                        + mHotelRoom.getPayment().getChannels().size());
        for (HotelRoomItem.PaymentChannel channel : mHotelRoom.getPayment().getChannels()) {
            channels.add(channel.getId());
        }

        Intent intent = new Intent(this, HotelPaymentActivity.class);
        intent.putExtra("extra_param", getOrderCreateParams());
        intent.putExtra("extra_channels", channels);
        intent.putExtra("extra_order_item", mHotelOrderAdapter.getOrder());
        startActivity(intent);
    }

    /**
     * Formats summary values through localized string resources; initView and updateRoomNum use it
     * to build the displayed texts.
     */
    private DisplayFormat mDisplayFormat = new DisplayFormat();

    private class DisplayFormat{

        private String formatRoomNumber(String roomNo) {
            return getResources().getString(R.string.hotel_room_no_desc, roomNo);
        }
        
        private String formatDayNumber(String dayNo) {
            return getResources().getString(R.string.hotel_day_no_desc, dayNo);
        }
        
        private String formatPriceDesc(String price) {
            return getResources().getString(R.string.hotel_room_price_desc, price);
        }
        
        /**
         * Joins the two formatted dates with "-" only when both are present; with one date
         * missing, the other is shown alone, and with both missing the result is empty.
         */
        private String formatLiveDaysDesc(Calendar checkInDate, Calendar checkOutDate) {
            String checkInDesc = null;
            if (checkInDate != null) {
                checkInDesc = StringUtils.convertDateToString(checkInDate.getTime(), DATE_DISPLAY_FORMAT);
            }

            String checkOutDesc = null;
            if (checkOutDate != null) {
                checkOutDesc = StringUtils.convertDateToString(checkOutDate.getTime(), DATE_DISPLAY_FORMAT);
            }

            StringBuilder resultDescBuilder = new StringBuilder();
            if (!StringUtils.isTextEmpty(checkInDesc)) {
                resultDescBuilder.append(checkInDesc);
            }
            if (!StringUtils.isTextEmpty(checkOutDesc)) {
                if (!StringUtils.isTextEmpty(resultDescBuilder.toString())) {
                    resultDescBuilder.append("-");
                }
                resultDescBuilder.append(checkOutDesc);
            }

            return resultDescBuilder.toString();
        }
        
        /**
         * Same wrapping as the outer helper: the food service is added in parentheses only when it
         * is not empty.
         */
        private String formatRoomTypeDesc(String roomType, String foodService) {
            StringBuilder strBuilder = new StringBuilder(roomType);
            if (!StringUtils.isTextEmpty(foodService)) {
                strBuilder.append("(").append(foodService).append(")");
            }

            return strBuilder.toString();
        }
    }
}
