/* Stand-in for the iFlytek speech SDK's RecognizerDialog: a plain Dialog; the host has no voice device. */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

public class RecognizerDialog extends Dialog {
	/** params: the engine parameters, unused here. */
	public RecognizerDialog(Context context, String params) {
		// A plain empty dialog here: it records nothing and returns no results, unlike the SDK's
		// voice input dialog.
		super(context);
	}
}
