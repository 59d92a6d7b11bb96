/*
 * Converts dp to pixels, shows the loading and single-choice dialogs, and binds network pictures
 * to ImageViews. showNetPicture and its loader callback share three static fields: a weak map from
 * each view to the url it last asked for, the set of urls already requested, and a flag that is
 * true only while ImageLoader.imageLoader is running. Only one request goes out per url, however
 * many views wait for it, and each delivery fills every waiting view that is still untagged.
 * clearNetPicRequestHistory empties both collections.
 */
package cn.jalvetix.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.ImageLoader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Screen-size conversion, common dialogs and net pictures.
 */
public class DisplayUtils {

	/** The url each view waits for. */
	private static final Map<ImageView, String> sWaitingViews = new WeakHashMap<ImageView, String>();

	/** Urls requested and not delivered yet (in flight, or failed until the history is cleared). */
	private static final Set<String> sRequestedUrls = new HashSet<String>();

	/** True while ImageLoader may answer synchronously from its caches. */
	private static boolean sInLoaderCall;

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
	 * density 1.5 gives 15.5, cast to 15; 3 dp at density 1.33 gives 4.49, cast to 4.
	 */
	public static int dp2pix(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Dialog showLoadingDialog(Context context, boolean cancelable) {
		// Uses the normal spinner, not the inverse one.
		return showLoadingDialog(context, cancelable, false);
	}

	/**
	 * Shows a dialog with a spinner and the text view R.id.loading_text. isInverse picks the
	 * spinner for light backgrounds.
	 */
	public static Dialog showLoadingDialog(Context context, boolean cancelable, boolean isInverse) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		// Exactly one of the two spinners is visible, chosen by isInverse.
		dialog.findViewById(R.id.progress_bar).setVisibility(isInverse ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.progress_bar_inverse).setVisibility(isInverse ? View.VISIBLE : View.GONE);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * A single-choice list dialog, not shown yet. checkedItem -1 checks none.
	 */
	public static Dialog showSingleChoiceDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener, int checkedItem) {
		// The listener receives the clicked index into items, and the caller must show the
		// returned dialog itself.
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, listener).create();
	}

	/**
	 * Loads url into view through the app's ImageLoader. The view's tag is null until the picture
	 * shows, then it is the url. A cached picture shows at once; a downloaded one shows later and
	 * then adapter (if any) is notified. flag and unused are ignored (callers pass false, null).
	 */
	public static void showNetPicture(ImageView view, String url, Context context, boolean flag,
			Object unused, final BaseAdapter adapter) {
		// Clearing the tag first lets the callback fill this view even when it already shows an
		// earlier picture.
		view.setTag(null);
		if (url == null) {
			// A null url only removes the view from the waiting map, so no pending delivery can
			// land on it.
			sWaitingViews.remove(view);
			return;
		}
		// Replacing the entry means that a view reused for a new url ignores deliveries for its
		// old url.
		sWaitingViews.put(view, url);
		// add returns false for a url that is already pending; the view then waits for that
		// request's delivery.
		if (!sRequestedUrls.add(url)) {
			return;
		}
		sInLoaderCall = true;
		ImageLoader.getInstance(context.getApplicationContext()).imageLoader(url, view,
				new ImageLoader.OnImageCallBackListener() {
					@Override
					public void setImage(String imageUrl, View v, Bitmap bitmap) {
						sRequestedUrls.remove(imageUrl);
						for (Map.Entry<ImageView, String> entry : sWaitingViews.entrySet()) {
							// The tag check skips views that are already filled, so each
							// showNetPicture call puts at most one bitmap into a view.
							if (imageUrl.equals(entry.getValue()) && entry.getKey().getTag() == null) {
								entry.getKey().setImageBitmap(bitmap);
								entry.getKey().setTag(imageUrl);
							}
						}
						// Not from inside getView (cache hit): that would lay the list out again and again.
						if (adapter != null && !sInLoaderCall) {
							adapter.notifyDataSetChanged();
						}
					}
				});
		sInLoaderCall = false;
	}

	/**
	 * Forgets pending requests, so pictures that failed are requested again.
	 */
	public static void clearNetPicRequestHistory() {
		sRequestedUrls.clear();
		sWaitingViews.clear();
	}
}
