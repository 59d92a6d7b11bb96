/*
 * Lays out a vertical stack of rows, each inflated from a row layout, and fills up to three
 * checkboxes per row with the given texts; it can then report which texts are checked. setTextList
 * rebuilds both the views and mCheckBoxes from scratch. setCheckboxBackgroundResource restyles the
 * current boxes and remembers the resource for later rebuilds. getCheckedList reads mCheckBoxes in
 * insertion order, so its result follows the order of the text list.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.hotelfinder.R;

import java.util.ArrayList;
import java.util.List;

public class LinearCheckboxLayout extends LinearLayout {

	/**
	 * Holds only the boxes filled with text, in list order; unused slots in the last row are never
	 * added.
	 */
	private final List<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();
	private int mCheckboxBackgroundRes;

	public LinearCheckboxLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public LinearCheckboxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setTextList(List<String> list) {
		// Clearing the tracked boxes together with the views stops getCheckedList from reporting
		// boxes of an earlier list.
		mCheckBoxes.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		removeAllViews();
		// A null or empty list leaves the layout empty and skips invalidate.
		if (list != null && !list.isEmpty()) {
			// number of checkboxes per line
			final int columnCount = 3;
			int size = list.size();
			// Rounds up: 7 texts give 7 / 3 = 2 with remainder 1, so 3 rows, and the last row
			// fills only slot 0.
			int lines = size / columnCount;
			if (size % columnCount != 0) {
				lines ++;
			}
			for (int i = 0; i < lines; ++ i) {
				LinearLayout line = (LinearLayout) inflater.inflate(R.layout.linear_checkbox_line, null);
				for (int j = 0; j < columnCount; ++j) {
					int num = i * columnCount + j;
					if (num >= size) {
						break;
					}
					// The inflated line must hold at least columnCount CheckBox children in this
					// order; slots past the end of the list are left as the layout defines them.
					CheckBox checkbox = (CheckBox) line.getChildAt(j);
					checkbox.setText(list.get(num));
					checkbox.setVisibility(View.VISIBLE);
					// Zero means no background was chosen, so the row layout's own background
					// stays.
					if (mCheckboxBackgroundRes != 0) {
						checkbox.setBackgroundResource(mCheckboxBackgroundRes);
					}
					mCheckBoxes.add(checkbox);
				}
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// Each row, the first included, gets an 8dp top margin.
				params.setMargins(0, DisplayUtils.dp2pix(getContext(), 8), 0, 0);
				addView(line, params);
			}
			invalidate();
		}
	}

	public void setCheckboxBackgroundResource(int resId) {
		if (!mCheckBoxes.isEmpty()) {
			for (CheckBox checkbox : mCheckBoxes) {
				checkbox.setBackgroundResource(resId);
			}
			invalidate();
		}
		// Stored after restyling so that a later setTextList applies it too; with no boxes yet, it
		// is only stored.
		mCheckboxBackgroundRes = resId;
	}

	public List<String> getCheckedList() {
		List<String> list = new ArrayList<String>();
		for (CheckBox checkbox : mCheckBoxes) {
			if (checkbox.isChecked()) {
				list.add(checkbox.getText().toString());
			}
		}
		return list;
	}
}
