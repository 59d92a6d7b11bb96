/*
 * Room-list page that swaps the inherited room request for one built from HFHotelMemberRoomParams,
 * using the user id, hotel id and both stay dates. The request goes through the shared HOTEL_ROOM
 * service, with this fragment as the second argument. Completed downloads are handed to the
 * parent's handler. Item clicks are overridden to do nothing.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFHotelMemberRoomParams;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.HotelRoomService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

public class HotelMemberRoomListFragment  extends HotelRoomListFragment implements NetworkManager.OnDataParseListener {
	
	private BasicSimpleService mHotelMemberService;
	private int mHotelMemberRoomPriceTaskID = -1;
	
	public static HotelMemberRoomListFragment newInstance(int index) {
		HotelMemberRoomListFragment fragment = new HotelMemberRoomListFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("index", index);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void getHotelRoom() {
		// Creates the room service on first use and reuses it for later requests.
		if(mHotelRoomService == null) {
			mHotelRoomService = (HotelRoomService)ServiceFactory.instance().createService(IService.HOTEL_ROOM);
		}
		showLoading();
		// Stores the task id in the inherited field, which the parent's download handling can
		// match against; the check-in and check-out strings are passed through
		// StringUtils.getOtherDayByString first.
		mHotelRoomPriceTaskID = mHotelRoomService.getDataFromService(
				new HFHotelMemberRoomParams(mApp.getUid(), mHotelItem.getId(), 
						StringUtils.getOtherDayByString(mCheckIn), 
						StringUtils.getOtherDayByString(mCheckOut)), this, null);
	}
	
	/**
	 * Empty override, so tapping a room in this list has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public String onDataParse(int id, String respondText) {
		// TODO 集团价格解析
		if(mHotelMemberRoomPriceTaskID == id) {
			
		}
		// Returns null for every task id, including the one compared above.
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Delegates all download results to the parent's handling.
		super.onHttpDownLoadDone(taskId, result);
	}

}
