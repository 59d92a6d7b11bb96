/*
 * Base for map screens that keeps one loading flag shared by two indicators: an inline
 * loading_view inside the layout, driven by the showLoading overloads and endLoading, and a dialog
 * from DisplayUtils, driven by showLoadingDialog and endLoadingDialog. Both paths set mIsLoading,
 * which isLoading reports. The class also acts as the OnLoadListener and as a click handler that
 * closes the screen from the back_layout view.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.hotelfinder.R;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.mobclick.android.MobclickAgent;

public abstract class BaseMapActivity extends MapActivity implements
		OnLoadListener,View.OnClickListener {

	protected MapView mMapView;
	/**
	 * Holds the dialog only while it is showing; endLoadingDialog sets it back to null after
	 * dismissing it.
	 */
	protected Dialog mProgressDialog;
	/**
	 * Every show method sets it and both end methods clear it, so the last call wins whichever
	 * indicator it belongs to.
	 */
	protected boolean mIsLoading;
	protected View mBackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void superInitView() {
	}
	
	/**
	 * Requires the current content view to contain loading_view with progress_bar,
	 * progress_bar_inverse and loading_text. The three overloads differ only in where the text
	 * comes from, and each hides the plain bar in favour of the inverse one.
	 */
	public void showLoading(String information) {
		mIsLoading = true;
		
		View loadingView = findViewById(R.id.loading_view);
		ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
		ProgressBar progressBarInverse = (ProgressBar) loadingView.findViewById(R.id.progress_bar_inverse);
		progressBar.setVisibility(View.GONE);
		progressBarInverse.setVisibility(View.VISIBLE);
		TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
		textView.setText(information);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void showLoading(){
		mIsLoading = true;
		
		View loadingView = findViewById(R.id.loading_view);
		ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
		ProgressBar progressBarInverse = (ProgressBar) loadingView.findViewById(R.id.progress_bar_inverse);
		progressBar.setVisibility(View.GONE);
		progressBarInverse.setVisibility(View.VISIBLE);
		TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
		textView.setText(R.string.loading_notice);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void showLoading(int resId){
		mIsLoading = true;
		
		View loadingView = findViewById(R.id.loading_view);
		ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
		ProgressBar progressBarInverse = (ProgressBar) loadingView.findViewById(R.id.progress_bar_inverse);
		progressBar.setVisibility(View.GONE);
		progressBarInverse.setVisibility(View.VISIBLE);
		TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
		textView.setText(resId);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void endLoading() {
		mIsLoading = false;
		View loadingView = findViewById(R.id.loading_view);
		// INVISIBLE rather than GONE keeps the space the view took in the layout.
		loadingView.setVisibility(View.INVISIBLE);
	}

	protected void showLoadingDialog() {
		mIsLoading = true;
		
		// A dialog that is still showing is reused instead of a second one being stacked on it.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
		}
	}
	
	protected void showLoadingDialog(String message) {
		mIsLoading = true;
		
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
		}
		
		// Requires the dialog's layout to hold loading_text; when the dialog is reused, the
		// message of the open dialog is replaced.
		TextView text = (TextView) mProgressDialog
				.findViewById(R.id.loading_text);
		text.setText(message);
	}
	
	public void onClick(View v){
		int resId = v.getId();
		
		switch (resId) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	protected void endLoadingDialog() {
		mIsLoading = false;

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public boolean isLoading() {
		return mIsLoading;
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
