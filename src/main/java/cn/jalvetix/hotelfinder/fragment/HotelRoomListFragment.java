/*
 * Shows room prices for the selected hotel and the stay dates held by the application object,
 * inside a pull-to-refresh list on a view-pager page. A request goes through a lazily created room
 * service on first view creation, on pull-to-refresh, and after the date picker returns;
 * onHttpDownLoadDone accepts only the reply whose task id matches the latest request. A reply
 * counts as success only when its code is "0" and its extra code is empty. On success the list is
 * filled; on failure the fragment shows either an explanatory layout with a call button or a
 * network-error toast. The parsed reply is kept in mRoomAdapter, so a recreated view redraws it
 * without fetching again.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.activity.HotelOrderSubmitActivity;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.HotelRoomListAdapter;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.param.HFHotelRoomParams;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelRoomItemAdapter;
import cn.jalvetix.hotelfinder.service.HotelRoomService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.PullToRefreshListView;
import cn.jalvetix.hotelfinder.widget.calendar.DateWidgetActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HotelRoomListFragment extends AbsViewPagerFragment implements AdapterView.OnItemClickListener,
        NetworkManager.OnHttpDownloadListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener {
    
    /**
     * Two-digit month and day followed by the weekday name; see convertDateToString.
     */
    private static final String LIVE_DATE_PATTERN = "MM/dd E";

    protected HotelFinderApplication mApp;

    protected HotelItem mHotelItem;

    protected int mHotelRoomPriceTaskID = -1;

    protected HotelRoomService mHotelRoomService;

    protected HotelRoomListAdapter mListAdapter;
    
    protected PullToRefreshListView mListView;
    
    protected View mPhoneSubscriptionLayout;
    
    protected View mPriceListLayout;
    
    protected TextView mHotelDateTextView;

    protected HotelRoomItemAdapter mRoomAdapter;

    /**
     * Working stay dates; initData loads them from the application object and onActivityResult
     * writes new ones to both places.
     */
    protected Calendar mCheckIn;

    protected Calendar mCheckOut;

    protected boolean isCheckIn = true;

    /**
     * Request code linking the date picker's result to onActivityResult.
     */
    private static final int REQUEST_CHOOSE_DATE = 3;

    protected Button changeDateButton;

    protected Button callButton;

    /**
     * Starts true and is cleared in onDestroy; the reply handlers check it before touching the
     * views.
     */
    protected boolean isActive = true;

    private int flag = 0;
    
    /**
     * Page position read from the "index" argument, -1 when absent.
     */
    protected int mIndex = -1;

    public static HotelRoomListFragment newInstance(int index) {
        HotelRoomListFragment fragment = new HotelRoomListFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if(args != null) {
            mIndex = args.getInt("index", -1);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hotelfinder_hotel_price_list,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // With no cached reply a request starts. A cached reply that meets the success rule is
        // redrawn. Any other cached reply shows the failure layout with the server's error
        // description.
        if (mRoomAdapter == null) {
            getHotelRoom();
        } else if("0".equals(mRoomAdapter.getCode()) && StringUtils.isTextEmpty(mRoomAdapter.getExtra_code())){
            getHotelRoomDone();
        } else {
            getHotelRoomFailed(mRoomAdapter.getErrorDescription());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the date label from the application object each time the page resumes; initView
        // also sets it once when the view is built.
        resetDate();
    }

    protected void initView() {
        initData();
        mListView = (PullToRefreshListView) getView()
                .findViewById(R.id.price_list);
        // The fragment itself receives the refresh and item-click callbacks.
        mListView.setonRefreshListener(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mPhoneSubscriptionLayout = getView().findViewById(R.id.no_price_list_layout);
        mPriceListLayout = getView().findViewById(R.id.price_list_layout);
        mHotelDateTextView = (TextView) getView().findViewById(R.id.hotel_time);
        View changeDate = getView().findViewById(R.id.date_modify_button);
        changeDate.setOnClickListener(this);
        resetDate();
        callButton = (Button)getView().findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
    }
    
    protected void initData() {
        mApp = (HotelFinderApplication)getActivity().getApplication(); 
        mHotelItem = mApp.getSelectedHotelItem();
        mListAdapter = new HotelRoomListAdapter(mRoomAdapter, getActivity());
        mCheckIn = mApp.getCheckIn();
        mCheckOut = mApp.getCheckOut();
    }

    protected void getHotelRoom() {
        // The service is created once and reused, and resetAdapter is called on it before every
        // request.
        if (mHotelRoomService == null) {
            mHotelRoomService = (HotelRoomService) ServiceFactory.instance()
                    .createService(IService.HOTEL_ROOM);
        }
        showLoading();
        mHotelRoomService.resetAdapter();
        // Dates come from mCheckIn and mCheckOut, the fragment's working copies, converted with
        // StringUtils.getOtherDayByString.
        mHotelRoomPriceTaskID = mHotelRoomService.getDataFromService(
                new HFHotelRoomParams(mApp.getUid(), mHotelItem.getId(), 
                        StringUtils.getOtherDayByString(mCheckIn),
                        StringUtils.getOtherDayByString(mCheckOut)),
                        this, null);
    }

    /**
     * Used when the server replied but the success rule failed: the list is hidden and the
     * no-price layout shows msg as the reason. The call button appears only when the stored
     * reply's error description contains the service number; that check reads mRoomAdapter, not
     * msg.
     */
    protected void getHotelRoomFailed(String msg) {
        if(isActive) {
            endLoading();
            mListView.onRefreshComplete();
            String errorDes = mRoomAdapter.getErrorDescription();
            mListView.setVisibility(View.GONE);
            mPhoneSubscriptionLayout.setVisibility(View.VISIBLE);
            TextView phoneSubTextView = (TextView)mPhoneSubscriptionLayout.findViewById(R.id.no_price_list_reason_text);
            phoneSubTextView.setText(msg);
            Button phoneButton = (Button)mPhoneSubscriptionLayout.findViewById(R.id.call_button);
            if(errorDes != null && errorDes.contains("400-555-0123")) {
                phoneButton.setVisibility(View.VISIBLE);
            } else {
                phoneButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Used when the download did not report "Success": the current list is left as it is and only
     * the loading indicators stop. A network-error toast is then shown if an activity is still
     * attached.
     */
    protected void getHotelRoomFailed() {
        endLoading();
        if(isActive) {
            mListView.onRefreshComplete();
        }
        // getActivity returns null once the fragment is detached, and the toast needs it as its
        // context.
        if(getActivity() != null) {
            Toast.makeText(getActivity(), R.string.common_network_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void getHotelRoomDone() {
        if(isActive) {
            endLoading();
            mListView.onRefreshComplete();
            // A successful reply with zero rooms shows the no-price layout but leaves its reason
            // text and call button as they were.
            if(mRoomAdapter.size() == 0) {
                mListView.setVisibility(View.GONE);
                mPhoneSubscriptionLayout.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mPhoneSubscriptionLayout.setVisibility(View.GONE);
                // sortAsPrice is called on the reply before the adapter receives it, so the list
                // shows it in that order.
                mRoomAdapter.sortAsPrice();
                mListAdapter.setData(mRoomAdapter);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }
    
    protected void resetDate() {
        // Reads the application's dates rather than mCheckIn and mCheckOut; for example, month 3
        // day 7 is shown as "03/07" followed by the weekday.
        Calendar checkIn = mApp.getCheckIn();
        Calendar checkOut = mApp.getCheckOut();
        mHotelDateTextView.setText(getResources().getString(R.string.hotel_live_date_desc,
                    convertDateToString(checkIn), convertDateToString(checkOut)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        HotelRoomItem item = (HotelRoomItem) parent.getAdapter()
                .getItem(position);

        // Only rooms whose availability string equals "0" open the order form; a click on any
        // other room does nothing.
        if (item.getRoomAvail().equals("0")) {
            //go order submit activity
            UmengUtil.onEvent(getActivity(), "HotelDetail", "sel-to-order");
            goOrderSubmit(item);
        }
    }

    private void goOrderSubmit(HotelRoomItem item) {
        // The room reaches the next screen through the application object; the intent carries no
        // extras.
        mApp.setSelectedHotelRoomItem(item);
        Intent intent = new Intent(getActivity(), HotelOrderSubmitActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Replies from any other task id, including earlier requests, are ignored.
        if (taskId == mHotelRoomPriceTaskID) {
            if ("Success".equals(result)) {
                mRoomAdapter = mHotelRoomService
                        .getDownloadAdapterData().get(0);
                if("0".equals(mRoomAdapter.getCode()) && StringUtils.isTextEmpty(mRoomAdapter.getExtra_code())) {
                    getHotelRoomDone();
                } else {
                    getHotelRoomFailed(mRoomAdapter.getErrorDescription());
                }
            } else {
                // After a failed download the first adapter is still stored, so a later
                // onActivityCreated finds it non-null and shows its error description instead of
                // fetching.
                mRoomAdapter = mHotelRoomService
                .getDownloadAdapterData().get(0);
                getHotelRoomFailed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both dates must be present to replace the stored range; otherwise the old range stays.
        // Prices are requested again either way.
        if (requestCode == REQUEST_CHOOSE_DATE && resultCode == Activity.RESULT_OK) {
            Calendar in = (Calendar) data.getSerializableExtra("extra_check_in_date");
            Calendar out = (Calendar) data.getSerializableExtra("extra_check_out_date");
            if(in != null && out != null) {
                mCheckIn = in;
                mCheckOut = out;
                mApp.setCheckIn(in);
                mApp.setCheckOut(out);
            }
            mHotelRoomService.resetAdapter();
            getHotelRoom();
        } 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_modify_button:
                Intent i = new Intent(getActivity(),
                        DateWidgetActivity.class);
                startActivityForResult(i, REQUEST_CHOOSE_DATE);
                break;
            case R.id.call_button:
                UmengUtil.onEvent(getActivity(), "RoomPrice", "Call");
                // The dialog asks the user to confirm a phone order for this hotel. Its positive
                // button starts ACTION_CALL, which places the call directly and on Android needs
                // the CALL_PHONE permission.
                new AlertDialog.Builder(getActivity())
                        .setMessage(
                                getString(R.string.common_phone_order, mHotelItem.getName()))
                        .setPositiveButton(R.string.common_call_phone,
                                new DialogInterface.OnClickListener() {
            
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://400-555-0123"));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }

    /**
     * Returns true only when mCheckOut passes three checks in order, reading a compareCalendar
     * result of 1 as "later". It must be after mCheckIn, at most 20 days after it, and no later
     * than 90 days from now; the first failed check shows its toast. Example: a check-in 5 days
     * from now allows check-out from day 6 through day 25.
     */
    protected boolean adjustCheckoutDate() {
        boolean res = false;
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_YEAR, 90);
        // Cloned so that adding 20 days leaves mCheckIn unchanged.
        Calendar maxOutDate = (Calendar)mCheckIn.clone();
        maxOutDate.add(Calendar.DAY_OF_YEAR, 20);
        
        if (StringUtils.compareCalendar(mCheckOut, mCheckIn) != 1) {
            //离店日期不能小于入住日期
            Toast.makeText(getActivity(), R.string.checkout_invalid,
                    Toast.LENGTH_LONG).show();
        }
        else if (StringUtils.compareCalendar(mCheckOut, maxOutDate) == 1){
          //离店日期和入住日期之间不能大于20天
            Toast.makeText(getActivity(), R.string.checkout_date_num_invalid,
                    Toast.LENGTH_LONG).show();
        }
        else if (StringUtils.compareCalendar(mCheckOut, currentDate) == 1){
            //当前日期加90天后范围
            Toast.makeText(getActivity(), R.string.checkout_date_num_ot,
                    Toast.LENGTH_LONG).show();
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Returns true when mCheckIn is not before now and compareCalendar returns -1 against now plus
     * 90 days. Any other result, including the 90-day mark itself, shows the out-of-range toast.
     */
    protected boolean adjustCheckinDate() {
        boolean res = false;
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_YEAR, 90);
        
        if (StringUtils.compareCalendar(mCheckIn,
                Calendar.getInstance()) == -1) {
            //入住日期不能小于今天
            Toast.makeText(getActivity(), R.string.checkin_invalid,
                    Toast.LENGTH_LONG).show();
        } 
        else if (StringUtils.compareCalendar(mCheckIn, currentDate) != -1) {   
            //当前日期加90天后范围
            Toast.makeText(getActivity(), R.string.checkin_date_num_ot,
                    Toast.LENGTH_LONG).show();
        }
        else {
            res = true;
        }
        return res;
    }

    @Override
    public void onRefresh() {
        UmengUtil.onEvent(getActivity(), "HotelDetail", "refresh");
        // Pull-to-refresh uses the same request path as the first load.
        mHotelRoomService.resetAdapter();
        getHotelRoom();
    }
    
    public void showLoading() {
        View view = getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.loading_view);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void endLoading() {
        View view = getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.loading_view);
            if (loadingView != null) {
                // INVISIBLE keeps the loading view's space in the layout, unlike GONE.
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void addTouchViews() {
        // do nothing
    }

    @Override
    public void removeTouchViews() {
        // do nothing
    }
    
    @Override
    public void onDestroy() {
        // The cached reply is emptied and dropped, and the list view loses its adapter before its
        // reference is released.
        if(mRoomAdapter != null) {
            mRoomAdapter.clear();
            mRoomAdapter = null;
        }
        // A reply that arrives later finds no list to update.
        isActive = false;
        mListView.setAdapter(null);
        mListView = null;
        super.onDestroy();
    }

    public static String convertDateToString(Calendar c) {
        // Locale.CHINA fixes the weekday name's language regardless of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(LIVE_DATE_PATTERN, Locale.CHINA);
        return sdf.format(c.getTime());
    }

    @Override
    public int getIndex() {
        return mIndex;
    }
}
