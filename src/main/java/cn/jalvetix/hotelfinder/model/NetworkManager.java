/*
 * Runs HTTP requests for the app and reports their results through listeners. getXML gives each
 * DownLoadTask a rising id, records it in a static map of active tasks, and starts an AsyncTask.
 * In the background that task either reads a local file or runs the task's request with the Apache
 * client, reads the whole body as UTF-8 text and passes it to the task's parse listener. The
 * completion listener then gets a status string on the main thread. Removing an id with cancelTask
 * suppresses any callback not yet made for that task. Two further methods do a form POST and a
 * file download with HttpURLConnection, using the system default proxy on a cmwap mobile link.
 */
package cn.jalvetix.hotelfinder.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.model.param.HFHttpParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Held as one lazily created instance; the context, the task map and the id counter are static, so
 * every caller shares them.
 */
public class NetworkManager {

    final static private String TAG = "NetworkManager";
    static private Context mContext;
    static private NetworkManager mInstance;
    /**
     * Maps each id issued by getXML to its task while a result is pending; isTaskCancel treats an
     * absent id as cancelled, so an id that was never issued also reads as cancelled.
     */
    static private HashMap<Integer, DownLoadTask> mActiveTaskSet = new HashMap<Integer, DownLoadTask>();
    /**
     * Last id handed out; getXML pre-increments it, so the first task gets 1.
     */
    static public int mDownLoadID;

    private Proxy mProxy;
    private final String CANCEL = "cancel";
    /**
     * Id whose parse step is skipped once; the starting value -1 matches no issued id, because ids
     * start at 1, and onParseData resets it to -1 after a match.
     */
    private int mCancelID = -1;

