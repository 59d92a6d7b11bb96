/*
 * Shows the account information screen by inflating its layout and holds no state or data of its
 * own. Each lifecycle callback shown logs its name under the shared "fragment" tag before calling
 * the superclass, so the log records the order of the callbacks.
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
 * The fragment showing user's account information.
 */
public class UserAccountFragment extends Fragment {
    /** Log tag for the fragment lifecycle messages. */
    public static final String TAG_FRAGMENT = "fragment";
    /**
     * Private per-class tag used only by the onCreateView messages, separate from the shared
     * lifecycle tag.
     */
    private static final String TAG =  UserAccountFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG_FRAGMENT, "account.onCreate() -- start");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG_FRAGMENT, "account.onDestroy()--start");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG_FRAGMENT, "account.onDestroyView()--start");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtils.d(TAG_FRAGMENT, "account.onDetach() -- start");
        super.onDetach();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        LogUtils.d(TAG_FRAGMENT, "account.onInflate() -- start");
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG_FRAGMENT, "account.onPause() -- start");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG_FRAGMENT, "account.onResume() -- start");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG_FRAGMENT, "account.onStart() -- start");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG_FRAGMENT, "account.onStop()-- start");
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView() -- start");
        LogUtils.d(TAG_FRAGMENT, "account.onCreateView() -- start");
        
        // attachToRoot is false because the framework adds the returned view to container itself;
        // attaching it here as well would give it two parents.
        View view = inflater.inflate(R.layout.account_info, container, false);

        // Logs the string form of the inflated view before handing it to the framework.
        LogUtils.d(TAG, "onCreateView() -- view is " + view);
        return view;
    }
    
    
}
