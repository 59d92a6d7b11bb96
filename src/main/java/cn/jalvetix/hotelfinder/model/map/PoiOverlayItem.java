/*
 * Wraps a HotelItem as a map overlay item so that a marker can hand its hotel back through
 * getData.
 */
package cn.jalvetix.hotelfinder.model.map;

import cn.jalvetix.hotelfinder.model.item.HotelItem;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

/**
 * A hotel marker: the title is the hotel name and the snippet its address, both "" when unknown.
 */
public class PoiOverlayItem extends OverlayItem {
	private HotelItem mData;

	/**
	 * data must not be null, since its name and address are read here.
	 */
	public PoiOverlayItem(GeoPoint point, HotelItem data) {
		super(point, data.getName() == null ? "" : data.getName(),
				data.getAddress() == null ? "" : data.getAddress());
		mData = data;
	}

	public HotelItem getData() {
		return mData;
	}
}
