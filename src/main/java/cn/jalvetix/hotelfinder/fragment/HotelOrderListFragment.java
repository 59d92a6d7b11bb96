/*
 * Shows a user's hotel orders from the last 90 days and splits them into current and history
 * lists. Separate comparators order each list, and long-pressing an order asks whether to delete
 * it. The abstract parent drives loading through requestOrdersFromServer, parsing through
 * initDataParser and grouping through isCurrentOrder. This subclass also sends delete requests
 * over the same service and tells their task id apart from list requests. onDataParse parses
 * delete responses into a DeleteOrderResponseAdapter. onHttpDownLoadDone checks that adapter and
 * reloads the orders after a successful delete.
 */
package cn.jalvetix.hotelfinder.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Xml;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.activity.OrderDetailActivity;
import cn.jalvetix.hotelfinder.model.HotelOrderStatus;
import cn.jalvetix.hotelfinder.model.adapter.HotelOrderListAdapter;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;
import cn.jalvetix.hotelfinder.model.item.OrderItem;
import cn.jalvetix.hotelfinder.model.param.HFDeleteOrderParam;
import cn.jalvetix.hotelfinder.model.param.HFOrderListParam;
import cn.jalvetix.hotelfinder.model.parser.DeleteOrderParser;
import cn.jalvetix.hotelfinder.model.parser.HotelOrderListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.DeleteOrderResponseAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelOrderAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class HotelOrderListFragment extends AbsOrderListFragment<OrderItem, HotelOrderAdapter, HotelOrderListParser> {
	private static final String TAG = HotelOrderListFragment.class.getSimpleName();
	/**
	 * Format used to parse order check-in and check-out strings, such as "2-digit month" style
	 * values like yyyy-MM-dd.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Number of days back from today that the order list request covers.
	 */
	private static final int HOTEL_ORDER_TIME = 90;

	private BasicSimpleService mOrderLookUpService;
	/**
	 * Task id of the latest delete request; 0 until the first delete is sent, and compared against
	 * in both onDataParse and onHttpDownLoadDone.
	 */
	private int mDeleteOrderTaskId;
	/**
	 * Rebuilt by onDataParse for each delete response and read by isError.
	 */
	private DeleteOrderResponseAdapter mDeleteOrderAdapter;

	@Override
	protected void initData() {
		// Created once and shared by the list and delete requests.
		if (mOrderLookUpService == null) {
			mOrderLookUpService = (BasicSimpleService)ServiceFactory.instance().createService(IService.SIMPLE);
		}		
	}

	@Override
	protected void gotoOrderDetailView(OrderItem orderItem) {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("hotel_order_item", orderItem);
		startActivity(intent);		
	}
	
	@Override
	protected int requestOrdersFromServer() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date today = new Date();
		calendar.setTime(today);
		// Subtracts the window from today, so a request made on day 100 of the year asks for
		// orders from day 10 through day 100.
		calendar.add(Calendar.DAY_OF_YEAR, -HOTEL_ORDER_TIME);	
		Date fromDate = calendar.getTime();
		
		HFOrderListParam params = new HFOrderListParam(mUid, fromDate, today, null);
		// The returned task id identifies the list response for the parent; this fragment serves
		// as both listeners passed to the service.
		return mOrderLookUpService.getDataFromService(params, this, this);
	}
	
	private void requestDeleteOrder(OrderItem orderItem) {
		showLoading("正在删除，请稍候", true);
		HFDeleteOrderParam param = new HFDeleteOrderParam(mApplication.getUid(), 
				orderItem.getOrderNum(), orderItem.getSourceId());
		// Remembered so the matching response is routed to delete handling rather than list
		// handling.
		mDeleteOrderTaskId = mOrderLookUpService.getDataFromService(param, this, this);
	}
		
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		super.onHttpDownLoadDone(taskId, result);
		endLoading();
		// Acts only on the delete task's response and only while attached; a delete that passes
		// every check in isError triggers a full reload of the order list.
		if (mDeleteOrderTaskId == taskId && isAdded()) {
			boolean isError = isError(result, mDeleteOrderAdapter);
			if (!isError) {
				requestOrders();
			}
		}
	}
	
	/**
	 * Returns false only when the parse result is "Success", a response adapter exists and its
	 * code is "0". A failed parse only ends loading, with no message. A missing adapter shows the
	 * network error message. A non-zero code shows the server's description, or the network error
	 * message when that is empty. Messages are shown only while the fragment is added.
	 */
	private boolean isError(final String result,
			final DeleteOrderResponseAdapter adapter) {
		boolean isError = false;

		if (!"Success".equals(result)) {
			endLoading();
			isError = true;
		// 网络错误
		} else if (adapter == null) {
			if (isAdded()) {
				endLoading();
				Toast.makeText(getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
			isError = true;
		} else if (!"0".equals(adapter.getCode())) {
			if (isAdded()) {				
				endLoading();
				if (!StringUtils.isTextEmpty(adapter.getErrorDescription())) {
					Toast.makeText(getActivity(), adapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
				}
			}
			isError = true;
		}
		
		return isError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = super.onDataParse(id, respondText);
		// Falls into delete parsing only when the parent did not report "Success" for this
		// response and the id is the delete task.
		if(result != "Success") {
			if (mDeleteOrderTaskId == id) {
				mDeleteOrderAdapter = new DeleteOrderResponseAdapter();
				// Set before parsing, so a SAXException or any other throwable from the parser
				// leaves "unknown_error" as the result.
				result = "unknown_error";
				try {
					Xml.parse(respondText, new DeleteOrderParser(mDeleteOrderAdapter));
					result = "Success";
				} catch (SAXException e) {
					e.printStackTrace();
					result = "unknown_error";
				} catch (Throwable e) {
					
				}
			}
		}
		return result;
	}

	@Override
	protected HotelOrderAdapter initDataAdapter() {
		return new HotelOrderAdapter();
	}

	@Override
	protected HotelOrderListParser initDataParser(HotelOrderAdapter adapter) {
		return new HotelOrderListParser(adapter);
	}

	@Override
	protected boolean isCurrentOrder(OrderItem orderItem) {
		boolean isCurrent = false;
		String checkOutDateStr = null;

		// Orders that are not normal orders always count as current.
		if (!orderItem.isNormalOrder()) {
			isCurrent = true;
		} else {
			NormalOrderItem normalOrderItem = (NormalOrderItem) orderItem;
			checkOutDateStr = normalOrderItem.getCheckOut();
			if (!StringUtils.isTextEmpty(checkOutDateStr)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
				try {
					Date date = dateFormat.parse(checkOutDateStr);
					// A checkout date that fails to parse leaves isCurrent false, placing the
					// order in history.
					isCurrent = isCurrentDate(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// 离店日期为空时，视为当前订单
				isCurrent =true;
			}
		}

		return isCurrent;
	}
	
	/**
	 * Current unless StringUtils.compareCalendar returns a negative value when comparing the
	 * date's calendar against today's.
	 */
	private boolean isCurrentDate(Date date) {
		boolean isCurrent = true;
		Calendar targetCalendar = Calendar.getInstance(Locale.CHINA);
		targetCalendar.setTime(date);
		Calendar todayCalendar = Calendar.getInstance(Locale.CHINA);
		todayCalendar.setTime(new Date());
		
		if (StringUtils.compareCalendar(targetCalendar, todayCalendar) < 0) {
			isCurrent = false;
		}
		
		return isCurrent;
	}

	@Override
	protected Comparator<OrderItem> getCurrentComparator() {
		// Current and history lists are both ordered by the same rule.
		return new OrderComparator();
	}

	@Override
	protected Comparator<OrderItem> getHistoryComparator() {
		return new OrderComparator();
	}
		
	/**
	 * Ranks orders in this sequence. Orders with the TOPAY status come first. Then normal orders
	 * come before other orders. Among normal orders, the order is set by check-in date and then by
	 * status weight. Two non-normal orders with the same pay state compare equal.
	 */
	private class OrderComparator implements Comparator<OrderItem> {

		@Override
		public int compare(OrderItem lhs, OrderItem rhs) {
			int result = 0;
			
			if (HotelOrderStatus.TOPAY.getAbbriviation().equals(lhs.getStatus())
					 && !HotelOrderStatus.TOPAY.getAbbriviation().equals(rhs.getStatus())) {
				// 未付款的在前面
				result = -1;
			} else if (!HotelOrderStatus.TOPAY.getAbbriviation().equals(lhs.getStatus())
					 && HotelOrderStatus.TOPAY.getAbbriviation().equals(rhs.getStatus())) {
				// 后面
				result = 1;
			} else if (lhs.isNormalOrder() && rhs.isNormalOrder()) {
				NormalOrderItem leftNormalOrder = (NormalOrderItem)lhs;
				NormalOrderItem rightNormalOrder = (NormalOrderItem)rhs;
					
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
					
				// 先按入住时间排序
				result = 1;
				Date firstDate, secDate;
				try {
					firstDate = dateFormat.parse(leftNormalOrder.getCheckIn());

					// 入住时间为空，则排在后面
					if (firstDate == null) {
						return 1;
					}
					// Preset so that a parse exception on the right check-in returns -1, placing
					// the left order first.
					result = -1;
					secDate = dateFormat.parse(rightNormalOrder.getCheckIn());
					// 入住时间为空，则排在前面
					if (secDate == null) {
						return -1;
					}				
				} catch (Exception e) {
					return result;
				}
				
				Calendar firstCalendar = Calendar.getInstance(Locale.CHINA);
				firstCalendar.setTime(firstDate);
				Calendar secCalendar = Calendar.getInstance(Locale.CHINA);
				secCalendar.setTime(secDate);
			
				// 如果入住时间相同，按订单状态排序
				result = StringUtils.compareCalendar(secCalendar, firstCalendar);
				if(result == 0) {
					HotelOrderStatus firstStatus = HotelOrderStatus.getByAbbriviation(lhs.getStatus());
					HotelOrderStatus secStatus = HotelOrderStatus.getByAbbriviation(rhs.getStatus());
					if (firstStatus != null && secStatus != null) {
						// Equal check-in dates fall back to status weight. A lower weight sorts
						// first; for example, weights 1 and 3 give -2, so the left order comes
						// first.
						result = firstStatus.getWeight() - secStatus.getWeight();
					} else if (firstStatus != null) {
						// A recognised status sorts before an unrecognised one.
						result = -1;
					} else if (secStatus != null) {
						result = 1;
					} else {
						result = 0;
					}
				}						
			} else if (lhs.isNormalOrder()) {
				result = -1;
			} else if (rhs.isNormalOrder()) {
				result = 1;
			} else {
				result = 0;
			}
			
			return result;
		}		
	}

	@Override
	protected HotelOrderListAdapter initOrderListAdapter(
			List<OrderItem> currentOrderItems,
			List<OrderItem> historyOrderItems) {
		// Receives the two lists already split by isCurrentOrder and sorted by the comparators.
		return new HotelOrderListAdapter(currentOrderItems, historyOrderItems, getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void handleItemLongClickEvent(int position) {
		final Object item = mOrderListAdapter.getItem(position);
		// Positions holding anything other than an OrderItem get no delete dialog.
		if (item instanceof OrderItem) {		
			final OrderItem orderItem = (OrderItem)item;
			// 弹出对话框，让用户是否删除订单;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(R.string.delete_order_title);
			dialogBuilder
					.setMessage(getString(R.string.delete_order_message));
			dialogBuilder.setPositiveButton(getString(R.string.sure), 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the delete request; the list is reloaded only after the
					// response passes isError.
					requestDeleteOrder(orderItem);
				}
			});
			dialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
				// Cancel needs no action beyond the dialog closing itself.
				@Override
				public void onClick(DialogInterface dialog, int which) {						
				}
			});

			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}
}
