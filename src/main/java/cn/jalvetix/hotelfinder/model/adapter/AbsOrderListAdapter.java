/*
 * Lays out one ListView with two order sections: current orders first, then a single divider row,
 * then history orders, with the content rows left to subclasses. The constructor fixes every row
 * position once from the two list sizes, so later changes to either list do not change the count.
 * getView, getItem and isHaveOrderItem classify a position the same way: the placeholder row when
 * there are no current orders, the divider row, a current row, or a history row offset past the
 * divider.
 */
package cn.jalvetix.hotelfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.Item;

import java.util.List;

public abstract class AbsOrderListAdapter<T extends Item> extends BaseAdapter {
	/**
	 * 当前订单列表
	 */
	protected List<T> mCurrentOrderItems;
	/**
	 * 历史订单列表
	 */
	protected List<T> mHistoryOrderItems;
	
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	
	protected int mSizeOfCurrentOrders;
	protected int mSizeOfHistoryOrders;
	protected int mCount;
	
	/**
	 * “历史订单”分割行的位置，如果为-1，则代表历史订单无数据
	 */
	protected int mDividerPosition;

	public AbsOrderListAdapter(List<T> currentOrderItems,
			List<T> historyOrderItems, Context context) {
		mCurrentOrderItems = currentOrderItems;
		mHistoryOrderItems = historyOrderItems;
		mContext = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		if (currentOrderItems != null) {
			mSizeOfCurrentOrders = currentOrderItems.size();
		}
		if (historyOrderItems != null) {
			mSizeOfHistoryOrders = historyOrderItems.size();
		}
		
		// With no current orders, position 0 is reserved for the placeholder row, so the divider
		// moves to 1; e.g. 0 current and 2 history give a count of 1+1+2 = 4, with history at
		// positions 2 and 3.
		if (mSizeOfCurrentOrders == 0) {
			mCount = 1;
			mDividerPosition = 1;
		} else {
			mCount = mSizeOfCurrentOrders;
			mDividerPosition = mCount;
		}
		// Adds one row for the divider plus the history rows: 3 current and 2 history give 3+1+2 =
		// 6 rows, with the divider at 3.
		if (mSizeOfHistoryOrders != 0) {
			++mCount;
			mCount += mSizeOfHistoryOrders;
		} else {
			mDividerPosition = -1;
		}
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		T orderItem = null;
		// Placeholder and divider rows carry no order, so they yield null.
		if ((position == 0 && mSizeOfCurrentOrders == 0)
				|| (position == mDividerPosition)) {
			orderItem = null;
		} else if (position < mSizeOfCurrentOrders) {
			orderItem = mCurrentOrderItems.get(position);
		} else {
			// Shifts past the divider into history indices: with the divider at 3, position 4 maps
			// to history index 0.
			position = position - mDividerPosition - 1;
			
			if (position>=0){
				orderItem = mHistoryOrderItems.get(position);	
			}
			else{
				orderItem = null;
			}
		}
		
		return orderItem;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This check must come before the content branches, because with no current orders
		// position 0 would otherwise reach the history offset (0-1-1 = -2) and get a null view.
		if (position == 0 && mSizeOfCurrentOrders == 0) {
			convertView = getNoRecordView(convertView, parent);
			
		} else if (position == mDividerPosition) {
			convertView = getHistoryDividerView(convertView, parent);
			
		} else {
			T orderItem = null;
			if (position < mSizeOfCurrentOrders) {
				orderItem = mCurrentOrderItems.get(position);
				convertView = getCurrentContentView(orderItem, convertView, parent);
				
			} else {
				position = position - mDividerPosition - 1;
				if (position<0){
					convertView =null;
				}
				else{
					orderItem = mHistoryOrderItems.get(position);
					convertView = getHistoryContentView(orderItem, convertView, parent);	
				}
				
			}
		}
		
		return convertView;
	}
	
	/**
	 * Returns false for the placeholder and divider rows and true for every other position.
	 */
	public boolean isHaveOrderItem(int position){
		boolean isHaveOrderItem = true;
		if (position == 0 && mSizeOfCurrentOrders == 0) {
			isHaveOrderItem=false;
		} else if (position == mDividerPosition) {
			isHaveOrderItem=false;
		} 
		
		return isHaveOrderItem;
	}
	
	protected View getNoRecordView(View convertView, ViewGroup parent) {
		View resultView = null;
		// The list hands back recycled views of any row type, so one is reused only if its id is
		// this layout's root id; otherwise a fresh placeholder layout is inflated without a
		// parent.
		if (convertView == null) {
			resultView = mLayoutInflater.inflate(
					R.layout.order_list_no_record_item, null);
		} else {
			if (convertView.getId() == R.id.order_list_item_no_record_root) {
				resultView = convertView;
			} else {
				resultView = mLayoutInflater.inflate(
						R.layout.order_list_no_record_item, null);
			}
		}
		
		return resultView;
	}
	
	/**
	 * Uses the same recycling rule as getNoRecordView, keyed on the divider layout's root id.
	 */
	protected View getHistoryDividerView(View convertView, ViewGroup parent) {
		View resultView = null;
		if (convertView == null) {
			resultView = mLayoutInflater.inflate(
					R.layout.order_list_item_history_divider, null);
		} else {
			if (convertView.getId() == R.id.order_list_item_history_divider_root) {
				resultView = convertView;
				
			} else {
				resultView = mLayoutInflater.inflate(
						R.layout.order_list_item_history_divider, null);
			}
		}
		
		return resultView;
	}
	
	/**
	 * convertView may be any recycled row, including a placeholder or divider view.
	 */
	protected abstract View getCurrentContentView(T orderItem, View convertView, ViewGroup parent);
	
	protected abstract View getHistoryContentView(T orderItem, View convertView, ViewGroup parent);
}
