/*
 * Shows HotelMainActivity inside a support fragment by starting it in a LocalActivityManager and
 * using its window's decor view as the fragment view. The fragment's create, resume, pause, stop
 * and destroy callbacks are forwarded to the manager so the embedded activity follows the
 * fragment's lifecycle.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.jalvetix.hotelfinder.activity.HotelMainActivity;

public class HotelMainFragment extends Fragment {
	/**
	 * Id under which the embedded activity is started and later destroyed; both calls must use the
	 * same value.
	 */
	private static final String MAIN_ID = "main_id";

	private LocalActivityManager mActivityManager;
	private HotelMainActivity mMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate because onCreateView starts the embedded activity through this
		// manager.
		mActivityManager = new LocalActivityManager(getActivity(), true);
		mActivityManager.dispatchCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent mainIntent = new Intent();
		mainIntent.setClass(getActivity(), HotelMainActivity.class);
		Window mainWindow = mActivityManager.startActivity(MAIN_ID, mainIntent);
		return mainWindow.getDecorView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys the single embedded activity first, then tells the manager itself to destroy;
		// true marks both as finishing.
		mActivityManager.destroyActivity(MAIN_ID, true);
		mActivityManager.dispatchDestroy(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// false tells the manager the embedded activity is not finishing, only pausing.
		mActivityManager.dispatchPause(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivityManager.dispatchResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mActivityManager.dispatchStop();
	}
}
