/*
 * Speech-recognizer dialog that refuses search-key requests by returning false from
 * onSearchRequested.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;

import com.iflytek.ui.RecognizerDialog;

public class VoiceDialog extends RecognizerDialog {

	public VoiceDialog(Context context, String param) {
		super(context, param);
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
