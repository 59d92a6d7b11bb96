/*
 * Orders the inherited HotelRoomItem list for display in three passes: by price ascending, then
 * sale rooms moved to the front, then rooms whose availability is not "0" moved to the back. It
 * also carries an extra_code string that starts empty, never null.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.hotelfinder.model.item.HotelRoomItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 酒店房间数据信息 -- 适配器
 */
public class HotelRoomItemAdapter extends ItemAdapter<HotelRoomItem> {

	private String extra_code = "";

	public String getExtra_code() {
		return extra_code;
	}

	public void setExtra_code(String extra_code) {
		this.extra_code = extra_code;
	}
	
	public void sortAsPrice() {
		Collections.sort(getList(), new Comparator<HotelRoomItem>() {
			public int compare(HotelRoomItem lhs, HotelRoomItem rhs) {
				// A price that fails to parse counts as 0, so that room sorts first instead of
				// aborting the sort.
				int lhsPrice = 0;
				try {
					lhsPrice = (int)Double.parseDouble(lhs.getPrice());
				} catch(Exception e) {e.printStackTrace();}
				
				int rhsPrice = 0;
				try {
					rhsPrice = (int)Double.parseDouble(rhs.getPrice());
				} catch(Exception e) {e.printStackTrace();}
				
				return lhsPrice - rhsPrice;
			}
		});
		
		//分离特价和无余量的房间，处理后再合并
		List<HotelRoomItem> specials = new ArrayList<HotelRoomItem>();
		List<HotelRoomItem> noBalances = new ArrayList<HotelRoomItem>();
		
		for (HotelRoomItem roomItem : list) {
			if(roomItem.isSale()) {
				specials.add(roomItem);
			}
			
			// getRoomAvail must not be null. Only "0" is bookable; any other text means none left.
			if(!roomItem.getRoomAvail().equals("0")) {
				noBalances.add(roomItem);
			}
		}
		
		// 特价放到最前面
		for(int i = specials.size() - 1; i >= 0; i--) {
			HotelRoomItem item = specials.get(i);
			list.remove(item);
			list.add(0, item);
		}
		
		//把无余量放最后
		for(HotelRoomItem item : noBalances) {
			list.remove(item);
			list.add(item);
		}
	}
}
