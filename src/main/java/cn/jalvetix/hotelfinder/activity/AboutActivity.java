/*
 * Shows the app's about screen: the version label, links for sharing, more apps, feedback and
 * service calls, and a manual update check. checkUpdate shows the inherited loading dialog and
 * asks a simple service to fetch version data. onDataParse fills a fresh HFVersionAdapter, and
 * onHttpDownLoadDone closes the dialog and hands the outcome to showUpdate. If the user accepts an
 * update, updateApp opens its own progress dialog and starts a worker thread. That thread streams
 * the APK into app-private storage and reports progress, completion or failure to updateHandler on
 * the main thread, which finally launches the package installer.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.HotelFinderApplication;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.param.HFVersionParams;
import cn.jalvetix.hotelfinder.model.parser.HFVersionParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.HFVersionAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;
import cn.jalvetix.hotelfinder.widget.FeedbackDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.SAXException;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
        NetworkManager.OnDataParseListener, NetworkManager.OnHttpDownloadListener {

    /**
     * Starts this screen from any Context; no extras are needed.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private HotelFinderApplication mApp;
    private TextView mVersionText;
    private BasicSimpleService mCheckUpdateService;
    private HFVersionAdapter mHFVersionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_about_activity);
        // Kept so checkUpdate can read the user id for the version request.
        mApp = (HotelFinderApplication) this.getApplication();

        initView();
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
        return this.getString(R.string.main_about_title);
    }

    private void initView() {
        findViewById(R.id.imageView_about_logo).setOnClickListener(this);
        findViewById(R.id.textView_test_update).setOnClickListener(this);
        findViewById(R.id.textView_share).setOnClickListener(this);
        findViewById(R.id.textView_more_apps).setOnClickListener(this);
        findViewById(R.id.service_phone_text).setOnClickListener(this);
        findViewById(R.id.textView_user_feedback).setOnClickListener(this);

        mVersionText = ((TextView) findViewById(R.id.textView_test_update_version));
        // Shows the APP_VERSION text; the update check compares against
        // HotelFinderApplication.VERSION instead.
        mVersionText.setText(HotelFinderApplication.APP_VERSION);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle shared ids such as back_layout before the ids of this screen
        // are matched.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.imageView_about_logo: {
            Uri uri = Uri.parse("http://www.hotelapp.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
            break;
        case R.id.service_phone_text: {
            showServiceCallOptionDialog();
        }
            break;
        case R.id.textView_more_apps: {
            UmengUtil.onEvent(this, "MainView_About", "AppRecommend");
            MoreAppActivity.launch(this);
        }
            break;
        case R.id.textView_user_feedback: {
            UmengUtil.onEvent(this, "MainView_About", "UserFeedback");
            FeedbackDialog dialog = new FeedbackDialog(this);
            dialog.show();
        }
            break;
        case R.id.textView_share: {
            UmengUtil.onEvent(this, "MainView_About", "ShareApp");
            startActivity(createShareIntent());
        }
            break;
        case R.id.textView_test_update: {
            UmengUtil.onEvent(this, "MainView_About", "CheckVersion");
            checkUpdate();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Builds a single-choice dialog from call_service_types with nothing preselected (-1). Index 0
     * dials the first service phone string and index 1 dials the second. Any other index leaves
     * the dialog open.
     */
    private void showServiceCallOptionDialog() {
        String[] callServiceTypes = getResources().getStringArray(R.array.call_service_types);
        Dialog callServiceDialog = DisplayUtils.showSingleChoiceDialog(this,
                getString(R.string.main_service_phone_text), callServiceTypes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                    + getString(R.string.common_source_elong_phone)));
                            startActivity(i);
                            dialog.dismiss();
                        } else if (which == 1) {
                            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                    + getString(R.string.common_source_ika_phone)));
                            startActivity(i);
                            dialog.dismiss();
                        }
                    }
                }, -1);
        callServiceDialog.show();
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser, so the user always picks the target app, even
     * when a default exists.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_about_share_content));
        return Intent.createChooser(shareIntent, getString(R.string.main_about_share_title));
    }

    /**
     * Shows the loading dialog before the request so it covers the whole round trip;
     * onHttpDownLoadDone closes it. The service is created on first use and reused on later
     * checks. This activity is passed as both the parse listener and the download listener.
     */
    private void checkUpdate() {
        showLoadingDialog();
        if (mCheckUpdateService == null) {
            mCheckUpdateService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
        }
        HFVersionParams params = new HFVersionParams(mApp.getUid());
        mCheckUpdateService.getDataFromService(params, this, this);
    }

    private void checkFailed() {
        Toast.makeText(this, R.string.check_update_network_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Always closes the loading dialog first. Only the exact string "Success" counts as success;
     * null or any other value shows the network-error toast.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        endLoadingDialog();
        if ("Success".equals(result)) {
            // The adapter is rebuilt on every parse, so a result from an earlier check is never
            // shown here.
            if (mHFVersionAdapter != null) {
                showUpdate();
            }
        } else {
            checkFailed();
        }

    }

    @Override
    public String onDataParse(int id, String respondText) {
        String result = null;
        mHFVersionAdapter = new HFVersionAdapter();
        try {
            Xml.parse(respondText, new HFVersionParser(mHFVersionAdapter));
            result = "Success";
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Tries the outcomes in order. If an update is needed, the update dialog is shown. Otherwise,
     * a server error description is toasted when it is present and the code is not "0". Anything
     * else gives the already-latest toast. For example, code "0" with a description still gives
     * the already-latest toast.
     */
    private void showUpdate() {
        if (mHFVersionAdapter != null) {
            if (mHFVersionAdapter.isNeedUpdate(HotelFinderApplication.VERSION)) {
                showVersionUpdateUI();
            } else if (mHFVersionAdapter != null
                    && mHFVersionAdapter.getErrorDescription() != null
                    && !"0".equals(mHFVersionAdapter.getCode())) {
                Toast.makeText(this, mHFVersionAdapter.getErrorDescription(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, R.string.main_about_check_update_already_the_latest,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The title falls back to a fixed string when no reason is given, and the message is left out
     * when there is no description. Only OK starts the download; Cancel, back and the cancel
     * listener all do nothing.
     */
    private void showVersionUpdateUI() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (mHFVersionAdapter.getReason() != null) {
            builder.setTitle(mHFVersionAdapter.getReason());
        } else {
            builder.setTitle(R.string.title_version_update);
        }

        if (mHFVersionAdapter.getDesc() != null) {
            builder.setMessage(mHFVersionAdapter.getDesc());
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Copies the URL into a field because the download thread reads apkUrl rather than
                // the adapter.
                apkUrl = mHFVersionAdapter.getUrl();
                updateApp();
            }

        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.create().show();
    }

    /**
     * Download state shared between the worker thread and updateHandler. This mProgressDialog
     * hides the one in BaseActivity, so showLoadingDialog and endLoadingDialog never touch the
     * download dialog.
     */
    String apkUrl;
    String apkFile;
    Dialog mProgressDialog;
    ProgressBar mProgress;
    TextView mProgressText;
    ProgressBar mProgressLarge;
    int progress = 0;
    boolean isCancelUpdate = false;

    /**
     * Resets the cancel flag so an earlier cancelled download does not stop this one. The dialog
     * starts with 0% and cannot be closed with back. Its only button sets isCancelUpdate, and the
     * worker checks that flag after each chunk.
     */
    private void updateApp() {
        isCancelUpdate = false;
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.download_apk_progress_item, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progressBar_download);
        mProgressLarge = (ProgressBar) v.findViewById(R.id.progressBar_large);
        mProgress.setProgress(0);
        mProgressText = (TextView)v.findViewById(R.id.textView_download_percent);
        mProgressText.setText("0%");
        mProgressDialog = new AlertDialog.Builder(this).setTitle(R.string.title_is_downloading)
                .setView(v)
                .setPositiveButton(R.string.title_cancel_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancelUpdate = true;
                    }
                }).create();
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        downloadStart();
    }

    private void downloadStart() {
        Thread downloadThread = new Thread(mDownApkRunnable);
        downloadThread.start();
    }

    /**
     * Runs off the main thread and talks to the UI only through updateHandler: message 1 after
     * every read, 2 when the stream closes normally or after a cancel, and 3 on an IOException. A
     * MalformedURLException sends no message.
     */
    private Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                int count = 0;
                File file = new File(AboutActivity.this.getApplication().getFilesDir().getAbsolutePath());
                if (!file.exists()) {
                    file.mkdir();
                }
                // Built from getFilesDir plus the same name passed to openFileOutput, which writes
                // into that directory; installApk opens this path.
                apkFile = AboutActivity.this.getApplication().getFilesDir().getAbsolutePath() + "/mt_ika.apk";
                FileOutputStream fos = openFileOutput("mt_ika.apk", Context.MODE_WORLD_READABLE);
                int numRead = 0;
                byte buf[] = new byte[1024];
                do {
                    numRead = is.read(buf);
                    count += numRead;
                    // Percent of the content length read so far. For example, with a length of
                    // 2048, the first 1024-byte read gives 50. When getContentLength returns -1,
                    // the value is negative and the handler skips it.
                    progress = (int) (((float) count / length) * 100);
                    updateHandler.sendEmptyMessage(1);
                    // The end-of-stream read still sends a progress message before the loop
                    // breaks.
                    if (numRead <= 0) {
                        break;
                    }
                    fos.write(buf, 0, numRead);
                   
                } while (!isCancelUpdate); // click cancel, stop downloading
                fos.close();
                is.close();
                // Also sent after a cancel; the handler then checks isCancelUpdate to choose
                // between installing and just closing the dialog.
                updateHandler.sendEmptyMessage(2);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                updateHandler.sendEmptyMessage(3);
            }
        }

    };

    /**
     * Created during activity construction, so it is bound to the main thread's looper. That lets
     * it touch the progress views posted from the worker thread.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first progress message swaps the large spinner for the percent bar and
                    // text.
                    mProgress.setVisibility(View.VISIBLE);
                    mProgressText.setVisibility(View.VISIBLE);
                    mProgressLarge.setVisibility(View.GONE);
                    // Values outside 0-100 leave the bar and text as they were.
                    if (progress >= 0 && progress <= 100) {
                        mProgress.setProgress(progress);
                        mProgressText.setText(progress + "%");
                    }
                    break;
                case 2:
                    if (!isCancelUpdate) {                   
                        // Starts the installer before dismissing the dialog and finishing, so the
                        // installer opens over a closing screen.
                        installApk();
                        mProgressDialog.dismiss();
                        AboutActivity.this.finish();
                    }else {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    mProgressDialog.dismiss();
                    Toast.makeText(AboutActivity.this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void installApk() {
        // Returns quietly when the file is missing. Otherwise it asks the system to open the file
        // with the APK MIME type, which starts the installer.
        File apkfile = new File(apkFile);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
    }
}
