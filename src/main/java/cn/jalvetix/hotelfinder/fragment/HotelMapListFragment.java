/*
 * Hosts HotelMapListActivity inside a support fragment through a LocalActivityManager and returns
 * its decor view as the fragment's view. Lifecycle callbacks are forwarded to the manager so the
 * embedded activity follows the fragment. After the first resume, the fragment keeps a reference
 * to the embedded activity. It then forwards destination relocation, keyword search and
 * loading-state queries to it.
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

import cn.jalvetix.hotelfinder.activity.HotelMapListActivity;

import com.amap.mapapi.core.GeoPoint;

public class HotelMapListFragment extends Fragment {
	private static final String LIST_MAP_ID = "list_map_id";
	
	/**
	 * Null until onResume looks up the embedded activity, so the forwarding methods below do
	 * nothing before the first resume.
	 */
	private HotelMapListActivity mActivity;
	private LocalActivityManager mLocalActivityManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		// Created in onCreate because onCreateView starts the embedded activity through this
		// manager.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent listMapIntent = new Intent();
		listMapIntent.setClass(getActivity(), HotelMapListActivity.class);
		Window listMapWindow = mLocalActivityManager.startActivity(LIST_MAP_ID, listMapIntent);
		return listMapWindow.getDecorView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The id must match the one used in startActivity for the embedded activity to be found
		// and destroyed.
		mLocalActivityManager.destroyActivity(LIST_MAP_ID, true);
		mLocalActivityManager.dispatchDestroy(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Looked up on every resume, after the activity was started in onCreateView; the cast
		// requires the activity under LIST_MAP_ID to be a HotelMapListActivity.
		mActivity = (HotelMapListActivity) mLocalActivityManager.getActivity(LIST_MAP_ID);
		mLocalActivityManager.dispatchResume();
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
	public void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(false);
	}
	
	/**
	 * Ignored while no embedded activity reference exists; otherwise passes the point straight to
	 * the embedded activity.
	 */
	public void reLocateDestPoint(GeoPoint location) {
		if (mActivity != null) {
			mActivity.relocateDestPoint(location);
		}
	}
	
	/**
	 * Ignored while no embedded activity reference exists; otherwise passes the keyword straight
	 * to the embedded activity.
	 */
	public void startKeySearch(String keyword) {
		if (mActivity != null) {
			mActivity.startSearch(keyword);
		}
	}
	
	/**
	 * Reports false when the embedded activity has not been looked up yet, otherwise the embedded
	 * activity's own loading state.
	 */
	public boolean isLoading() {
		boolean isLoading = false;
		if (mActivity != null) {
			isLoading = mActivity.isLoading();
		}
		return isLoading;
	}
}
