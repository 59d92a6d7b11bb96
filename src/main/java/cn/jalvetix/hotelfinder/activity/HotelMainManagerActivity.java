/*
 * Hosts the hotel_main_manager layout with the action bar's home button disabled. It adds one menu
 * item that opens AboutActivity.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class HotelMainManagerActivity extends BaseActivity {
	private static final String TAG = HotelMainManagerActivity.class.getSimpleName();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is used without the null check that HotelMainActivity applies.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
		setContentView(R.layout.hotel_main_manager);
		initView();
	}
    
    private void initView() {
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add("about");
		menuItem.setIcon(R.drawable.about_action_normal);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AboutActivity.launch(HotelMainManagerActivity.this);
				return true;
			}
			
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Logs a warning on every result, then passes it to the superclass unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.w(TAG, "onActivityResult() -- start");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
