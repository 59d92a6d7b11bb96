/*
 * Reorders the inherited HotelItem list in place, in ascending order, by price, by distance to a
 * given point, or by star rating. Each sort parses the item's string values inside the comparator,
 * so one unparseable value throws and stops that sort. clone yields an adapter whose list can be
 * sorted without reordering this one.
 */
package cn.jalvetix.hotelfinder.model.parser.adapter;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.ItemAdapter;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 区域酒店数据信息 -- 适配器
 */
public class HotelItemAdapter extends ItemAdapter<HotelItem> implements Cloneable{

	private static final String TAG = HotelItemAdapter.class.getSimpleName();
	
    public void sortByPrice() {
        Collections.sort(list, new Comparator<HotelItem>() {
            public int compare(HotelItem lhs, HotelItem rhs) {
                // Prices are truncated to int, so "199.2" and "199.9" both become 199 and compare
                // equal; the stable sort then keeps their current order.
                int lhsPrice = (int)Double.parseDouble(lhs.getPrice());
                int rhsPrice = (int)Double.parseDouble(rhs.getPrice());
                return lhsPrice - rhsPrice;
            }
        });
    }

    public void sortByDistance(final GeoPoint gpDest) {
        Collections.sort(list, new Comparator<HotelItem>() {
            public int compare(HotelItem lhs, HotelItem rhs) {
                double lhsDistance = Double.parseDouble(lhs.getDistance2Dest(gpDest));
                double rhsDistance = Double.parseDouble(rhs.getDistance2Dest(gpDest));
                // Double.compare avoids the truncation and overflow of subtracting distances.
                return Double.compare(lhsDistance, rhsDistance);
            }
        });
    }

    public void sortByRating() {
        Collections.sort(list, new Comparator<HotelItem>() {
            public int compare(HotelItem lhs, HotelItem rhs) {
                // Lower star values sort first.
                int lhsStar = Integer.parseInt(lhs.getStar());
                int rhsStar = Integer.parseInt(rhs.getStar());
                return lhsStar - rhsStar;
            }
        });
    }

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		HotelItemAdapter newAdapter = (HotelItemAdapter)super.clone();
		LogUtils.d(TAG, "clone() -- newAdapter is " + newAdapter);
		// A null list is left as is in the clone.
		if (newAdapter != null && list != null) {
			List<HotelItem> newList = new ArrayList<HotelItem>();
			// The new list holds the same HotelItem objects, so edits to an item show in both
			// adapters, but reordering does not.
			newList.addAll(list);
			newAdapter.setList(newList);
		}
		return newAdapter;
	}
}
