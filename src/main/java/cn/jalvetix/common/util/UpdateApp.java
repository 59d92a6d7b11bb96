/*
 * Downloads an apk into the app's private files and starts its install. updateApp runs on the UI
 * thread because it may build and show a progress dialog; it then starts a thread that runs
 * download. download streams the body to appName.apk and posts each progress step and the final
 * result through a main-looper Handler, so showProgress and finish touch views only on the UI
 * thread. The volatile mIsCancel is set by the dialog's cancel button and is read by the download
 * loop. finish dismisses the dialog, then either calls updateCancel or starts the install intent
 * and calls updateEnd.
 */
package cn.jalvetix.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvetix.hotelfinder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new apk into the app's files, showing the progress, then starts its install.
 */
public class UpdateApp {

	public interface OnUpdateAppListener {
		/** The download finished and the install was started. */
		void updateEnd();

		/** The user cancelled or the download failed. */
		void updateCancel();
	}

	private static final String TAG = "UpdateApp";

	private Activity mActivity;
	private String mApkName;
	private String mApkUrl;
	private OnUpdateAppListener mListener;
	private boolean mShowProgress;
	/**
	 * Bound to the main looper, so runnables posted from the download thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Dialog mProgressDialog;
	private ProgressBar mProgress;
	private ProgressBar mProgressLarge;
	private TextView mProgressText;
	/**
	 * volatile, so a write from the cancel button on the UI thread is seen by the loop on the
	 * download thread.
	 */
	private volatile boolean mIsCancel;

	/**
	 * appName names the saved apk; showProgress shows the progress dialog with its cancel button.
	 */
	public UpdateApp(Activity activity, String appName, String apkUrl, OnUpdateAppListener listener,
			boolean showProgress) {
		mActivity = activity;
		// For example, appName "hotel" saves the file as "hotel.apk".
		mApkName = appName + ".apk";
		mApkUrl = apkUrl;
		mListener = listener;
		mShowProgress = showProgress;
	}

	public void updateApp() {
		// Resetting the flag lets the same instance download again after a cancel.
		mIsCancel = false;
		if (mShowProgress) {
			View v = mActivity.getLayoutInflater().inflate(R.layout.download_apk_progress_item, null);
			mProgress = (ProgressBar) v.findViewById(R.id.progressBar_download);
			mProgressLarge = (ProgressBar) v.findViewById(R.id.progressBar_large);
			mProgressText = (TextView) v.findViewById(R.id.textView_download_percent);
			mProgress.setProgress(0);
			mProgressText.setText("0%");
			mProgressDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.title_is_downloading)
					.setView(v)
					.setPositiveButton(R.string.title_cancel_download, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mIsCancel = true;
						}
					}).create();
			// Not cancelable, so the back key cannot close the dialog without setting mIsCancel;
			// only the button cancels.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/** Runs off the UI thread; reports progress and the end through mHandler. */
	private void download() {
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
			// -1 when the server sends no length; the check further down then skips every progress
			// update.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = mActivity.openFileOutput(mApkName, Context.MODE_WORLD_READABLE);
			byte[] buf = new byte[4096];
			int count = 0;
			int numRead;
			// The cancel flag is checked before each read, so a cancel takes effect after the read
			// in progress; read returns -1 at the end of the stream.
			while (!mIsCancel && (numRead = is.read(buf)) > 0) {
				fos.write(buf, 0, numRead);
				count += numRead;
				if (length > 0) {
					// The long multiply keeps count * 100 from overflowing an int on large files;
					// for example, 2048 of 8192 bytes gives 25.
					showProgress(count * 100L / length);
				}
			}
			fos.close();
			is.close();
			// A cancel that arrives after the last read still counts as not done, so the listener
			// hears updateCancel.
			done = !mIsCancel;
		} catch (Exception e) {
			// Any network or file exception leaves done false, which reaches finish as a failure.
			LogUtils.w(TAG, "download() -- " + e);
		}
		final boolean success = done;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				finish(success);
			}
		});
	}

	private void showProgress(final long percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// mProgress is null when the constructor was given showProgress false, so there is
				// no dialog to update.
				if (mProgress != null) {
					mProgress.setVisibility(View.VISIBLE);
					mProgressText.setVisibility(View.VISIBLE);
					mProgressLarge.setVisibility(View.GONE);
					mProgress.setProgress((int) percent);
					mProgressText.setText(percent + "%");
				}
			}
		});
	}

	private void finish(boolean success) {
		// The cancel button may already have dismissed the dialog, hence the isShowing check.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (!success) {
			mListener.updateCancel();
			return;
		}
		// getFileStreamPath resolves the same private file that openFileOutput wrote.
		File apk = mActivity.getFileStreamPath(mApkName);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		mActivity.startActivity(i);
		mListener.updateEnd();
	}
}
