/*
 * Lets the user rate a hotel passed in the launching intent, pick positive or negative tags, add
 * free text and submit the review. The simple service first calls onDataParse, which fills an
 * adapter from the XML reply and returns "Success" or "unknown_error". It then calls
 * onHttpDownLoadDone with that string. The two task ids, each set from a getDataFromService call,
 * tell the tag reply from the submit reply in both callbacks. Tags are split by type into two
 * checkbox layouts, and a label-to-id map built from the same reply turns checked labels back into
 * ids at submit time.
 */
package cn.jalvetix.hotelfinder.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Scroller;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelReviewTag;
import cn.jalvetix.hotelfinder.model.item.ReviewHotel;
import cn.jalvetix.hotelfinder.model.param.HFGetReviewTagParams;
import cn.jalvetix.hotelfinder.model.param.HFSubmitReviewParam;
import cn.jalvetix.hotelfinder.model.parser.HotelReviewTagParser;
import cn.jalvetix.hotelfinder.model.parser.SubmitReviewParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HotelReviewTagAdapter;
import cn.jalvetix.hotelfinder.model.parser.adapter.SubmitReviewResponseAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.LinearCheckboxLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class MakeReviewActivity extends BaseActivity implements NetworkManager.OnDataParseListener,
		NetworkManager.OnHttpDownloadListener {
	private static final String TAG = MakeReviewActivity.class.getSimpleName();

	public static final String EXTRA_HOTEL = "hotel";

	/*
	 * data
	 */
	private ReviewHotel mHotel;

	private BasicSimpleService mBasicService;

	/**
	 * Selects which of the two checkbox layouts is shown; the radio group switches it.
	 */
	private static enum TAG_TYPE {
		POSITIVE, NEGATIVE
	}

	private TAG_TYPE mCurrentTagType;

	private HotelReviewTagAdapter mTagAdapter;

	private SubmitReviewResponseAdapter mSubmitReviewAdapter;

	/**
	 * Labels of the fetched tags, split by tag type; pickTags clears and rebuilds them on each tag
	 * reply.
	 */
	private final List<String> mPositiveTags = new ArrayList<String>();
	private final List<String> mNegativeTags = new ArrayList<String>();
	/**
	 * Maps each tag label to its id. It is keyed by label, so two tags with the same text keep
	 * only the id of the later one.
	 */
	private final Map<String, String> mTagMap = new HashMap<String, String>();

	private final List<String> mCheckedPositiveTags = new ArrayList<String>();
	private final List<String> mCheckedNegativeTags = new ArrayList<String>();

	/*
	 * view
	 */
	private LinearCheckboxLayout mPositiveCheckboxLayout;

	private LinearCheckboxLayout mNegativeCheckboxLayout;

	private RatingBar mRatingBar;
	private EditText mCustomReviewEdit;
	private RadioGroup mTypeGroup;

	/*
	 * state
	 */
	private int mGetReviewTagsTaskId = -1;
	/**
	 * Both task ids start at -1, so no callback id matches before its request is sent.
	 */
	private int mSubmitReviewTaskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_review);
		initData();
		initView();
		// initData must run first because requestGetReviewTags uses the service it creates.
		requestGetReviewTags();
	}

	private void initData() {
		mBasicService = (BasicSimpleService) ServiceFactory.instance()
				.createService(IService.SIMPLE);
		mCurrentTagType = TAG_TYPE.POSITIVE;
		// This is null if the extra is missing; getActionBarTitle then falls back to the base
		// title, but submitReview passes it on as it is.
		mHotel = (ReviewHotel) getIntent().getSerializableExtra(EXTRA_HOTEL);
	}

	private void initView() {
		mPositiveCheckboxLayout = (LinearCheckboxLayout) findViewById(R.id.positive_review_tag_layout);
		mPositiveCheckboxLayout
				.setCheckboxBackgroundResource(R.drawable.tag_checkbox_background);

		mNegativeCheckboxLayout = (LinearCheckboxLayout) findViewById(R.id.negative_review_tag_layout);
		mNegativeCheckboxLayout
				.setCheckboxBackgroundResource(R.drawable.negative_tag_checkbox_background);

		mRatingBar = (RatingBar) findViewById(R.id.review_rate);
		mCustomReviewEdit = (EditText) findViewById(R.id.custom_review);
		// support scrolling
		// Limit the height
		mCustomReviewEdit.setMaxLines(4);
		mCustomReviewEdit.setHint("我还有话要说");
		// Set the EditText to be scrollable
		mCustomReviewEdit.setVerticalScrollBarEnabled(true);
		// With the four-line limit above, the scrolling movement method lets longer text scroll
		// inside the box instead of growing it.
		mCustomReviewEdit.setMovementMethod(new ScrollingMovementMethod());
		mCustomReviewEdit.setScroller(new Scroller(this));

		mTypeGroup = (RadioGroup) findViewById(R.id.tag_type_group);

		mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the positive button selects the negative layout.
				if (checkedId == R.id.positive_button) {
					mCurrentTagType = TAG_TYPE.POSITIVE;
					updateTagLayout();
				} else {
					mCurrentTagType = TAG_TYPE.NEGATIVE;
					updateTagLayout();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem reviewItem = menu.add("确定评论").setIcon(R.drawable.submit_action_icon);
		reviewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		reviewItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				submitReview();
				// Returning true marks the click as handled.
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows exactly one of the two layouts. Because the initial type is POSITIVE, the positive
	 * tags show first once the tag reply arrives.
	 */
	private void updateTagLayout() {
		if (mCurrentTagType == TAG_TYPE.POSITIVE) {
			mPositiveCheckboxLayout.setVisibility(View.VISIBLE);
			mNegativeCheckboxLayout.setVisibility(View.GONE);
		} else if (mCurrentTagType == TAG_TYPE.NEGATIVE) {
			mPositiveCheckboxLayout.setVisibility(View.GONE);
			mNegativeCheckboxLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestGetReviewTags() {
		showLoading();
		final HFGetReviewTagParams params = new HFGetReviewTagParams();
		// The activity is both the parse and the download listener, so the service calls
		// onDataParse and then onHttpDownLoadDone for this id.
		mGetReviewTagsTaskId = mBasicService.getDataFromService(params, this, this);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		LogUtils.w(TAG, "onHttpDownLoadDone() -- start");
		// Loading is ended for every reply before the id is checked.
		endLoading();
		if (mGetReviewTagsTaskId == taskId) {
			final boolean isError = isError(result, mTagAdapter);
			if (!isError) {
				LogUtils.w(TAG, "mDataAdapter.size is " + mTagAdapter.size());
				final List<HotelReviewTag> reviewTags = mTagAdapter.getList();
				// The order matters: pickTags fills the label lists and the map, addTagCheckboxes
				// hands the lists to the layouts, and updateTagLayout shows the layout matching
				// the current type.
				pickTags(reviewTags);
				addTagCheckboxes();
				updateTagLayout();
			}
		} else if (mSubmitReviewTaskId == taskId) {
			final boolean isError = isError(result, mSubmitReviewAdapter);
			if (!isError) {
				Toast.makeText(this, mSubmitReviewAdapter.getMessage(), Toast.LENGTH_SHORT).show();
				// On success the server's message is shown and the activity closes; on failure it
				// stays open, so the menu item can submit again.
				finish();
			}
		}
	}

	private void submitReview() {
		// When validation fails, isReviewValid has already shown the reason and nothing is sent.
		if (isReviewValid()) {
			showLoading("正在提交评论，请稍候", true);

			final List<String> positiveTagIds = new ArrayList<String>();
			final List<String> positiveTags = mPositiveCheckboxLayout.getCheckedList();

			if (positiveTags != null && !positiveTags.isEmpty()) {
				for (final String tag : positiveTags) {
					// Each checked label is looked up in the tag map; a label with no entry adds
					// null to the id list.
					positiveTagIds.add(mTagMap.get(tag));
				}
			}

			final List<String> negativeTagIds = new ArrayList<String>();
			final List<String> negativeTags = mNegativeCheckboxLayout.getCheckedList();

			if (negativeTags != null && !negativeTags.isEmpty()) {
				for (final String tag : negativeTags) {
					negativeTagIds.add(mTagMap.get(tag));
				}
			}

			// The rating is truncated to an int, so a rating of 3.5 is sent as 3.
			final HFSubmitReviewParam param = new HFSubmitReviewParam(mHFApplication.getUid(),
					mHotel, positiveTagIds, negativeTagIds, (int) mRatingBar.getRating(),
					mCustomReviewEdit.getText().toString());
			// The returned id replaces the previous one, so only the latest submit reply is
			// handled.
			mSubmitReviewTaskId = mBasicService.getDataFromService(param, this, this);
		}
	}

	/**
	 * Rejects a zero rating first, then requires at least one of: a checked positive tag, a
	 * checked negative tag, or non-empty text. Example: rating 4 with no tags and empty text gives
	 * the second toast and false; rating 0 gives the first toast whatever else is filled in.
	 */
	private boolean isReviewValid() {
		boolean isValid = false;
		if (mRatingBar.getRating() == 0) {
			Toast.makeText(this, "请给该酒店打印象分", Toast.LENGTH_SHORT).show();
		} else {
			boolean isPositiveTagCheck = false;
			final List<String> positiveTags = mPositiveCheckboxLayout.getCheckedList();
			if (positiveTags != null && !positiveTags.isEmpty()) {
				isPositiveTagCheck = true;
			}

			boolean isNegativeTagCheck = false;
			final List<String> negativeTags = mNegativeCheckboxLayout.getCheckedList();
			if (negativeTags != null && !negativeTags.isEmpty()) {
				isNegativeTagCheck = true;
			}

			boolean isCustomReviewValid = true;
			if (StringUtils.isTextEmpty(mCustomReviewEdit.getText().toString())) {
				isCustomReviewValid = false;
			}

			if (!isPositiveTagCheck && !isNegativeTagCheck && !isCustomReviewValid) {
				Toast.makeText(this, "请至少给出一项评论", Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	@Override
	protected String getActionBarTitle() {
		// Reads the extra directly instead of using mHotel, so the title does not depend on
		// initData having run.
		mHotel = (ReviewHotel) getIntent().getSerializableExtra(EXTRA_HOTEL);
		return mHotel != null ? mHotel.getName() : super.getActionBarTitle();
	}

	private void addTagCheckboxes() {
		mPositiveCheckboxLayout.setTextList(mPositiveTags);
		mNegativeCheckboxLayout.setTextList(mNegativeTags);
	}

	/**
	 * Type 0 goes to the positive list and type 1 to the negative list; a tag of any other type is
	 * only put in the map and gets no checkbox.
	 */
	private void pickTags(List<HotelReviewTag> originalTags) {
		mPositiveTags.clear();
		mNegativeTags.clear();
		mTagMap.clear();
		for (final HotelReviewTag tag : originalTags) {
			mTagMap.put(tag.getValue(), tag.getId());
			if (tag.getType() == 0) {
				mPositiveTags.add(tag.getValue());
			} else if (tag.getType() == 1) {
				mNegativeTags.add(tag.getValue());
			}
		}
	}

	/**
	 * Checks in order: the parse result string, then a missing adapter, then a server code other
	 * than "0". The server's error description is shown when it is non-empty, else the generic
	 * network error. Returns true on any failure.
	 */
	private boolean isError(final String result, final HotelReviewTagAdapter adapter) {
		boolean isError = false;
		if (!"Success".equals(result)) {
			endLoading();
			Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			isError = true;
		} else if (adapter == null) {
			endLoading();
			Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			isError = true;
		} else if (!"0".equals(adapter.getCode())) {
			endLoading();
			if (!StringUtils.isTextEmpty(adapter.getErrorDescription())) {
				Toast.makeText(this, adapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
			isError = true;
		}
		return isError;
	}

	/**
	 * Applies the same three checks as the tag version, to the submit reply adapter.
	 */
	private boolean isError(final String result, final SubmitReviewResponseAdapter adapter) {
		boolean isError = false;
		if (!"Success".equals(result)) {
			endLoading();
			Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			isError = true;
		} else if (adapter == null) {
			endLoading();
			Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			isError = true;
		} else if (!"0".equals(adapter.getCode())) {
			endLoading();
			if (!StringUtils.isTextEmpty(adapter.getErrorDescription())) {
				Toast.makeText(this, adapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
			isError = true;
		}
		return isError;
	}

	@Override
	public String onDataParse(int id, String respondText) {
		LogUtils.w(TAG, "onDataParse() -- start");
		String result = null;
		// A fresh adapter is created for each reply so earlier data is not mixed in. An id
		// matching neither task returns null.
		if (mGetReviewTagsTaskId == id) {
			mTagAdapter = new HotelReviewTagAdapter();
			try {
				Xml.parse(respondText, new HotelReviewTagParser(mTagAdapter));
				result = "Success";
			} catch (final SAXException e) {
				e.printStackTrace();
				result = "unknown_error";
			} catch (final Throwable t) {
				result = "unknown_error";
			}
		} else if (mSubmitReviewTaskId == id) {
			mSubmitReviewAdapter = new SubmitReviewResponseAdapter();
			try {
				Xml.parse(respondText, new SubmitReviewParser(mSubmitReviewAdapter));
				result = "Success";
			} catch (final SAXException e) {
				e.printStackTrace();
				result = "unknown_error";
			} catch (final Throwable t) {
				result = "unknown_error";
			}
		}
		return result;
	}
}
