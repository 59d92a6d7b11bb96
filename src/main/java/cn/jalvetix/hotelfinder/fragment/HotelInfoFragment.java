/*
 * Embeds a HotelInfoActivity in a pager page by starting it through a LocalActivityManager and
 * returning its decor view as the fragment's view. Each fragment lifecycle callback is forwarded
 * to the manager so the embedded activity pauses, resumes, stops and is destroyed along with the
 * page. The gallery and map views found in that embedded layout become touch views. They are
 * registered with the host HotelDetailActivity on resume and handed to its pager through
 * addTouchViews, or cleared through removeTouchViews. The host is cast to HotelDetailActivity, so
 * any other host activity fails with a ClassCastException.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.activity.HotelDetailActivity;
import cn.jalvetix.hotelfinder.activity.HotelInfoActivity;
import cn.jalvetix.hotelfinder.model.adapter.ImageAdapter;
import cn.jalvetix.hotelfinder.widget.HotelFinderViewPager;

import java.util.ArrayList;
import java.util.List;

public final class HotelInfoFragment extends AbsViewPagerFragment {

	/**
	 * Key under which onCreate looks for saved LocalActivityManager state in the fragment's saved
	 * bundle.
	 */
	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";
	private LocalActivityManager mLocalActivityManager;
	/**
	 * Page index from the "index" argument; -1 while the fragment is not attached, as set here and
	 * again in onDetach.
	 */
	private int mIndex = -1;
	private Gallery mGallery;
	private View mMapView;
	/**
	 * Gallery and map views from the embedded layout, filled in onCreateView and passed whole to
	 * the pager in addTouchViews.
	 */
	private final List<View> mTouchViews = new ArrayList<View>();

	protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }
	
	public static HotelInfoFragment newInstance(int index) {
		HotelInfoFragment fragment = new HotelInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needs the arguments bundle set by newInstance; a fragment created without arguments gets
		// null here and fails.
		mIndex = getArguments().getInt("index");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
        }
        // The manager must exist before onCreateView, which starts the embedded activity through
        // it; true selects single mode, where one embedded activity is active at a time.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // Restores embedded activity state only when the saved bundle holds it under
        // KEY_STATE_BUNDLE; otherwise null means a fresh start.
        mLocalActivityManager.dispatchCreate(state);
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onResume() {
		HotelDetailActivity activity = (HotelDetailActivity) getActivity();
		// Resets the host's touch-view registration before re-adding this page's views; the null
		// checks skip views not yet found by onCreateView.
		activity.initTouchView();
		if(mGallery != null) {
			activity.addTouchView(mGallery);
		}
		if(mMapView != null) {
			activity.addTouchView(mMapView);
		}
		// Resumes the embedded activity after its touch views are registered.
		mLocalActivityManager.dispatchResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HotelInfoActivity.class);
		// The id "tag" must match the one passed to destroyActivity in onDestroy so the same
		// embedded activity is torn down.
		Window window = mLocalActivityManager.startActivity("tag", intent);
		View currentView = window.getDecorView();
		
		mGallery = (Gallery)currentView.findViewById(R.id.gallery);
		mMapView = currentView.findViewById(R.id.map);
		mTouchViews.add(mGallery);
		mTouchViews.add(mMapView);
		currentView.setVisibility(View.VISIBLE);
		currentView.setFocusableInTouchMode(true);
		((ViewGroup) currentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		return currentView;
	}

	@Override
	public void onDestroy() {
		// Stops the gallery's ImageAdapter before the embedded activity is destroyed; the cast
		// assumes the gallery's adapter is an ImageAdapter.
		ImageAdapter adapter = null;
		if(mGallery != null) {
			adapter = (ImageAdapter)mGallery.getAdapter();
		}
		if(null != adapter) {
			adapter.exit();
		}
		mLocalActivityManager.destroyActivity("tag", true);
		super.onDestroy();
		LogUtils.d("HotelInfoFragment", "onDestroy()");
	}

	@Override
	public void addTouchViews() {
		// getActivity() is null once the fragment is detached, so the pager is only updated while
		// it is added.
		if(isAdded()) {
			HotelDetailActivity activity = (HotelDetailActivity)getActivity();
			HotelFinderViewPager viewPager = activity.getFinderPager();
			viewPager.setTouchViews(mTouchViews);
		}
		
	}

	@Override
	public void removeTouchViews() {
		if(isAdded()) {
			HotelDetailActivity activity = (HotelDetailActivity)getActivity();
			// Passing null clears the pager's touch views for this page.
			activity.getFinderPager().setTouchViews(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mIndex = -1;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

}
