/*
 * Base activity for the app's screens. It gives them a shared action bar setup, back navigation,
 * two loading indicators and a main-thread message handler. onCreate restores the application's
 * global state and styles the action bar; onSaveInstanceState saves that state again. One loading
 * indicator is an inline loading_view that must be in the subclass layout, tracked by mIsLoading.
 * The other is a dialog held in mProgressDialog and managed by showLoadingDialog and
 * endLoadingDialog. Messages to handler with the BaseActivity_Msg codes let other threads show
 * errors, toasts and loading dialogs on the UI thread.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.HFUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseActivity extends SherlockFragmentActivity implements OnLoadListener,
        DialogInterface.OnCancelListener, View.OnClickListener {

    
    /**
     * Message codes for handler. Codes 0 to 2 expect a String in msg.obj; code 3 needs no obj.
     */
    public static final int BaseActivity_Msg_Alert_Dialog   = 0;
    public static final int BaseActivity_Msg_Toast              = 1;
    public static final int BaseActivity_Msg_Loading            = 2;
    public static final int BaseActivity_Msg_Loading_Dismiss    = 3;
    
    
    protected HotelFinderApplication mHFApplication;
    
    protected Dialog mProgressDialog;
    protected boolean mIsLoading;
    private boolean mIsVisible;
    
    /**
     * Created during construction, so it is bound to the main thread's looper; messages sent from
     * any thread are handled there. Unknown codes are ignored.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BaseActivity_Msg_Alert_Dialog:
                showErrorDialog(null, (String) msg.obj);
                break;
            case BaseActivity_Msg_Toast:
                Toast.makeText(BaseActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case BaseActivity_Msg_Loading:
                showProgressDialog(null, (String) msg.obj);
                break;
            case BaseActivity_Msg_Loading_Dismiss:
                dismissProgressDialog();
                break;
            default:
                break;
            }
        }

    };

    /**
     * The title argument is replaced by the fixed error title set after it, so only msg changes
     * between calls.
     */
    protected void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setTitle(R.string.notice_error_title);
        builder.create().show();
    }
    
    /**
     * Closes any current dialog first so showLoadingDialog always creates a new one; title is not
     * used.
     */
    protected void showProgressDialog(String title, String msg) {
        
        dismissProgressDialog();
        
        showLoadingDialog(msg);
    }
    
    protected void dismissProgressDialog() {
        endLoadingDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;  
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared back handling for views with the back_layout id. It hides the soft keyboard from the
     * focused view, if any, before finishing, so the keyboard does not stay up over the previous
     * screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        switch (id) {
        case R.id.back_layout: {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * The inline indicator needs R.id.loading_view in the current layout, or findViewById returns
     * null. This variant shows the normal bar with the given text.
     */
    @Override
    public void showLoading(String information) {
        mIsLoading = true;
    
        View loadingView = findViewById(R.id.loading_view);
        ProgressBar progressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar);
        ProgressBar inverseProgressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar_inverse);
        progressBar.setVisibility(View.VISIBLE);
        inverseProgressBar.setVisibility(View.GONE);
    
        TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
        textView.setText(information);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Same as showLoading(String), but isInverse picks which of the two bars is visible.
     */
    public void showLoading(String message, boolean isInverse) {
        mIsLoading = true;

        View loadingView = findViewById(R.id.loading_view);
        ProgressBar progressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar);
        ProgressBar inverseProgressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar_inverse);

        if (isInverse) {
            inverseProgressBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            inverseProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
        textView.setText(message);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * With no text given, this shows the inverse bar and the loading_notice string.
     */
    @Override
    public void showLoading()
    {
        mIsLoading = true;
        
        View loadingView = findViewById(R.id.loading_view);
        ProgressBar progressBar = (ProgressBar)loadingView.findViewById(R.id.progress_bar);
        ProgressBar inverseProgressBar = (ProgressBar)loadingView.findViewById(R.id.progress_bar_inverse);
        progressBar.setVisibility(View.GONE);
        inverseProgressBar.setVisibility(View.VISIBLE);
        
        TextView textView=(TextView) loadingView.findViewById(R.id.loading_text);
        textView.setText(R.string.loading_notice);
        
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the loading view keeps its space in the layout.
     */
    @Override
    public void endLoading() {
        mIsLoading = false;
        findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void showLoading(int resId) {
        mIsLoading = true;
    
        View loadingView = findViewById(R.id.loading_view);
        ProgressBar progressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar);
        ProgressBar inverseProgressBar = (ProgressBar) loadingView
                .findViewById(R.id.progress_bar_inverse);
        progressBar.setVisibility(View.VISIBLE);
        inverseProgressBar.setVisibility(View.GONE);
    
        TextView textView = (TextView) loadingView.findViewById(R.id.loading_text);
        textView.setText(resId);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reuses a dialog that is already showing, so repeated calls do not stack dialogs. A new one
     * is made only when there is none or the held one is hidden.
     */
    protected void showLoadingDialog() {
        if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
            mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
        }
    }
    
    /**
     * The dialog's layout must contain R.id.loading_text; the text is set even when the dialog was
     * reused.
     */
    protected void showLoadingDialog(String message) {
        if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
            mProgressDialog = DisplayUtils.showLoadingDialog(this, false);
        }
        TextView text = (TextView) mProgressDialog.findViewById(R.id.loading_text);
        text.setText(message);
    }
    
    protected void showLoadingDialog(String message, boolean isInverse) {
        if (mProgressDialog == null || mProgressDialog.isShowing() == false) {
            mProgressDialog = DisplayUtils.showLoadingDialog(this, false, isInverse);
        }
        TextView text = (TextView) mProgressDialog.findViewById(R.id.loading_text);
        text.setText(message);
    }
    
    /**
     * Clears the reference only after dismissing a showing dialog. A hidden dialog is left in
     * place, and the next showLoadingDialog call replaces it.
     */
    protected void endLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected boolean isLoading() {
        return mIsLoading;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHFApplication = (HotelFinderApplication)getApplication();
        // Restores the global state before any subclass setup that may read it. The same happens
        // on first creation, when savedInstanceState is null.
        HFUtils.restoreGlobalState(mHFApplication, savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return; // an activity embedded by a LocalActivityManager (child) has no action bar
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        // Decodes a nine-patch from a raw resource stream and closes the stream right after
        // decoding; a close failure is only logged.
        InputStream header = this.getResources().openRawResource(R.raw.header_background);
        Drawable drawable = NinePatchDrawable.createFromStream(header, null);
        try {
            header.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        actionBar.setBackgroundDrawable(drawable);
        
        actionBar.setLogo(R.drawable.app_logo);
        actionBar.setIcon(R.drawable.app_logo);
        
        // Subclasses override getActionBarTitle. A null or empty result keeps the default title.
        String title = getActionBarTitle();
        if (!StringUtils.isTextEmpty(title)) {
            actionBar.setTitle(title);
        }
    }

    protected String getActionBarTitle() {
        return null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the global state before super, so it is in the bundle that onCreate later restores
        // from.
        HFUtils.saveGlobalState(
                (HotelFinderApplication) getApplication(), outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // mIsVisible is true between onStart and onStop, and isVisible reports it.
        mIsVisible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIsVisible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected boolean isVisible() {
        return mIsVisible;
    }
}
