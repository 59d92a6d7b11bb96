/* Stand-in for the AMap map SDK's PoiPagedResult: the found POIs in pages numbered from 1. */
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.List;

public class PoiPagedResult {
	private final List<PoiItem> mItems;
	private final int mPageSize;

	PoiPagedResult(List<PoiItem> items, int pageSize) {
		mItems = items;
		mPageSize = Math.max(1, pageSize);
	}

	public int getPageCount() {
		return (mItems.size() + mPageSize - 1) / mPageSize;
	}

	public List<PoiItem> getPage(int page) throws AMapException {
		if (page < 1 || page > getPageCount()) {
			throw new AMapException("no page " + page);
		}
		return mItems.subList((page - 1) * mPageSize, Math.min(mItems.size(), page * mPageSize));
	}
}
