/*
 * Screen that fetches a list of apps from a service, shows it in a list, and on a confirmed tap
 * downloads the chosen APK and starts the system installer. onCreate sets up the list with an
 * empty adapter, then getAppList shows a loading dialog and requests data. onDataParse fills
 * mAdapter from the XML reply, and onHttpDownLoadDone decides whether to show or hide the list. A
 * download runs on a worker thread that writes to a private file and reports through updateHandler
 * with message codes 1 (progress), 2 (finished or cancelled) and 3 (I/O error). The handler drives
 * the progress dialog and the install.
 */
package cn.jalvetix.hotelfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.NetworkManager;
import cn.jalvetix.hotelfinder.model.adapter.AppListAdapter;
import cn.jalvetix.hotelfinder.model.item.AppItem;
import cn.jalvetix.hotelfinder.model.param.HFMoreAppsParams;
import cn.jalvetix.hotelfinder.model.parser.MTAppListParser;
import cn.jalvetix.hotelfinder.model.parser.adapter.AppAdapter;
import cn.jalvetix.hotelfinder.service.BasicSimpleService;
import cn.jalvetix.hotelfinder.service.IService;
import cn.jalvetix.hotelfinder.service.ServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class MoreAppActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener,
        View.OnClickListener, AdapterView.OnItemClickListener, NetworkManager.OnDataParseListener {

    private String tag = "MoreAppActivity";

    private ProgressBar mProgress;
    private ProgressBar mProgressLarge;
    private TextView mProgressText;
    private Dialog mProgressDialog;

    /**
     * Percent written by the download thread and read by updateHandler; it goes outside 0..100
     * when the content length is unknown.
     */
    private int progress = 0;
    /**
     * Set by the progress dialog's cancel button. The download loop checks it after each chunk,
     * and message 2 then skips the install.
     */
    private boolean isCancelUpdate = false;
    /**
     * apkUrl comes from the tapped item; apkFile is the absolute path of the downloaded file, set
     * by the download thread and read by installApk.
     */
    private String apkUrl, apkFile;

    private ListView mListView;

    private BasicSimpleService mGetMoreAppsService;
    private AppAdapter mAdapter;
    private AppListAdapter mListAdapter;
    private ListView mAppList;

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MoreAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_more_apps_activity);
        initView();
        getAppList();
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

    private void initView() {
        initData();
        TextView title = (TextView) this.findViewById(R.id.header_layout)
                .findViewById(R.id.header_title);
        title.setText(getString(R.string.title_more_app_item));

        findViewById(R.id.right_button).setVisibility(View.INVISIBLE);

        // Starts with null data so the list is empty until getAppListDataEnd supplies the parsed
        // adapter.
        mListAdapter = new AppListAdapter(this, null);
        mAppList = (ListView) findViewById(R.id.listView_more_apps);
        mAppList.setAdapter(mListAdapter);
        mAppList.setOnItemClickListener(this);
    }

    private void initData() {

    }

    /**
     * The loading dialog shown here is closed in onHttpDownLoadDone. The service is created once
     * and reused, and this activity is passed as both the parse listener and the completion
     * listener.
     */
    private void getAppList() {
        this.showLoadingDialog();
        if (mGetMoreAppsService == null) {
            mGetMoreAppsService = (BasicSimpleService) ServiceFactory.instance().createService(IService.SIMPLE);
        }
        HFMoreAppsParams params = new HFMoreAppsParams();
        mGetMoreAppsService.getDataFromService(params, this, this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_notice);
        builder.setMessage(R.string.tips_sure_download);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is looked up only after confirmation, and a null or empty URL
                        // makes OK do nothing.
                        AppItem app = (AppItem) parent.getAdapter().getItem(position);
                        apkUrl = app.getUrl();
                        LogUtils.e(tag, "apkUrl=" + apkUrl);
                        if (apkUrl != null && !apkUrl.isEmpty()) {
                            updateApp();
                        }
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void getAppListDataEnd() {
        // Filters the parsed adapter through removeHFApp before handing it to the list adapter and
        // refreshing the list.
        mAdapter.removeHFApp();
        mListAdapter.setData(mAdapter);
        mListAdapter.notifyDataSetChanged();
        mAppList.setVisibility(View.VISIBLE);
    }

    private void getAppListDataFailed() {
        mAppList.setVisibility(View.GONE);
    }

    /**
     * Reads the mAdapter built in onDataParse. The list is shown only for result "Success" with
     * code "0" and at least one entry. A no-connection result only shows a toast and leaves the
     * list as it was; any other result hides it.
     */
    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        this.endLoadingDialog();
        if ("Success".equals(result)) {
            if (mAdapter != null && mAdapter.getCode().equals("0") && mAdapter.size() > 0) {
                getAppListDataEnd();
            } else {
                getAppListDataFailed();
            }
        } else if ("error_no_connect".equals(result)) {
            Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        } else {
            getAppListDataFailed();
        }

    }

    /**
     * Replaces mAdapter with a fresh one on every reply and fills it through MTAppListParser.
     * Returns "Success", or null if parsing throws; in that case the partly filled adapter stays
     * in mAdapter.
     */
    @Override
    public String onDataParse(int id, String respondText) {
        mAdapter = new AppAdapter();
        String result = null;
        try {
            Xml.parse(respondText, new MTAppListParser(mAdapter));
            result = "Success";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Builds a non-cancelable dialog holding a determinate bar, a percent label and an
     * indeterminate bar, then starts the worker. During a download the only way out is the
     * dialog's button, which just raises isCancelUpdate.
     */
    private void updateApp() {
        isCancelUpdate = false;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.download_apk_progress_item, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progressBar_download);
        mProgressLarge = (ProgressBar) v.findViewById(R.id.progressBar_large);
        mProgress.setProgress(0);

        mProgressText = (TextView) v.findViewById(R.id.textView_download_percent);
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
        progress = 0;
    }

    private Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                NetworkInfo networkInfo = getActiveNetworkInfo(MoreAppActivity.this);
                // On a mobile connection reported as cmwap or 3gwap, JVM-wide proxy properties are
                // set, and they stay set for the rest of the process.
                if (isConnectionWithCmwap(networkInfo)) {
                    final Properties props = System.getProperties();
                    props.setProperty("proxySet", "true");
                    props.setProperty("http.proxyHost", "10.0.0.172");
                    props.setProperty("http.proxyPort", "80");
                    LogUtils.e("DisplayU", "is wap ---");
                }
                conn.connect();
                // May be -1 when the server sends no length. That makes the percentage negative
                // and switches the dialog to the indeterminate bar.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(getApplication().getFilesDir().getAbsolutePath());
                if (!file.exists()) {
                    file.mkdir();
                }
                // Same location that openFileOutput writes to, the app's files directory, so
                // installApk can find the file by this path.
                apkFile = getApplication().getFilesDir().getAbsolutePath() + "/temp_ika.apk";
                FileOutputStream fos = openFileOutput("temp_ika.apk", Context.MODE_WORLD_READABLE);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Example: 512 of 2048 bytes gives 25. On the final read numread is -1, so
                    // count drops by one before the loop breaks.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    updateHandler.sendEmptyMessage(1);
                    if (numread <= 0) {
                        // 下载完成
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!isCancelUpdate);// 点击取消就停止下载.
                fos.close();
                is.close();
                // Sent both on completion and on cancel; the handler tells them apart by
                // isCancelUpdate.
                updateHandler.sendEmptyMessage(2);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only I/O failures send code 3, which closes the dialog and shows a network error
                // toast.
                updateHandler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can update views the worker thread must not touch.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An out-of-range percent means the length was unknown, so the determinate bar
                    // and label are hidden in favour of the spinning bar.
                    if (progress > 100 || progress < 0) {
                        // 转为缓冲状态
                        mProgressText.setVisibility(View.GONE);
                        mProgress.setVisibility(View.GONE);
                        mProgressLarge.setVisibility(View.VISIBLE);
                    } else {
                        mProgressText.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                        mProgressLarge.setVisibility(View.GONE);
                        mProgress.setProgress(progress);
                        mProgressText.setText(progress + "%");
                    }
                    break;
                case 2:
                    // Reset for the next download; the dialog is dismissed on both the cancel and
                    // the install path.
                    progress = 0;
                    if (isCancelUpdate) {
                        mProgressDialog.dismiss();
                        break;
                    }
                    installApk();
                    mProgressDialog.dismiss();
                    break;
                case 3:
                    mProgressDialog.dismiss();
                    Toast.makeText(MoreAppActivity.this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void installApk() {
        // Returns quietly if no file was written; otherwise it hands the file URI with the APK
        // MIME type to whatever activity handles ACTION_VIEW.
        File apkfile = new File(apkFile);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * May return null when there is no active network; isConnectionWithCmwap handles that case.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conManager.getActiveNetworkInfo(); // 获取活动网络连接信息
    }

    /**
     * True only for a non-null mobile network whose extra info matches cmwap or 3gwap, ignoring
     * case.
     */
    private static boolean isConnectionWithCmwap(NetworkInfo activeNetworkInfo) {
        if ((activeNetworkInfo != null)
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                && ("cmwap".equalsIgnoreCase(activeNetworkInfo.getExtraInfo()) || "3gwap"
                        .equalsIgnoreCase(activeNetworkInfo.getExtraInfo()))) {
            return true;
        }
        return false;
    }
}
