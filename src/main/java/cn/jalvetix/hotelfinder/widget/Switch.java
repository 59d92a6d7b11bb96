/*
 * Subclasses the platform Switch without changing anything, so the app's layouts can name it in
 * its own widget package; both constructors only pass their arguments through.
 */
package cn.jalvetix.hotelfinder.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off toggle used by the login screen. It is the platform switch (a CompoundButton), so
 * checked-change listeners receive it as the button.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
