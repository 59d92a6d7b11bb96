package cn.jalvetix.hotelfinder.model.param;

import android.app.Application;

import cn.jalvetix.hotelfinder.HotelFinderApplication;

public class HFUpdateParam extends HFHttpParam {

	public HFUpdateParam() {

		// Client version check; the user id is added separately through setUserId.
		mParams.put("uri", "/matrix/sysinfo/client/version.xml");

	}

	/**
	 * application must be a HotelFinderApplication or the cast throws; a null application, null uid or
	 * empty uid all send "0".
	 */
	public void setUserId(Application application) {
		HotelFinderApplication app = (HotelFinderApplication) application;
		String uid = "0";
		if (app != null) {

			uid = app.getUid();
		}
		if (uid==null || uid.length() == 0) {
			uid = "0";
		}
		mParams.put("user_id", uid);
	}
}
