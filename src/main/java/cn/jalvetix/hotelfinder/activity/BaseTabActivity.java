/*
 * Base tab host that wires a shared header of back button, right button and title. It implements
 * OnLoadListener only by flipping mIsLoading, with no indicator shown. superInitView must run
 * after a content view holding back_button, right_button and header_title is set, and before any
 * of the setters, which use the fields it fills.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.TabActivity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.hotelfinder.R;

import com.mobclick.android.MobclickAgent;

public class BaseTabActivity extends TabActivity implements OnLoadListener{
	
	protected Button mBackButton;
	
	protected Button mRightButton;
	
	protected TextView mTitle;
	
	protected boolean mIsLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void superInitView(){
		mBackButton = (Button) findViewById(R.id.back_button);
		mRightButton = (Button) findViewById(R.id.right_button);
		mTitle = (TextView)findViewById(R.id.header_title);
		// Puts the title in the selected state, which a TextView needs for marquee scrolling when
		// its layout asks for it.
		mTitle.setSelected(true);
	}
	
	protected void setRightButtonListener(View.OnClickListener listener){
		mRightButton.setOnClickListener(listener);
	}
	
	protected void setBackButtonListener(View.OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
	}
	
	protected void setRightButtonText(String text){
		mRightButton.setText(text);
	}
	
	protected void setBackButtonBackground(int resid){
		mBackButton.setBackgroundResource(resid);
	}
	
	protected void setBackButtonBackground(Drawable drawable){
		mBackButton.setBackgroundDrawable(drawable);
	}
	
	protected void setRightButtonBackground(int resid){
		mRightButton.setBackgroundResource(resid);
	}
	
	protected void setRightButtonBackground(Drawable drawable){
		mRightButton.setBackgroundDrawable(drawable);
	}
	
	protected void setTitle(String title){
		mTitle.setText(title);
	}
	
	/**
	 * All three overloads ignore their argument and only record that loading began.
	 */
	@Override
	public void showLoading(String information) {
		mIsLoading = true;
	}

	@Override
	public void showLoading() {
		mIsLoading = true;
	}

	@Override
	public void showLoading(int resId) {
		mIsLoading = true;		
	}
	
	@Override
	public void endLoading() {
		mIsLoading = false;
	}
}
