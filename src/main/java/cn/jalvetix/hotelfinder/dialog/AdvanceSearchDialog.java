/*
 * Builds a popup window from the advance_search layout. It measures the inflated content once with
 * unspecified constraints, so getWidth and getHeight report the content's natural size rather than
 * the fill-parent and wrap-content values given to the window. The constructor inflates, measures
 * and configures the window in one pass. The radio-group callback has an empty body.
 */
package cn.jalvetix.hotelfinder.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;

public class AdvanceSearchDialog extends PopupWindow implements RadioGroup.OnCheckedChangeListener {
    
    private static final String TAG = AdvanceSearchDialog.class.getSimpleName();
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    private View mDialogRoot;
    
    private int mViewWidth;
    private int mViewHeight;
    
    
    public AdvanceSearchDialog(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        
        initView();
    }
    
    private void initView() {
        mDialogRoot = mInflater.inflate(R.layout.advance_search, null);

        onMeasured(mDialogRoot);

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(mDialogRoot);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }
    
    /**
     * Unspecified specs let the view take whatever size its content asks for, and the results are
     * cached in mViewWidth and mViewHeight for the overridden getters.
     */
    private void onMeasured(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        mViewWidth = v.getMeasuredWidth();
        mViewHeight = v.getMeasuredHeight();
        
        LogUtils.d(TAG, "onMeasured() -- mViewWidth is " + mViewWidth);
        LogUtils.d(TAG, "onMeasured() -- mViewHeight is " + mViewHeight);
    }
    
    /**
     * Returns the measured content height, not the wrap-content value passed to setHeight.
     */
    @Override
    public int getHeight() {
        return mViewHeight;
    }

    @Override
    public int getWidth() {
        return mViewWidth;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

}
