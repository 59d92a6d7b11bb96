/*
 * Fragment that inflates the fav_list layout and logs each lifecycle callback before passing it to
 * the superclass. It keeps no state and has no behaviour of its own beyond the logging.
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

public class FavListFragment extends Fragment {

    /**
     * Shared tag that groups this fragment's lifecycle logs; TAG below labels the view-creation
     * logs.
     */
    public static final String TAG_FRAGMENT = "fragment";
    
    public static final String TAG = FavListFragment.class.getSimpleName();
    
    public void onCreate(Bundle savedInstanceState) {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onCreate() -- start");
        super.onCreate(savedInstanceState);
    };
    
    public void onDestroy() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onDestroy()--start");
        super.onDestroy();
    };
    
    public void onDestroyView() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onDestroyView()--start");
        super.onDestroyView();
    };
    
    public void onDetach() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onDetach() -- start");
        super.onDetach();
    };
    
    /**
     * Logged when the fragment is created from a layout's XML; the attributes and saved state go
     * to the superclass unchanged.
     */
    public void onInflate(Activity activity, AttributeSet attrs,
            Bundle savedInstanceState) {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onInflate() -- start");
        super.onInflate(activity, attrs, savedInstanceState);
    };
    
    public void onPause() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onPause() -- start");
        super.onPause();
    };
    
    public void onResume() {
        LogUtils.d(TAG_FRAGMENT, "favList.onResume() -- start");
        
        super.onResume();
    };
    
    public void onStart() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onStart() -- start");
        super.onStart();
    };
    
    public void onStop() {
        
        LogUtils.d(TAG_FRAGMENT, "favList.onStop()-- start");
        super.onStop();
    };
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        LogUtils.d(TAG, "onCreateView() -- start");
        LogUtils.d(TAG_FRAGMENT, "favList.onCreateView() -- start");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fav_list, container, false);
        LogUtils.d(TAG, "onCreateView() -- view is " + view);
        return view;
    };
}
