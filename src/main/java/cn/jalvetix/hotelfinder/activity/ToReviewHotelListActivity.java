/*
 * Lists the hotels the user still has to review and opens the review screen for a tapped one. The
 * request is sent on every onResume, so the list reloads each time the screen returns to the
 * front. Its task id is stored so that both callbacks ignore replies for other tasks. onDataParse
 * fills a new ReviewHotelAdapter from the XML reply. onHttpDownLoadDone passes that adapter
 * through isError before handing it to the inner BaseAdapter, which shows each hotel's name.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.ReviewHotel;
import cn.jalvetix.hotelfinder.model.param.HFGetHotelToReviewParam;
import cn.jalvetix.hotelfinder.model.parser.HotelToReviewParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.ReviewHotelAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import org.xml.sax.SAXException;

/**
 * 要评论的酒店列表
 *
 */
public class ToReviewHotelListActivity extends BaseActivity implements NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {
	private static final String TAG = ToReviewHotelListActivity.class.getSimpleName();
	private ListView mReviewHotelListView;
	private ReviewHotelListAdapter mReviewHotelListAdapter;
	/**
	 * The id returned by getDataFromService, matched in both callbacks.
	 */
	private int mReviewHotelTaskId;
	private ReviewHotelAdapter mDataAdapter;

	private BasicSimpleService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_review_hotel_list);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requesting here rather than in onCreate refreshes the list whenever the screen returns,
		// for example after a review is made.
		requestGetReviewHotels();
	}

	private void initData() {
		// Created before initView, which attaches it to the list; it shows no rows until setData
		// is called.
		mReviewHotelListAdapter = new ReviewHotelListAdapter();
		mService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
	}

	@Override
	protected String getActionBarTitle() {
		return "待评价酒店";
	}

	private void initView() {
		mReviewHotelListView = (ListView) findViewById(R.id.review_hotel_list);
		mReviewHotelListView.setAdapter(mReviewHotelListAdapter);
		mReviewHotelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ReviewHotel hotel = mReviewHotelListAdapter.getItem(position);
				Intent makeReviewIntent = new Intent(ToReviewHotelListActivity.this, MakeReviewActivity.class);
				// Passing the hotel as an extra requires ReviewHotel to be Serializable or
				// Parcelable.
				makeReviewIntent.putExtra(MakeReviewActivity.EXTRA_HOTEL, hotel);
				startActivity(makeReviewIntent);
			}
		});
	}

	/**
	 * 请求获取待评酒店的网络请求
	 */
	private void requestGetReviewHotels() {
		showLoading("正在加载待评价酒店，请稍候", true);
		HFGetHotelToReviewParam param = new HFGetHotelToReviewParam(mHFApplication.getUid(), false);
		mReviewHotelTaskId = mService.getDataFromService(param, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Loading is hidden before the task id check, so any reply closes it.
		endLoading();
		if (mReviewHotelTaskId == taskId) {
			// A false result guarantees that mDataAdapter is non-null and that its code is "0".
			boolean isError = isError(result, mDataAdapter);
			if (!isError) {
				LogUtils.w(TAG, "mDataAdapter.size is " + mDataAdapter.size());
				mReviewHotelListAdapter.setData(mDataAdapter);
			}
		}
	}

	/**
	 * Checks in order: a download result other than "Success" fails silently; a missing adapter
	 * shows the generic network error; a server code other than "0" shows the server's
	 * description, or the generic text when that is empty. Each failure returns true.
	 */
	private boolean isError(String result, ReviewHotelAdapter adapter) {
		boolean isError = false;
		if(!"Success".equals(result)) {
			endLoading();
			isError = true;
		} else if(adapter == null ) {
			endLoading();
			Toast.makeText(ToReviewHotelListActivity.this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			isError = true;
		} else if ( !"0".equals(adapter.getCode())) {
			endLoading();
			if(!StringUtils.isTextEmpty(adapter.getErrorDescription())) {
				Toast.makeText(ToReviewHotelListActivity.this, adapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ToReviewHotelListActivity.this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
			isError = true;
		}
		return isError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		String result = null;
		// Replies for other task ids return null without parsing.
		if (mReviewHotelTaskId == id) {
			mDataAdapter = new ReviewHotelAdapter();
			// This stays the result for any Throwable other than SAXException too, because the
			// last catch leaves it unchanged.
			result = "unknown_error";
			try {
				Xml.parse(respondText, new HotelToReviewParser(mDataAdapter));
				result = "Success";
			} catch (SAXException e) {
				e.printStackTrace();
				result = "unknown_error";
			} catch (Throwable e) {

			}
		}
		return result;
	}

	private class ReviewHotelListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ReviewHotelAdapter mReviewHotelAdapter;

		public ReviewHotelListAdapter() {
			mInflater = LayoutInflater.from(ToReviewHotelListActivity.this);
		}

		@Override
		public int getCount() {
			// A null data adapter, as before the first setData, counts as zero rows.
			return mReviewHotelAdapter != null ? mReviewHotelAdapter.size() : 0;
		}

		@Override
		public ReviewHotel getItem(int position) {
			return mReviewHotelAdapter != null ? mReviewHotelAdapter.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReviewHotel hotel = getItem(position);
			// A new row view is inflated on every call, and the passed-in convertView is not
			// reused.
			convertView = mInflater.inflate(R.layout.to_review_hotel_list_item, null);
			TextView hotelNameText = (TextView) convertView.findViewById(R.id.hotel_name);
			hotelNameText.setText(hotel.getName());
			return convertView;
		}

		/**
		 * Stores the reference it is given, not a copy, and redraws the list.
		 */
		private void setData(ReviewHotelAdapter data) {
			mReviewHotelAdapter = data;
			notifyDataSetChanged();
		}
	}
}
