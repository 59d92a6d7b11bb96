/*
 * Collects feedback text and an optional contact, sends them through the simple service, and
 * reports the server's reply as a toast. onClick checks the text, disables submit and stores the
 * task id that the service returns. onDataParse runs on the download thread and parses the XML
 * reply into a fresh DefaultBasicAdapter kept in mAdapter. onHttpDownLoadDone ignores every task
 * but the stored one, enables submit again and picks one of three outcomes: thanks and dismiss,
 * the server's error text, or a generic network error. The "Success" string returned by
 * onDataParse is the signal passed between the two callbacks.
 */
package cn.jalvetix.hotelfinder.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.item.HotelItem;
import cn.jalvetix.hotelfinder.model.param.HFFeedbackParams;
import cn.jalvetix.hotelfinder.model.parser.DefaultBasicParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.common.DefaultBasicAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

/**
 * Sends the user's feedback text and optional contact (user_feedback). With a hotel, the hotel's
 * id and name lead the text. The dialog closes with a thank-you toast once the server accepts it.
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener,
		NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	/**
	 * Null when the dialog is built through the one-argument constructor; the text is then sent
	 * without the bracketed hotel prefix.
	 */
	private final HotelItem mHotelItem;
	private EditText mContentEdit;
	private EditText mContactEdit;
	private View mSubmitButton;
	/**
	 * Id of the last submit's request, and -1 until the first submit.
	 */
	private int mTaskId = -1;
	/**
	 * Written by onDataParse on the download thread and read by onHttpDownLoadDone; it stays null
	 * until a reply has parsed.
	 */
	private DefaultBasicAdapter mAdapter;

	public FeedbackDialog(Context context) {
		this(context, null);
	}

	public FeedbackDialog(Context context, HotelItem hotelItem) {
		super(context);
		mHotelItem = hotelItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.feed_back_title);
		setContentView(R.layout.feedback_dialog);
		mContentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mSubmitButton = findViewById(R.id.feedback_submit_button);
		mSubmitButton.setOnClickListener(this);
		findViewById(R.id.feedback_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other click comes from the submit button, which is the only other view with this
		// listener.
		if (v.getId() == R.id.feedback_cancel_button) {
			dismiss();
			return;
		}
		String content = mContentEdit.getText().toString().trim();
		// The text is trimmed first, so text made only of whitespace counts as empty and nothing
		// is sent.
		if (StringUtils.isTextEmpty(content)) {
			Toast.makeText(getContext(), R.string.feedback_empty_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mHotelItem != null) {
			// Example: a hotel with id 101 and name N turns the content "noisy" into "[101 N]
			// noisy".
			content = "[" + mHotelItem.getId() + " " + mHotelItem.getName() + "] " + content;
		}
		String contact = mContactEdit.getText().toString().trim();
		HotelFinderApplication app = (HotelFinderApplication) getContext().getApplicationContext();
		BasicSimpleService service = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
		// Submit stays disabled until onHttpDownLoadDone answers for this task, so repeated taps
		// cannot send the same feedback twice while it runs.
		mSubmitButton.setEnabled(false);
		// An empty contact is sent as null rather than as text, and the dialog itself serves as
		// both the download listener and the parse listener.
		mTaskId = service.getDataFromService(new HFFeedbackParams(app.getUid(), content,
				contact.length() == 0 ? null : contact), this, this);
	}

	@Override
	public String onDataParse(int id, String respondText) {
		// Runs on the download thread, possibly before mTaskId is stored, so no id check here.
		DefaultBasicAdapter adapter = new DefaultBasicAdapter();
		try {
			// A reply that fails to parse returns null, so onHttpDownLoadDone never takes the
			// success branch for it.
			Xml.parse(respondText, new FeedbackParser(adapter));
		} catch (Exception e) {
			return null;
		}
		mAdapter = adapter;
		// This constant is the marker that onHttpDownLoadDone compares the result against.
		return "Success";
	}

	@Override
	public void onHttpDownLoadDone(int downLoadID, String result) {
		// Replies for any other task id are dropped, and submit stays disabled until the current
		// task answers.
		if (downLoadID != mTaskId) {
			return;
		}
		mSubmitButton.setEnabled(true);
		// Success needs all three conditions: the parse returned the marker, an adapter exists,
		// and the server's code is "0".
		if ("Success".equals(result) && mAdapter != null && "0".equals(mAdapter.getCode())) {
			Toast.makeText(getContext(), R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
			dismiss();
		} else if (mAdapter != null && !StringUtils.isTextEmpty(mAdapter.getErrorDescription())) {
			// A parsed reply with any other code shows the server's own message when it sent one.
			Toast.makeText(getContext(), mAdapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
		} else {
			// Failed parses and replies with no message both end here, and the dialog stays open
			// for another try.
			Toast.makeText(getContext(), R.string.common_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads only the reply's code and message.
	 */
	private static class FeedbackParser extends DefaultBasicParser<DefaultBasicAdapter> {
		/**
		 * DefaultBasicParser fills the adapter given here; this subclass only hands that adapter
		 * over.
		 */
		FeedbackParser(DefaultBasicAdapter adapter) {
			this.adapter = adapter;
		}
	}
}
