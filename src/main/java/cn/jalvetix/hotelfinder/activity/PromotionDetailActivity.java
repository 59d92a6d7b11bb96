/*
 * Displays the promotion the list screen stored in the application object, either as a web page or
 * as native text with a banner and a share button. onCreate sets the layout and then calls
 * initView, which first calls initData to fetch the item. changFrameWeb runs last because it needs
 * both the item and the views. The web client keeps link navigation inside the WebView and shows a
 * loading indicator from page start until the page finishes or fails. Both the share button and
 * the right action button open a plain-text chooser built from the item's share text and link.
 */
package cn.jalvetix.hotelfinder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.PromotionItem;

public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = PromotionDetailActivity.class.getSimpleName();
    
    private HotelFinderApplication mApp;

    private PromotionItem mPromotionItem;

    private WebView mWebView;

    private ViewGroup mNoneWebView;

    /**
     * Carries no extras, so the item to show must already be stored with
     * setSelectedPromotionDetail, as PromotionListActivity does before calling this.
     */
    public static void launch (Context context)
    {

        Intent intent = new Intent(context, PromotionDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_promotion_detail_activity);

        initView();

        // The flag chooses the web or the native layout; this runs after initView so mWebView,
        // mNoneWebView and mPromotionItem are already set.
        changFrameWeb(mPromotionItem.getIsWebView());
    }
    
    @Override
    protected void onResume()
    {
        
        super.onResume();
        
        UmengUtil.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        
        super.onPause();
        
        UmengUtil.onPause(this);
    }

    private void initData ()
    {

        mApp = (HotelFinderApplication)getApplication();

        // Shared state written by the list screen before it launches this one; initView checks it
        // for null before filling the native fields.
        mPromotionItem = mApp.getSelectedPromotionDetail();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView ()
    {

        initData();

        mWebView = (WebView)findViewById(R.id.webView_promotion);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and, further down, DOM storage are switched on so promotion pages that rely
        // on scripts and web storage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // This client replaces the one set on the previous line, so only these overrides take
        // effect.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {

                // Loading the URL in the same view and returning true keeps tapped links inside
                // this screen instead of handing them to a browser.
                view.loadUrl(url);

                showLoading();

                return true;
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description,
                    String failingUrl)
            {

                super.onReceivedError(view, errorCode, description, failingUrl);

                // Hides the loading indicator on failure; otherwise it would stay up after
                // showLoading from onPageStarted.
                endLoading();

            }
            
            @Override
            public void onPageFinished(WebView view, String url )
            {
                
                super.onPageFinished(view, url);
                
                endLoading();
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                
                showLoading();
            }
        });

        webSettings.setDomStorageEnabled(true);

        mNoneWebView = (ViewGroup)findViewById(R.id.none_webview_frame);

        // The title, body, link text, share button and banner are filled only when an item was
        // stored.
        if (mPromotionItem != null)
        {

            setTitle(mPromotionItem.title);
            
            TextView body = (TextView)findViewById(R.id.textView_promotion_body);
            body.setText(mPromotionItem.body);
            
            TextView link = (TextView)findViewById(R.id.textView_promotion_link);
            link.setText(mPromotionItem.link);
            
            findViewById(R.id.button_promotion_share)
                .setOnClickListener(this);
            
            ImageView img = (ImageView)findViewById(R.id.imageView_promotion_banner);
            DisplayUtils.showNetPicture(img, mPromotionItem.banner, this, false, null, null);
        }
    }

    private void changFrameWeb(boolean isWebView)
    {

        LogUtils.w(TAG, "changeFrameWeb() -- start");

        // Logs the raw link before changFrameWeb appends the query parameters.
        LogUtils.w(TAG, "changeFrameWeb() -- mPromotionItem.link is " + mPromotionItem.link);

        if (isWebView)
        {

            mWebView.setVisibility(View.VISIBLE);
            mNoneWebView.setVisibility(View.GONE);

            // The query sent to the page carries the user id, platform, app version and market,
            // taken from the application and string resources. It joins a query string the link
            // already has with "&".
            mWebView.loadUrl(mPromotionItem.link + (mPromotionItem.link.contains("?") ? "&" : "?")
                    + "uid=" + mApp.getUid() + "&client_agent=Android"
                    + "&client_version=" + getString(R.string.app_version) + "&market="
                    + getString(R.string.MARKET_NAME) + "&app_id=5");
        }
        else
        {

            mWebView.setVisibility(View.GONE);
            mNoneWebView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onClick(View v) {
		// super.onClick runs first so the base class can handle its own views; the right action
		// button and the in-page share button open the same chooser.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right_button:
			startActivity(createShareIntent());
			break;
		case R.id.button_promotion_share:
			startActivity(createShareIntent());
			break;
		default:
			break;
		}
	}

	private Intent createShareIntent() {
		// Example: shareText "A" and shareLink "B" give the text "A\nB", and the chooser is titled
		// with the promotion title.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, mPromotionItem.shareText + "\n"
				+ mPromotionItem.shareLink);
		return Intent.createChooser(shareIntent, mPromotionItem.title);
	}
}
