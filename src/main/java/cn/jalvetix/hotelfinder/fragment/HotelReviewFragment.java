/*
 * Shows the reviews of the hotel currently selected in the application object, as one page of a
 * view pager. On first view creation it requests reviews through a lazily created review service
 * and keeps the returned task id, so onHttpDownLoadDone handles only its own reply. The parsed
 * reply is cached in mReviewAdapter, and a recreated view redraws it without a new request.
 * Replies touch the views only while isActive is true; initData sets it and onDestroyView clears
 * it.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.HotelReviewListAdapter;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.param.HFHotelReviewListParam;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewAdapter;
import cn.jalvetix.hotelfinder.service.HotelReviewService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

public final class HotelReviewFragment extends AbsViewPagerFragment implements NetworkManager.OnHttpDownloadListener {

    private HotelFinderApplication mApp;
    private HotelItem mHotelItem;
    /**
     * Stays -1 until a request is made; onHttpDownLoadDone compares it with the reply's taskId.
     */
    private int mHotelReviewTaskID = -1;
    private HotelReviewService mHotelReviewService;
    private HotelReviewListAdapter mListAdapter;
    /**
     * Last parsed reply; null means nothing has been stored yet, so onActivityCreated starts a
     * request.
     */
    private HotelReviewAdapter mReviewAdapter = null;
    private View mNoRecordLayout;
    private ListView mListView;
    private boolean isActive = true;
    
    /**
     * Page position read from the "index" argument; -1 when the argument is absent and again after
     * detach.
     */
    private int mIndex = -1;

    /**
     * The position travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static HotelReviewFragment newInstance(int index) {
        HotelReviewFragment fragment = new HotelReviewFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        // initData runs first because it sets the active flag and builds mListAdapter, which the
        // list view receives below.
        initData();
        endLoading();
        mNoRecordLayout = getView().findViewById(R.id.comment_no_record_layout);
        mListView = (ListView) getView().findViewById(R.id.comment_list);
        mListView.setAdapter(mListAdapter);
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
    public void onDetach() {
        super.onDetach();
        mIndex = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A download that finishes later leaves the gone views alone; initData sets it again.
        isActive = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mApp must be set before initView, because initData reads the selected hotel from it;
        // initView in turn builds the views and adapter that every branch below uses.
        mApp = (HotelFinderApplication)getActivity().getApplication(); 
        initView();
        // With no cached reply a request starts; a cached code "0" is redrawn; any other cached
        // code shows the empty-state layout.
        if (mReviewAdapter == null) {
            getHotelReview();
        } else if ("0".equals(mReviewAdapter.getCode())) {
            getHotelReviewDone();
        } else {
            displayNoRecordText();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hotelfinder_hotel_comment, container, false);
    }

    private void initData() {
        isActive = true;
        mHotelItem = mApp.getSelectedHotelItem();
        mListAdapter = new HotelReviewListAdapter(mReviewAdapter, getActivity());
    }

    private void getHotelReview() {
        showLoading();
        if (mHotelReviewService == null) {
            mHotelReviewService = (HotelReviewService)ServiceFactory
                    .instance().createService(IService.HOTEL_REVIEW);
        }
        // The request carries the user id and the hotel id, and this fragment is passed as the
        // download listener.
        mHotelReviewTaskID = mHotelReviewService.getDataFromService(new HFHotelReviewListParam(mApp.getUid(), mHotelItem.getId()), this, null);
    }

    private void getHotelReviewFailed() {
        endLoading();
        // endLoading above runs even when inactive, because it checks getView itself.
        if(isActive) {
            // Emptying the adapter means no earlier reviews stay behind the empty-state text.
            mListAdapter.setData(null);
            mListAdapter.notifyDataSetChanged();
            displayNoRecordText();
        }
    }
    
    private void getHotelReviewDone() {
        endLoading();
        if(isActive) {
            // A reply with code "0" but a null or empty list is still shown as "no reviews".
            if(mReviewAdapter.getList() == null || mReviewAdapter.getList().isEmpty()) {
                displayNoRecordText();
            } else {
                displayReviewList();
                mListAdapter.setData(mReviewAdapter);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        if (taskId == mHotelReviewTaskID) {
            if ("Success".equals(result)) {
                // Only the first parsed adapter from the service is used; a "Success" download
                // whose code is not "0" takes the failure path.
                mReviewAdapter = mHotelReviewService.getDownloadAdapterData().get(0);
                if("0".equals(mReviewAdapter.getCode())) {
                    getHotelReviewDone();
                } else {
                    getHotelReviewFailed();
                }
            } else {
                getHotelReviewFailed();
            }
        }       
    }

    public void showLoading() {
        if (getView() != null) {
            View loading = getView().findViewById(R.id.loading_view);
            ((TextView)loading.findViewById(R.id.loading_text)).setText(R.string.loading_review_notice);
            loading.setVisibility(View.VISIBLE);
        }
    }
    
    public void endLoading() {
        if(getView() != null) {
            getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
    }
    
    /**
     * This helper and displayReviewList each make exactly one of the empty-state layout and the
     * list visible.
     */
    private void displayNoRecordText() {
        mNoRecordLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
    
    private void displayReviewList() {
        mNoRecordLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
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
    public int getIndex() {
        return mIndex;
    }
}
