/*
 * Base fragment that loads the user's orders from a server and shows them in a list, split into
 * current and history orders. onResume calls requestOrders, which shows the loading view and
 * stores the task id that the subclass's requestOrdersFromServer returns. onDataParse parses that
 * task's XML into a new adapter, and onHttpDownLoadDone then checks the status and the adapter's
 * code. On success it splits and sorts the orders on a background thread and posts a message, so
 * mHandler builds the list adapter. onDataParse must run for a task before onHttpDownLoadDone
 * reports it, and onCreateView must have run first, because both callbacks use the views and the
 * adapter.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.AbsOrderListAdapter;
import cn.jalvetix.hotelfinder.model.item.Item;
import cn.jalvetix.hotelfinder.model.parser.BasicParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class AbsOrderListFragment<T extends Item, E extends BasicAdapter<T>, F extends BasicParser> extends Fragment
    implements NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {

    //===== data member =====
    private static final String TAG = AbsOrderListFragment.class.getSimpleName();
    
    /**
     * Codes for messages sent to mHandler: failures carry an optional error text in obj, and the
     * prepared message has no payload.
     */
    private static final int MESSAGE_GET_ORDER_LIST_FAILED = 1;
    
    private static final int MESSAGE_ORDER_LIST_PREPARED = 2;

    protected HotelFinderApplication mApplication;
    
    /**
     * Stays -1 until requestOrders runs; each new request replaces it, so callbacks from older
     * tasks no longer match and are ignored.
     */
    protected int mOrderListTaskId = -1;
    
    /****** data related >>>>> ******/
    protected String mUid;
    
    /**
     * Replaced by a fresh adapter on each parse of the current task; it holds the response code,
     * the error description and the parsed list.
     */
    protected E mOrderAdapter;
    
    /**
     * Raw list taken from the adapter in handleLoadedData; the two lists below are rebuilt from it
     * on the background thread.
     */
    protected List<T> mOrderItems;
    
    protected List<T> mCurrentOrderItems;
    
    protected List<T> mHistoryOrderItems;
    
    /**
     * When false, the current and history lists are not rebuilt, and whatever lists they already
     * hold are sorted again.
     */
    private boolean mIsNeedToFilt = true;
    /****** <<<<< data related ******/
    
    /******* UI related >>>>> *******/
    private View mFragmentRootView;
    
    private View mLoadingView;

    protected View mNoRecordLayout;
    
    protected ListView mOrderListView;
    
    /**
     * While true, taps on list items are ignored.
     */
    protected boolean mIsLoading;
    
    protected AbsOrderListAdapter<T> mOrderListAdapter;
    /******* <<<<< UI related *******/

    private boolean isCancelRender = false;
    
    /**
     * Message handler: it acts only while the fragment is added, so messages that arrive after
     * detach are dropped. A failure shows the no-record layout and then a toast: the generic error
     * text when no description came, nothing more when the uid is "0", otherwise the server's
     * description.
     */
    protected Handler mHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
            if (isAdded()) {
                if (msg.what == MESSAGE_GET_ORDER_LIST_FAILED) {
                    displayNoRecordText();
                    String errorDescription = null;
                    if (msg.obj != null) {
                        errorDescription = (String) msg.obj;
                    }
                    
                    if (isAdded()) {
                        if (StringUtils.isTextEmpty(errorDescription)) {
                            Toast.makeText(getActivity(), getString(R.string.get_order_list_error_info), Toast.LENGTH_SHORT).show();
                        } else if ("0".equals(mUid)) {
                            // 检查用户未登陆情况
                            displayNoRecordText();
                        } else {
                            Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (msg.what == MESSAGE_ORDER_LIST_PREPARED) {
                    onOrderListPrepared();
                }
            }
            super.handleMessage(msg);
        };
    };
    
    //====== public method =======
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (HotelFinderApplication)this.getActivity().getApplication();
        
        // mUid is read before initData runs, so subclasses can use it there.
        mUid = getUserId();
        LogUtils.d(TAG, "onCreate() -- mUid is " + mUid);
        
        initData();
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment reloads the list.
        requestOrders();
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; initView then takes the loading, list and
        // no-record views from this root.
        mFragmentRootView = inflater.inflate(R.layout.order_single_list, container, false);
        initView();
        return mFragmentRootView;
    }
    
    protected void requestOrders() {
        LogUtils.d(TAG, "requestOrders() -- start");
        showLoading(null, true);
        // The returned id is the one onDataParse and onHttpDownLoadDone compare against.
        mOrderListTaskId = requestOrdersFromServer();
    }
    
    /*****
     * 
     * 
     * @param loadingInformation: 描述文字
     * @param isDisplayInverseLoading: 是否需要显示逆向loading动画，为true则代表逆向，否则为正向
     */
    public void showLoading(String loadingInformation, boolean isDisplayInverseLoading) {
        // The flag is set even when the fragment is not added, but the views are only touched when
        // it is. A null text clears the loading label.
        mIsLoading = true;
        if (isAdded()) {
            ProgressBar progressBar = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar);
            ProgressBar progressBarInverse = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar_inverse);
            if (isDisplayInverseLoading) {
                progressBarInverse.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBarInverse.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            TextView loadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
            loadingText.setText(loadingInformation);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showLoading() {
        mIsLoading = true;
        if (isAdded() && mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar);
            ProgressBar progressBarInverse = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar_inverse);
            progressBar.setVisibility(View.VISIBLE);
            progressBarInverse.setVisibility(View.GONE);
        }
    }
    
    /**
     * The label changes only for non-null text, and isAdded() is not checked here, only whether
     * the loading view exists.
     */
    private void showLoading(String loadingInformation) {
        mIsLoading = true;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            TextView loadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
            ProgressBar progressBar = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar);
            ProgressBar progressBarInverse = (ProgressBar) mLoadingView.findViewById(R.id.progress_bar_inverse);
            progressBar.setVisibility(View.VISIBLE);
            progressBarInverse.setVisibility(View.GONE);
            if (loadingInformation != null) {
                loadingText.setText(loadingInformation);
            }
        }
    }
    
    public void endLoading() {
        mIsLoading = false;
        // INVISIBLE keeps the loading view's space in the layout.
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.INVISIBLE);
    }
    
    protected boolean isLoading() {
        return mIsLoading;
    }
    
    private void initView() {
        mLoadingView = mFragmentRootView.findViewById(R.id.loading_view);
        mOrderListView = (ListView) mFragmentRootView.findViewById(R.id.order_list);
        mNoRecordLayout = mFragmentRootView.findViewById(R.id.order_no_record_layout);
        mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                if (!isLoading()) {
                    // The position indexes mOrderListAdapter, so the cast to T assumes that
                    // adapter returns orders.
                    Object object = mOrderListAdapter.getItem(position);
                    if (object != null) {
                        T order = (T)object;
                        gotoOrderDetailView(order);
                    }
                }
            }
        });
        
        mOrderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.w(TAG, "onItemLongClick() -- start");
                handleItemLongClickEvent(position);
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }
    
    protected abstract void gotoOrderDetailView(T order);
    
    protected abstract void handleItemLongClickEvent(int selectedPosition);

    protected abstract void initData();
    
    protected abstract int requestOrdersFromServer();
    
    
    protected String getUserId() {
        String userId = ((HotelFinderApplication)this.getActivity().getApplication()).getUid();
        LogUtils.d(TAG, "getUserId() -- userId is " + userId);
        return userId;
    }
    
    protected abstract E initDataAdapter();
    
    protected abstract F initDataParser(E adapter);
    
    protected abstract AbsOrderListAdapter<T> initOrderListAdapter(List<T> currentOrders, List<T> historyOrders);

    protected abstract Comparator<T> getCurrentComparator();
    
    protected abstract Comparator<T> getHistoryComparator();
    
    protected abstract boolean isCurrentOrder(T order);
    
    /**
     * Subclasses whose loading takes more than one request return false here, so
     * onHttpDownLoadDone calls continueLoadTask instead of showing results.
     */
    protected boolean isLastTask() { return true; }
    
    /**
     * @param taskId : taskId that get listener. 
     *                  (It actually expressed what task finish data-loading.)
     * @param getStatus ： whether get data successfully.
     */
    public void onHttpDownLoadDone(int taskId, String getStatus) {
        LogUtils.d(TAG, "onHttpDownLoadDone() -- start");
        LogUtils.d(TAG, "onHttpDownLoadDone() -- mOrderListTaskId is " + mOrderListTaskId);
        LogUtils.d(TAG, "onHttpDownLoadDone() -- taskId is " + taskId);
        LogUtils.d(TAG, "onHttpDownLoadDone() -- result is " + getStatus);
        // Callbacks for any other task id are ignored.
        if (mOrderListTaskId == taskId) {
            boolean isError = isError(getStatus, mOrderAdapter);
            Log.d(TAG, "onHttpDownLoadDone() -- isError is " + isError);
            if (isError) {
                endLoading();
                if (getStatus != "Success") {
                    // A failed status posts a null description, which gives the generic toast; a
                    // successful status with a non-zero code passes the server's description. If
                    // the status is success but there is no adapter, loading ends and no message
                    // is posted.
                    onLoadDataFailed(null);
                } else if (mOrderAdapter != null) {
                    onLoadDataFailed(mOrderAdapter.getErrorDescription());
                }
            } else {
                handleLoadedData();
                if (isLastTask()) {
                    // An empty or null list shows the no-record layout, and no sorting thread is
                    // started.
                    if (isOrdersEmpty(mOrderItems)) {
                        LogUtils.d(TAG, "onHttpDownLoadDone()--mOrderAdapter is is empty");
                        endLoading();
                        displayNoRecordText();
                    } else {
                        LogUtils.d(TAG, "onHttpDownLoadDone() -- load data successed");
                        LogUtils.d(TAG, "onHttpDownLoadDone() -- mOrderItems.size() is " + mOrderItems.size());
                        onLoadSuccessed();
                        // Loading ends as soon as the background sort starts, before the list
                        // adapter is set.
                        endLoading();
                    }
                } else {
                    LogUtils.d(TAG, "onHttpDownLoadDone() -- continue load task");
                    continueLoadTask();
                }
            }
        }
    }
    
    protected void continueLoadTask() {}
    
    /**
     * Posted through mHandler so the view and toast work runs on the handler's thread.
     */
    protected void onLoadDataFailed(String errorDescription) {
        Message msg = Message.obtain();
        msg.what = MESSAGE_GET_ORDER_LIST_FAILED;
        msg.obj = errorDescription;
        mHandler.sendMessage(msg);
    }
    
    private void onLoadSuccessed() {
        LogUtils.d(TAG, "displayOrderList() -- start");
        mNoRecordLayout.setVisibility(View.GONE);
        mOrderListView.setVisibility(View.VISIBLE);
        doFiltAndSortTask();
    }
    
    private void onOrderListPrepared() {
        // isCancelRender is set in onDestroy, so a prepared message that arrives after destruction
        // builds no adapter.
        if (!isCancelRender) {
            mOrderListAdapter = initOrderListAdapter(
                    mCurrentOrderItems, mHistoryOrderItems); 
            mOrderListView.setAdapter(mOrderListAdapter);
            Toast.makeText(
                    getActivity(), 
                    "长按订单项可删除该订单", 
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * This runs only from onLoadSuccessed, after the emptiness check, so mOrderItems is non-empty
     * here. A null comparator leaves that list in the order the filter produced. Example: A
     * (current), B (history), C (current) give current [A, C] and history [B], and then each list
     * is sorted.
     */
    private void doFiltAndSortTask() {
        new Thread() {
            @Override
            public void run() {
                if (mOrderItems == null) {
                    LogUtils.d(TAG, "displayOrderList() -- mOrderItems is null");
                } else {
                    LogUtils.d(TAG, "displayOrderList() -- mOrderItems.size is " + mOrderItems.size());
                }
                if (mIsNeedToFilt) {
                    filterOrders(mOrderItems);
                }
                Comparator<T> currentComparator = getCurrentComparator();
                Comparator<T> historyComparator = getHistoryComparator();
                if (currentComparator != null) {
                    mCurrentOrderItems = sortOrders(mCurrentOrderItems, currentComparator);
                }
                if (historyComparator != null) {
                    mHistoryOrderItems = sortOrders(mHistoryOrderItems, historyComparator);
                }
                
                // The adapter is built on the handler's thread, not this worker thread, once both
                // lists are ready.
                mHandler.sendEmptyMessage(MESSAGE_ORDER_LIST_PREPARED);
            }
        }.start();
    }
    
    /**
     * Overridable step; by default it takes the parsed list from the adapter of the last parse.
     */
    protected void handleLoadedData() {
        mOrderItems = mOrderAdapter.getList();
    }
    
    private void filterOrders(List<T> orders) {
        // New lists on each call, so orders from an earlier load never carry over; each order goes
        // into exactly one of them, in input order.
        mCurrentOrderItems = new ArrayList<T>();
        mHistoryOrderItems = new ArrayList<T>();
        for (T order : orders) {
            if (isCurrentOrder(order)) {
                mCurrentOrderItems.add(order);
            } else {
                mHistoryOrderItems.add(order);
            }
        }
    }
    
    private List<T> sortOrders(List<T> orders, Comparator<T> c) {
        // Sorts in place and returns the same list.
        Collections.sort(orders, c);
        return orders;
    }
    
    /**
     * Parses the response of the order list task into a new data adapter.
     * 
     * @param taskId : taskId that get listener. 
     *                  (It actually expressed what task finish data-loading.)
     */
    public String onDataParse(int taskId, String atts) {
        LogUtils.d(TAG, "onDatParse() -- start");
        String result = null;
        if (mOrderListTaskId ==  taskId) {
            // A new adapter for every matching parse, so data from an earlier response is not
            // mixed in.
            mOrderAdapter = initDataAdapter();
            result = "unknown_error";
            try {
                // The result becomes "Success" only if parsing finishes; a SAXException or any
                // other Throwable leaves "unknown_error". Task ids that do not match return null.
                Xml.parse(atts, initDataParser(mOrderAdapter));
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
                result = "unknown_error";
            } catch (Throwable e) {
                // result stays "unknown_error"
            }
        }
        return result;
    }
    
    private void displayNoRecordText() {
        mNoRecordLayout.setVisibility(View.VISIBLE);
        mOrderListView.setVisibility(View.GONE);
    }
    
    /**
     * Checked in order: the status must equal "Success", an adapter must exist, and its code must
     * be "0"; the first failing check makes it an error.
     */
    private boolean isError(String result, E adapter) {
        boolean isError = false;
        if (!"Success".equals(result)) {
            LogUtils.d(TAG, "isError() -- result is not success");
            isError = true;
        } else if (adapter == null) {
            LogUtils.d(TAG, "isError() -- orderAdapter is null");
            isError = true;
        } else if (!"0".equals(adapter.getCode())) {
            LogUtils.d(TAG, "isError() -- orderAdapter.getCode is " + adapter.getCode());
            LogUtils.d(TAG, "isError() -- orderAdapter.getErrorDesc is " + adapter.getErrorDescription());
            isError = true;
        }
        return isError;
    }
    
    private boolean isOrdersEmpty(E adapter) {
        // A null list counts as empty.
        return (adapter.getList() == null) || (adapter.getList().isEmpty());
    }
    
    private boolean isOrdersEmpty(List<T> orders) {
        return (orders == null) || (orders.isEmpty());
    }
    
    public void onPause() {
        super.onPause();
    };
    
    public void onDestroy() {
        // The flag is set before super.onDestroy so any later prepared message skips rendering.
        isCancelRender = true;
        super.onDestroy();
    };
}
