/*
 * Shows the hotel_order_list layout, reports the screen's resume and pause to UmengUtil, and
 * returns the reservation title string through getActionBarTitle. No extras are read.
 */
package cn.jalvetix.hotelfinder.activity;

import android.os.Bundle;

import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;

/**
 * Hosts HotelOrderListFragment, which is declared in the hotel_order_list layout and does all the
 * loading itself. Started from the main screen with no extras.
 */
public class HotelOrderListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_order_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.reservation_title);
	}
}
