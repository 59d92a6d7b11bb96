/*
 * Shows a list of PoiItem titles and hands the tapped item back through OnListItemClick. onCreate
 * builds the titles from mPoiItems in the same order. A row position therefore indexes straight
 * into that list when onItemClick looks the item up.
 */
package cn.jalvetix.hotelfinder.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jalvetix.hotelfinder.R;

import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists candidate places by title. A tap reports the place to the listener and closes the dialog.
 */
public class RouteSearchPoiDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}

	/**
	 * Kept by reference: onCreate reads it when the dialog is built and onItemClick reads it on
	 * each tap, so its order and size must not change in between.
	 */
	private final List<PoiItem> mPoiItems;
	private OnListItemClick mListener;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		mPoiItems = poiItems;
	}

	/**
	 * May be set after show(); taps before that only close the dialog.
	 */
	public void setOnListClickListener(OnListItemClick listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_poi_dialog);
		List<String> titles = new ArrayList<String>();
		for (PoiItem item : mPoiItems) {
			// Row i shows the title of item i; repeated titles do no harm, since rows are matched
			// by position and not by text.
			titles.add(item.getTitle());
		}
		ListView listView = (ListView) findViewById(R.id.route_poi_list);
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onListItemClick(this, mPoiItems.get(position));
		}
		// The dialog closes after the listener runs, whether or not a listener was set.
		dismiss();
	}
}
