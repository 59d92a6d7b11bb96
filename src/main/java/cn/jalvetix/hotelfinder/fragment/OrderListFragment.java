/*
 * Shows the order list screen by inflating its layout and holds no state or data of its own. Each
 * lifecycle callback shown logs its name under the shared "fragment" tag before calling the
 * superclass, so the log records the order of the callbacks.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;

/**
 * Fragment for the Order List screen.
 */
public class OrderListFragment extends Fragment {

    /** Log tag for the fragment lifecycle messages. */
    public static final String TAG_FRAGMENT = "fragment";
    /**
     * Per-class tag used only by the onCreateView messages, separate from the shared lifecycle
     * tag.
     */
    public static final String TAG =  OrderListFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG_FRAGMENT, "orderList.onCreate() -- start");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onDestroy()--start");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onDestroyView()--start");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onDetach() -- start");
        super.onDetach();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        LogUtils.d(TAG_FRAGMENT, "orderList.onInflate() -- start");
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onPause() -- start");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onResume() -- start");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onStart() -- start");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG_FRAGMENT, "orderList.onStop()-- start");
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtils.d(TAG, "onCreateView() -- start");
        LogUtils.d(TAG_FRAGMENT, "orderList.onCreateView() -- start");
       
        // attachToRoot is false because the framework adds the returned view to container itself;
        // attaching it here as well would give it two parents.
        View view = inflater.inflate(R.layout.order_list, container, false);

        // Logs the string form of the inflated view before handing it to the framework.
        LogUtils.d(TAG, "onCreateView() -- view is " + view);
        return view;
    }
}
