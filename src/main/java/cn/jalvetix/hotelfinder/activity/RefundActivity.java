/*
 * Shows one web page in a WebView under a title chosen by the launcher. Each static launch method
 * calls start with its own title string id. start puts the url and that id into the intent,
 * onCreate loads the url, and getActionBarTitle reads the id back. The WebViewClient keeps
 * followed links inside the view and brackets each page load with showLoading and endLoading,
 * ending on either finish or error.
 */
package cn.jalvetix.hotelfinder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;

/**
 * Web page screen for refund queries, refund help, invitation codes and foreign hotels. Each
 * launcher passes the url and its own title.
 */
public class RefundActivity extends BaseActivity {

	/**
	 * Extra keys shared by start, which writes them, and onCreate and getActionBarTitle, which
	 * read them.
	 */
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";

	public static void launch(Context context, String url) {
		start(context, url, R.string.refund_web_title);
	}

	public static void launchRefundHelp(Context context, String url) {
		start(context, url, R.string.refund_help_web_title);
	}

	public static void launchInviteCode(Context context, String url) {
		start(context, url, R.string.invite_code_web_title);
	}

	public static void launchForeignHotel(Context context, String url) {
		start(context, url, R.string.foreign_hotel_web_title);
	}

	private static void start(Context context, String url, int titleResId) {
		Intent intent = new Intent(context, RefundActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// The title is stored as a resource id (an int) and read back with getIntExtra.
		intent.putExtra(EXTRA_TITLE, titleResId);
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_web);

		WebView webView = (WebView) findViewById(R.id.refund_webview);
		// JavaScript and DOM storage are turned on for the pages loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links stay in this WebView.
				view.loadUrl(url);
				// Returning true after loadUrl means the WebView does not load the url a second
				// time on its own.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				endLoading();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load still ends the loading state that onPageStarted began.
				endLoading();
			}
		});
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPause(this);
	}

	@Override
	protected String getActionBarTitle() {
		int titleResId = getIntent().getIntExtra(EXTRA_TITLE, 0);
		// A missing extra reads as 0 and gives a null title.
		return titleResId == 0 ? null : getString(titleResId);
	}
}