    private NetworkManager() {
        mDownLoadID = 0;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    static public NetworkManager instance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /**
     * Stores the Context read by isConnectInternet and getActiveNetworkInfo, and so by
     * doDownLoad's proxy check; those hit a null mContext if this has not been called first.
     */
    static public void initDownLoadService(Context app) {
        mContext = app;
        instance();
    }

    /**
     * Completion callback, run on the main thread; errorCode is ERROR_NONE only when the parse
     * listener returned ERROR_NONE, empty when it returned anything else, ERROR_NO_CONNECT on
     * HttpHostConnectException, "Http Err:" plus the status for a non-200 reply, and null
     * otherwise, including when no parse listener is set.
     */
    public interface OnHttpDownloadListener {
        String CANCEL = "cancel";
        String ERROR_NONE = "Success";
        String ERROR_NO_CONNECT = "error_no_connect";
        String NETWORK_ERROR = "network_error";
        String UNKNOWN_ERROR = "unknown_error";
        void onHttpDownLoadDone(int downLoadID, String errorCode);
    }

    /**
     * Gets the whole response body as one string on the background thread; returning ERROR_NONE
     * marks success, and any other value is reported to the completion listener as an empty
     * string.
     */
    public interface OnDataParseListener {
        String CANCEL = "cancel";
        String ERROR_NONE = "Success";
        String onDataParse(int downLoadID, String respondText);
    }

    /**
     * Builds a task without starting it; pass it to getXML to run it and receive its id.
     */
    static public DownLoadTask getTask(
            HFHttpParam params,
            OnHttpDownloadListener http,
            OnDataParseListener parse) {
        return new DownLoadTask(params, http, parse);
    }

    /**
     * Holds a request description and its two listeners; mId is assigned by getXML, not by the
     * caller.
     */
    public static class DownLoadTask {
        private HFHttpParam mParams;
        private OnHttpDownloadListener mHttpListener;
        private OnDataParseListener mParseListener;
        private int mId;
        /**
         * Must be nonzero before setDebugFile accepts a file name.
         */
        private int debug;
        private String file;

        public DownLoadTask(
                HFHttpParam params,
                OnHttpDownloadListener http,
                OnDataParseListener parse){
            mParams = params;
            mHttpListener = http;
            mParseListener = parse;
            debug = 0;
        }

        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public OnHttpDownloadListener getmHttpListener() {
            return mHttpListener;
        }

        public void setmHttpListener(OnHttpDownloadListener mHttpListener) {
            this.mHttpListener = mHttpListener;
        }

        public OnDataParseListener getmParseListener() {
            return mParseListener;
        }

        public void setmParseListener(OnDataParseListener mParseListener) {
            this.mParseListener = mParseListener;
        }

        public HFHttpParam getmParams() {
            return mParams;
        }

        public void setmParams(HFHttpParam mParams) {
            this.mParams = mParams;
        }

        public void setDebug(int i) {
            debug = i;
        }

        public int getDebug() {
            return 0;
        }

        /**
         * Throws RuntimeException unless setDebug was given a nonzero value first, so setDebug
         * must be called before this.
         */
        public void setDebugFile(String filename) {
            if (debug == 0) {
                throw new RuntimeException(
                        "Now,Loader is not in debug status,can't setFile()");
            }
            file = filename;
        }
        public String getDebugFile() {

            return file;
        }
    }

    /**
     * Pre-increments the shared counter, so ids run 1, 2, 3, and registers the task before
     * scheduling it, so isTaskCancel reads it as live from the start; the method returns at once
     * and the work runs later.
     */
    public int getXML(DownLoadTask task) {

        task.mId = ++mDownLoadID;
        mActiveTaskSet.put(task.mId, task);
        final XMLTask xmlTask = new XMLTask(task);
        // Started from the main looper, after the caller has stored the returned id that its
        // listeners compare with; a reply could otherwise arrive before the id is stored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                xmlTask.execute();
            }
        });
        return task.mId;
    }

    /**
     * Bound to one task in its constructor; execute() passes that same task as the AsyncTask
     * argument, so tasks[0] and mTask are the same object.
     */
    private class XMLTask extends AsyncTask<DownLoadTask, Void, String> {

        DownLoadTask mTask;
        public XMLTask(DownLoadTask task) {
            mTask = task;
        }

        @Override
        protected String doInBackground(DownLoadTask... tasks)
        {
            // A nonzero debug value reads the body from the debug file instead of the network.
            if (tasks[0].getDebug() != 0) {
                return downLoadFromCache(tasks[0]);
            } else {
                return doDownLoad(tasks[0]);
            }
        }

        /**
         * Feeds the file through the same parse path as a network reply; a missing file yields
         * null, which onPostExecute passes on as the error code.
         */
        String downLoadFromCache(DownLoadTask task) {
            String ret = null;
            try {
                FileInputStream is = new FileInputStream(task.getDebugFile());
                ret = parseIs(task, is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Runs on the main thread; the listener is called and the id removed only while the task
         * is still active, so a cancelled task gets no completion call.
         */
        @Override
        protected void onPostExecute(String errorCode) {
            try {
                if (mTask.getmHttpListener() != null
                        && !isTaskCancel(mTask.mId)) {
                    mTask.getmHttpListener()
                            .onHttpDownLoadDone(mTask.mId, errorCode);
                    mActiveTaskSet.remove(mTask.mId);
                }
            } catch (Exception e) {
                // Reached only when a listener exists and the callback or the removal threw; the
                // listener is then called again with null, and the id stays in the active map.
                mTask.getmHttpListener().onHttpDownLoadDone(mTask.mId, null);
                e.printStackTrace();
            }
        }

        public void execute() {
            execute(mTask);
        }
    }

    /**
     * Builds a fresh client for each call and shuts its connection manager down in finally; every
     * failure becomes a returned status string instead of being thrown.
     */
    private String doDownLoad(DownLoadTask task) {
        LogUtils.d(TAG, "doDownLoad()--task.mId is " + task.mId);

        String ret = OnHttpDownloadListener.UNKNOWN_ERROR;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpUriRequest request = getRequest(task);
            // Per-request timeouts from getParams: 20 seconds to connect and 30 seconds of read
            // inactivity.
            request.setParams(getParams());

            NetworkInfo networkinfo = getActiveNetworkInfo();
            // On a cmwap mobile link the client is routed through the fixed proxy from
            // getCmwapProxy.
            if (isConnectionWithCmwap(networkinfo)) {
                httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getCmwapProxy());
            }

            LogUtils.d(TAG, "doDownLoad()--uri is "
                    + request.getURI().toString());

            HttpResponse response = httpclient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            LogUtils.d(TAG, "doDownLoad() -- ret is " + code);
            if (code == HttpStatus.SC_OK) {
                LogUtils.d(TAG, "doDownLoad() -- ret == OK");
                InputStream is = null;
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // Only the exact header value "gzip" turns on decompression; any other encoding is
                // read as is.
                if (contentEncoding != null && "gzip".equals(contentEncoding.getValue())) {
                    is = new GZIPInputStream(response.getEntity().getContent());
                } else {
                    is = response.getEntity().getContent();
                }
                ret = parseIs(task, is);

            } else {
                // Non-200 replies skip the parse listener, so a 404, for example, reaches
                // onHttpDownLoadDone as "Http Err:404".
                ret = "Http Err:" + code;
            }

        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "IllegalArgumentException");
            e.printStackTrace();
            ret = getExceptionMessage(e);
        } catch (ClientProtocolException e) {
            LogUtils.d(TAG, "ClientProtocolExceptionn");

            e.printStackTrace();
            ret = getExceptionMessage(e);
        } catch (HttpHostConnectException e) {
            // HttpHostConnectException extends ConnectException, an IOException, so this branch
            // must come before the IOException one; every branch ends in getExceptionMessage, so
            // only this type yields ERROR_NO_CONNECT.
            LogUtils.d(TAG, "IOExceptionn");
            LogUtils.d(TAG, "e.class is " + e.getClass().getName());

            e.printStackTrace();
            ret = getExceptionMessage(e);
        } catch (IOException e) {
            LogUtils.d(TAG, "IOExceptionn");
            LogUtils.d(TAG, "e.class is " + e.getClass().getName());

            e.printStackTrace();
            ret = getExceptionMessage(e);
        } catch (IllegalStateException e) {
            LogUtils.d(TAG, "IllegalStateException");

            e.printStackTrace();
            ret = getExceptionMessage(e);
        } catch (Exception e) {
            LogUtils.d(TAG, "Exception");

            e.printStackTrace();
            ret = getExceptionMessage(e);
        } finally {
            LogUtils.d(TAG, task.mId + "finally");

            httpclient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * Returns onParseData's result; on any exception the stream is still closed and the result
     * becomes getExceptionMessage's value, which is null for anything but a refused connection.
     */
    private String parseIs(DownLoadTask task, InputStream is) {
        LogUtils.d(TAG, "parseIs()--task.mId is " + task.mId);

        String error = OnHttpDownloadListener.ERROR_NONE;
        try {
            error = onParseData(task, is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            error = getExceptionMessage(e);
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return error;
    }

    private String onParseData(DownLoadTask task, InputStream is) {
        LogUtils.d(TAG, "onParseData()--task.mId is " + task.mId);

        // The delimiter \A matches only at the start of input, so next() returns the whole stream
        // as one token; on an empty body next() throws NoSuchElementException, which parseIs turns
        // into a null code.
        String respondText = (new Scanner(is,"UTF-8"))
                .useDelimiter("\\A").next();
        LogUtils.w(TAG, "onParseData() -- respondText is " + respondText);
        String error = null;
        // A task whose id equals mCancelID skips parsing once and resets the marker, leaving a
        // null result.
        if (mCancelID == task.mId) {
            mCancelID = -1;
        } else if (task.getmParseListener() != null
                && !isTaskCancel(task.mId)) {
            String ret = task.getmParseListener().onDataParse(task.mId,
                    respondText);
            // Collapses the listener's reply: ERROR_NONE stays, and anything else, including null,
            // becomes an empty string.
            error = (OnDataParseListener.ERROR_NONE.equals(ret)) ? OnDataParseListener.ERROR_NONE
                    : "";
        }
        return error;
    }

    private HttpParams getParams() {
        HttpParams httpparams = new BasicHttpParams();
        int CONNECTION_TIMEOUT = 20 * 1000;
        int SO_TIMEOUT = 30 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpparams,
                CONNECTION_TIMEOUT); // 设置请求超时20秒
        HttpConnectionParams.setSoTimeout(httpparams, SO_TIMEOUT);
        return httpparams;
    }

    private HttpUriRequest getRequest(DownLoadTask task)
            throws UnsupportedEncodingException, IOException {
        return task.mParams.getHttpUriRequest();
    }

    /**
     * Maps only HttpHostConnectException to ERROR_NO_CONNECT; every other exception gives null.
     */
    private String getExceptionMessage(Exception e) {

        String strError = null;

        if (e instanceof HttpHostConnectException)
            strError = OnHttpDownloadListener.ERROR_NO_CONNECT;

        return strError;
    }

    /**
     * A task counts as cancelled once its id is missing from the active map, which is also the
     * case after a normal completion, because onPostExecute removes the id.
     */
    public static boolean isTaskCancel(int taskID) {
        return !mActiveTaskSet.containsKey(taskID);
    }

    /**
     * Removing the id is the whole cancel: a running request is not interrupted, but the parse and
     * completion callbacks that have not yet run are suppressed.
     */
    public static void cancelTask(int taskID) {
        mActiveTaskSet.remove(taskID);
    }

    /**
     * True only when an active network exists and reports itself available; false when there is
     * none.
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Returns null when no network is active; isConnectionWithCmwap handles that null.
     */
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return conManager.getActiveNetworkInfo();
    }

    /**
     * Matches the extra info case-insensitively, so "CMWAP" counts too; a null extra info gives
     * false.
     */
    private boolean isConnectionWithCmwap(NetworkInfo networkinfo) {
        if (networkinfo == null) {
            return false;
        }

        int nType = networkinfo.getType();
        return (nType == ConnectivityManager.TYPE_MOBILE)
                && "cmwap".equalsIgnoreCase(networkinfo.getExtraInfo());
    }

    /**
     * Fixed host and port used by doDownLoad; unlike detectProxy, it does not read the system
     * proxy settings.
     */
    private HttpHost getCmwapProxy() {

        return new HttpHost("10.0.0.172",80);
    }

    /**
     * mProxy is set only on a cmwap connection with a non-null default host. Otherwise it is
     * cleared, so the request goes direct.
     */
    private void detectProxy() {
        mProxy = null;
        NetworkInfo networkinfo = getActiveNetworkInfo();
        if (isConnectionWithCmwap(networkinfo)) {
            String host = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();

            if (host != null) {
                InetSocketAddress address =
                        new InetSocketAddress(host, port);
                mProxy = new Proxy(Proxy.Type.HTTP, address);
            }
        }
    }

    // 设置主机名校验
    private void setDefaultHostnameVerifier() {
        // Sets a process-wide default that applies to every HttpsURLConnection created afterwards,
        // not only those made here.
        HostnameVerifier hv = new BrowserCompatHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    /**
     * Sends strReqData as one form field named requestData, URL-encoded in UTF-8, with 20-second
     * connect and read timeouts; IOExceptions are printed, not thrown, and the connection is
     * disconnected in finally.
     */
    public String SendAndWaitResponse(String strReqData, String strUrl) {
        setDefaultHostnameVerifier();
        detectProxy();

        String strResponse = null;
        ArrayList<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
        formparams.add(new BasicNameValuePair("requestData", strReqData));
        HttpURLConnection con = null;

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
                    "utf-8");

            URL uri = new URL(strUrl);

            if (mProxy != null) {
                con = (HttpURLConnection) uri.openConnection(mProxy);
            } else {
                con = (HttpURLConnection) uri.openConnection();
            }

            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoOutput(true);

            con.addRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=utf-8");

            con.connect();

            OutputStream outStream = con.getOutputStream();
            // 发送信息到server
            entity.writeTo(outStream);
            outStream.flush();

            // Calling getInputStream makes the connection complete the request and receive the
            // server's reply.
            con.getInputStream();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return strResponse;
    }

    /**
     * Returns true only when the whole body was copied to path; an IOException leaves it false and
     * may leave a partly written file.
     */
    public boolean urlDownloadToFile(Context context, String strurl, String path) {

        boolean bRet = false;

        detectProxy();

        try {
            URL url = new URL(strurl);
            HttpURLConnection conn;
            if (mProxy != null) {
                conn = (HttpURLConnection) url.openConnection(mProxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
            }

            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();// 得到网络返回的输入流

            File file = new File(path);

            // createNewFile does nothing when the file already exists; the FileOutputStream below
            // truncates it, so an old file is overwritten.
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            byte[] temp = new byte[1024];// 接受缓冲区
            int i = 0;
            // read returns -1 at end of stream, so the loop stops there, and each write copies
            // only the i bytes actually read into the buffer.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            fos.close();
            is.close();
            bRet = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bRet;
    }
}
