/*
 * Shows a popup in which the user edits a hotel filter through a keyword field, a two-thumb price
 * bar, rating check boxes and brand check boxes, each preset from the Filter passed in or from a
 * fresh one. Each check-box group has a no-limit box with a null tag and specific boxes whose tag
 * is the value they stand for. Click listeners keep a count of checked specific boxes per group,
 * so the no-limit box is cleared when one is checked and rechecked when none are. On submit the
 * filter is reset, refilled from the widgets and handed to the registered listener; reset only
 * returns the widgets to their defaults.
 */
package cn.jalvetix.hotelfinder.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvetix.common.util.Filter;
import cn.jalvetix.common.util.Filter.RateType;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.widget.DoubleEndSeekBar;

import java.util.ArrayList;
import java.util.List;

public class FilterWindow extends PopupWindow {

    private static final String TAG = FilterWindow.class.getSimpleName();

    /**
     * Price granularity: bar positions are floored to multiples of 100, so 1250 becomes 1200.
     */
    private static final int STEP_PRICE = 100;

    private Context mContext;
    private LayoutInflater mInflater;

    private View mDialogRoot;

    private int mViewWidth;
    private int mViewHeight;
    
    /**
     * In the two-argument constructor this is replaced by the caller's filter, so submits write
     * straight into that same object.
     */
    private Filter mHotelFilter = new Filter(); 
    
    /**
     * Number of checked rating boxes that carry a tag; zero is the state in which the no-limit box
     * should be the checked one.
     */
    private int mCountOfCheckedRateBoxes;
    private List<CheckBox> mRateCheckBoxes = new ArrayList<CheckBox>();
    private final RateButtonClickListener mRateButtonClickListener = new RateButtonClickListener();
    
    /**
     * Brand counterpart of mCountOfCheckedRateBoxes, kept in step by BrandButtonClickListener.
     */
    private int mCountOfCheckedBrandBoxes;
    private List<CheckBox> mBrandCheckBoxes = new ArrayList<CheckBox>();
    private final BrandButtonClickListener mBrandButtonClickListener = new BrandButtonClickListener();

    private DoubleEndSeekBar mPriceBar;
    
    private FilterWindowListener mWindowListener;
    
    private DisplayFormat mDisplayFormat;

    public FilterWindow(Context c) {
        super(c);
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        
        mDisplayFormat = new DisplayFormat();
        
        initView();
    }
    
    /**
     * The log line reads the given filter's rates list, so hotelFilter and its rates list must
     * both be non-null here.
     */
    public FilterWindow(Context c, Filter hotelFilter) {
        super(c);
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        
        mHotelFilter = hotelFilter;
        
        mDisplayFormat = new DisplayFormat();

        LogUtils.d(TAG, "FilterWindow() -- mHotelFilter.getRates.size is " + mHotelFilter.getRates().size());

        initView();
    }
    

    /**
     * Order matters: the layout must be inflated before any widget lookup, and the price bar and
     * check boxes read mHotelFilter, which the constructor sets before calling this.
     */
    private void initView() {
        mDialogRoot = mInflater.inflate(R.layout.advance_search, null);

        onMeasured(mDialogRoot);

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(mDialogRoot);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.advance_search_background));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // Lets the soft keyboard come up for the keyword field and resizes the window around it.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        if (mHotelFilter.isUseKeywordFilter()) {
            EditText hotelKeywordEdit = (EditText) mDialogRoot.findViewById(R.id.hotel_name_edit);
            hotelKeywordEdit.setText(mHotelFilter.getKeyword());
        }
        
        initPriceRangeBar();

        initRateCheckBoxes();
        
        initBrandCheckBoxes();
        
        initButtons();
    }

    private void initButtons() {
        Button submitButton = (Button) mDialogRoot.findViewById(R.id.submit_button);
        Button resetButton = (Button) mDialogRoot.findViewById(R.id.reset_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            // Rebuilds the filter from scratch: reset clears earlier settings, then the keyword,
            // ratings, brands and price are written back from the widgets before the listener is
            // told. With no listener set, the filter is still changed but nobody is notified.
            @Override
            public void onClick(View v) {
                EditText hotelKeywordEdit = (EditText) mDialogRoot.findViewById(R.id.hotel_name_edit);
                String hotelKeyword = hotelKeywordEdit.getText().toString();
                
                mHotelFilter.reset();
                mHotelFilter.setKeyWord(hotelKeyword);
                
                updateRateFilterByRateCheckBoxes();
                updateBrandFilterByBrandCheckBoxes();
                updatePriceFilterByPriceBar();

                if (mWindowListener != null)
                    mWindowListener.onFilterSubmit(FilterWindow.this, mHotelFilter);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilterWindow();
            }
        });
    }

    /**
     * Returns the widgets to their defaults: price from 0 to the top, only the no-limit boxes
     * checked and an empty keyword. The filter itself stays as it was until the next submit.
     */
    private void resetFilterWindow() {
        // reset price bar and checkboxes
        mPriceBar.setLowValue(0);
        mPriceBar.setHighValue(3000);

        for (CheckBox rateBox : mRateCheckBoxes) {
            if (rateBox.getTag() == null)
                rateBox.setChecked(true);
            else
                rateBox.setChecked(false);
        }

        for (CheckBox brandBox : mBrandCheckBoxes) {
            if (brandBox.getTag() == null)
                brandBox.setChecked(true);
            else
                brandBox.setChecked(false);
        }

        // reset edittext
        EditText hotelKeywordEdit = (EditText) mDialogRoot.findViewById(R.id.hotel_name_edit);
        hotelKeywordEdit.setText(null);
        
        //reset double end seek bar
        DoubleEndSeekBar seekBar = (DoubleEndSeekBar) mDialogRoot.findViewById(R.id.range_option_bar);
        seekBar.setLowValue(0);
        seekBar.setHighValue(seekBar.getMaxValue());

        TextView minValueText = (TextView) mDialogRoot.findViewById(R.id.min_text);
        TextView maxValueText = (TextView) mDialogRoot.findViewById(R.id.max_text);
        minValueText.setText(mDisplayFormat.formatPriceDesc("0"));
        maxValueText.setText(mContext.getResources().getString(R.string.infinite_info));

        // Zero matches the state just set, since no specific box is checked, so the next specific
        // click will clear the no-limit box.
        mCountOfCheckedBrandBoxes = 0;
        mCountOfCheckedRateBoxes = 0;
    }

    /**
     * Labels show the filter's current range, with the infinite text when isMaxPrice is true. The
     * bar spans 0 to 3000, and its listener rewrites the labels as the thumbs move, snapping to
     * STEP_PRICE.
     */
    private void initPriceRangeBar() {
        final TextView minValueText = (TextView) mDialogRoot.findViewById(R.id.min_text);
        final TextView maxValueText = (TextView) mDialogRoot.findViewById(R.id.max_text);
        if (mHotelFilter.isMaxPrice()) { 
            maxValueText.setText(mContext.getResources().getString(R.string.infinite_info));
        } 
        else {
            maxValueText.setText(mDisplayFormat.formatPriceDesc(Integer.toString(mHotelFilter.getMaxPrice())));
        }
        minValueText.setText(mDisplayFormat.formatPriceDesc(Integer.toString(mHotelFilter.getMinPrice())));

        DoubleEndSeekBar seekBar = (DoubleEndSeekBar) mDialogRoot.findViewById(R.id.range_option_bar);
        seekBar.setMaxValue(3000);
        seekBar.setLowValue(mHotelFilter.getMinPrice());
        seekBar.setHighValue(mHotelFilter.getMaxPrice());
        seekBar.setOnProgressChangedListener(new DoubleEndSeekBar.OnProgressChangedListener() {
            
            // Last values shown, so a label is rewritten only when the snapped value changes;
            // progress 1230 and then 1270 both snap to 1200 and cause one update.
            private int preMinValue = mHotelFilter.getMinPrice();
            private int preMaxValue = mHotelFilter.getMaxPrice();
            
            @Override
            public void onProgressStart(int lowValue, int highValue) {}
            
            @Override
            public void onProgressEnd(int lowValue, int highValue) {}
            
            @Override
            public void onMinProgressChanged(int progress) {
                // Integer division floors to the step: 1250 / 100 * 100 = 1200.
                int value = progress / STEP_PRICE * STEP_PRICE;
                if (value != preMinValue) {
                    minValueText.setText(mDisplayFormat.formatPriceDesc(Integer.toString(value)));
                    preMinValue = value;
                }
            }
            
            @Override
            public void onMaxProgressChanged(int progress) {
                // The band above 2900 means no upper limit: the label shows the infinite text and
                // preMaxValue becomes 3000. Moving back to 2850 then snaps to 2800, which differs
                // from 3000, so the label is redrawn.
                if(progress > 2900) {
                    maxValueText.setText(mContext.getResources().getString(R.string.infinite_info));
                    preMaxValue = 3000;
                    return ;
                }
                int value = progress / STEP_PRICE * STEP_PRICE;
                if (value != preMaxValue) {
                    maxValueText.setText(mDisplayFormat.formatPriceDesc(Integer.toString(value)));
                    preMaxValue = value;
                }
            }
        });
        
        // Kept for updatePriceFilterByPriceBar and resetFilterWindow.
        mPriceBar = seekBar;
    }
    
    /**
     * Applies the same snapping as the labels: a high of 2950 becomes 3000 (the unlimited band), a
     * high of 1780 becomes 1700 and a low of 430 becomes 400.
     */
    private void updatePriceFilterByPriceBar() {
        int highValue;

        if (mPriceBar.getHighValue() > 2900) {
            highValue = 3000;
        }
        else {
            highValue = mPriceBar.getHighValue() / STEP_PRICE * STEP_PRICE;
        }

        int lowValue = mPriceBar.getLowValue() / STEP_PRICE * STEP_PRICE;

        LogUtils.w(TAG, "updatePriceFilterByPriceBar() -- lowValue is " + lowValue);
        LogUtils.w(TAG, "updatePriceFilterByPriceBar() -- highValue is " + highValue);

        mHotelFilter.setMinPrice(lowValue);
        mHotelFilter.setMaxPrice(highValue);

        LogUtils.w(TAG, "updatePriceFilterByPriceBar() -- mHotelFilter.getMinPrice is " + mHotelFilter.getMinPrice());
        LogUtils.w(TAG, "updatePriceFilterByPriceBar() -- mHotelFilter.getMaxPrice is " + mHotelFilter.getMaxPrice());
    }

    /**
     * The no-limit box gets no tag, and that null tag is how the listeners and updaters recognise
     * it. Each other box is tagged with its RateType before verifyCheckStatusOfRate compares the
     * tag with the filter's rates, so setTag must come first.
     */
    private void initRateCheckBoxes() {
        CheckBox checkBox;

        // no limit rating
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.rating_no_limit);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        // economy rating
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.rating_economy);
        checkBox.setTag(RateType.ECONOMY);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        // 3-star rating
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.rating_three);
        checkBox.setTag(RateType.THREE);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        // 4-star rating
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.rating_four);
        checkBox.setTag(RateType.FOUR);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

        // 5-star rating
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.rating_five);
        checkBox.setTag(RateType.FIVE);
        verifyCheckStatusOfRate(checkBox);
        checkBox.setOnClickListener(mRateButtonClickListener);
        mRateCheckBoxes.add(checkBox);

    }

    /**
     * Collects the tags of checked rating boxes into the filter. If the no-limit box is checked,
     * the rating filter is closed instead and other checked boxes are ignored; if nothing is
     * checked, an empty list is set.
     */
    private void updateRateFilterByRateCheckBoxes() {
        LogUtils.d(TAG, "updateRateFilterByRateCheckBoxes() -- start");

        List<RateType> rates = new ArrayList<RateType>();

        for (CheckBox rateCheckBox : mRateCheckBoxes) {
            if (rateCheckBox.isChecked()) {
                if (rateCheckBox.getTag() == null) {
                    LogUtils.d(TAG, "tag is null");
                    mHotelFilter.closeRateFilter();
                    return;
                }

                LogUtils.d(TAG, "updateRateFilterByRateCheckBoxes() -- rateCheckBox.getTag is " + rateCheckBox.getTag());
                RateType rate = (RateType) rateCheckBox.getTag();
                rates.add(rate);
            }
        }

        LogUtils.d(TAG, "updateRateFilterByRateCheckBoxes() -- rates.size is " + rates.size());

        mHotelFilter.setRates(rates);
    }

    /**
     * Brand tags are the boxes' label strings, so the filter's brand list receives display text; a
     * checked no-limit box closes the brand filter instead.
     */
    private void updateBrandFilterByBrandCheckBoxes()
    {
        List<String> brands = new ArrayList<String>();

        for (CheckBox brandCheckBox : mBrandCheckBoxes) {
            if (brandCheckBox.isChecked()) {
                if (brandCheckBox.getTag() == null) {
                    mHotelFilter.closeBrandFilter();
                    return;
                }
                
                String brand = (String) brandCheckBox.getTag();
                brands.add(brand);
            }
        }

        mHotelFilter.setBrandList(brands);
    }

    /**
     * Presets one box from the filter and advances the checked count. When the rating filter is
     * off, only the no-limit box is touched (checked, with the count held at zero) and specific
     * boxes keep their layout state. When it is on, a box is checked only if its tag is in the
     * filter's rates, so the null-tagged no-limit box ends up unchecked unless that list holds
     * null.
     */
    private void verifyCheckStatusOfRate(CheckBox checkBox)
    {
        if (!mHotelFilter.isUseRateFilter()) {
            if (checkBox.getTag() == null) {
                checkBox.setChecked(true);
                mCountOfCheckedRateBoxes = 0;
            }
        }
        else {
            if (mHotelFilter.getRates().contains(checkBox.getTag())) {
                checkBox.setChecked(true);
                mCountOfCheckedRateBoxes++;
            }
            else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Brand counterpart of verifyCheckStatusOfRate, matching tags against the filter's brand list
     * and counting into mCountOfCheckedBrandBoxes.
     */
    private void updateCheckStatusOfBrand(CheckBox checkBox)
    {
        if (!mHotelFilter.isUseBrandFilter()) {
            if (checkBox.getTag() == null) {
                checkBox.setChecked(true);
                mCountOfCheckedBrandBoxes = 0;
            }
        }
        else {
            if (mHotelFilter.getBrandList().contains(checkBox.getTag())) {
                checkBox.setChecked(true);
                mCountOfCheckedBrandBoxes++;
            }
            else {
                checkBox.setChecked(false);
            }
        }
    }


    /**
     * Brand boxes are tagged with their own label text, which becomes the brand string written
     * into the filter, so changing a label in the layout changes the stored value. As with
     * ratings, each tag is set before the check state is compared.
     */
    private void initBrandCheckBoxes() {
        CheckBox checkBox;

        // 不限
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_no_limit);
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 布丁
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_buding);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 如家
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_rujia);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 汉庭
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_hanting);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 速8
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_suba);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 锦江之星
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_jinjiang);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);

        // 格林豪泰
        checkBox = (CheckBox) mDialogRoot.findViewById(R.id.brand_gelin);
        checkBox.setTag(checkBox.getText().toString());
        updateCheckStatusOfBrand(checkBox);
        checkBox.setOnClickListener(mBrandButtonClickListener);
        mBrandCheckBoxes.add(checkBox);
    }

    /**
     * Measures with unspecified specs to get the content's natural size, which is cached so
     * getWidth and getHeight return it instead of the fill-parent and wrap-content settings.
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

    public void setFilterWindowListener(FilterWindowListener filterWindowListener) {
        mWindowListener = filterWindowListener;
    }
    
    @Override
    public int getHeight() {
        return mViewHeight;
    }
    
    @Override
    public int getWidth() {
        return mViewWidth;
    }
    
    
    /**
     * A check box has already toggled when its click listener runs, so isChecked is the new state.
     * The listener keeps the no-limit box and specific boxes mutually exclusive and does not let
     * the no-limit box be unchecked by hand. Example: with the count at 0, checking THREE clears
     * no-limit and sets the count to 1; unchecking it drops the count to 0 and rechecks no-limit.
     */
    private class RateButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogUtils.d(TAG, "onClick() -- start");

            Object tag = v.getTag();
            CheckBox rateButton = (CheckBox) v;

            if (tag == null) {
                if (rateButton.isChecked()) {
                    for (CheckBox checkBox : mRateCheckBoxes) {
                        if (checkBox.getTag() != null)
                            checkBox.setChecked(false);
                    }

                    // Boxes unchecked through setChecked do not fire this click listener, so the
                    // count is zeroed here by hand.
                    mCountOfCheckedRateBoxes = 0;
                }
                else { /* 不限的rating要选中，不允许取消 */
                    rateButton.setChecked(true);
                }
            } 
            else {
                LogUtils.d(TAG, "onClick()-- tag is not null");

                if (rateButton.isChecked()) {
                    LogUtils.d(TAG, "onClick() -- rateButton.isChecked is true");
                    
                    // Only the first specific box has to clear no-limit; later ones find it
                    // already cleared.
                    if (mCountOfCheckedRateBoxes == 0) {
                        for (CheckBox checkBox : mRateCheckBoxes) {
                            if (checkBox.getTag() == null) {
                                LogUtils.d(TAG, "onClick() -- find no limit box");
                                
                                checkBox.setChecked(false);
                                LogUtils.d(TAG, "onClick() -- checkBox.isChecked is " + checkBox.isChecked());
                            }
                        }
                    }

                    mCountOfCheckedRateBoxes++;
                } 
                else {
                    mCountOfCheckedRateBoxes--;

                    if (mCountOfCheckedRateBoxes == 0) {
                        for (CheckBox checkBox : mRateCheckBoxes) {
                            if (checkBox.getTag() == null)
                                checkBox.setChecked(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Applies the rating listener's rules to brand boxes and mCountOfCheckedBrandBoxes: no-limit
     * cannot be unchecked by hand, and it turns on or off as the count reaches or leaves zero.
     */
    private class BrandButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            CheckBox brandButton = (CheckBox) v;

            if (tag == null) {
                if (brandButton.isChecked()) {
                    for (CheckBox checkBox : mBrandCheckBoxes) {
                        if (checkBox.getTag() != null)
                            checkBox.setChecked(false);
                    }

                    mCountOfCheckedBrandBoxes = 0;
                } else { /* 不限的brand要选中，不允许取消 */
                    brandButton.setChecked(true);
                }
            } else {
                if (brandButton.isChecked()) {
                    if (mCountOfCheckedBrandBoxes == 0) {
                        for (CheckBox checkBox : mBrandCheckBoxes) {
                            if (checkBox.getTag() == null)
                                checkBox.setChecked(false);
                        }
                    }

                    mCountOfCheckedBrandBoxes++;
                } else {
                    mCountOfCheckedBrandBoxes--;

                    if (mCountOfCheckedBrandBoxes == 0) {
                        for (CheckBox checkBox : mBrandCheckBoxes) {
                            if (checkBox.getTag() == null)
                                checkBox.setChecked(true);
                        }
                    }
                }
            }
        }

    }
    
    /**
     * Called on submit with this window and the updated filter, which is the same object the
     * window holds in mHotelFilter.
     */
    public interface FilterWindowListener {
        public void onFilterSubmit(PopupWindow window, Filter filter);
    }
    
    /**
     * Fills the hotel_rmb_price_desc string resource with a price, used for both range labels.
     */
    private class DisplayFormat {
        String formatPriceDesc(String price) {
            return mContext.getResources().getString(R.string.hotel_rmb_price_desc, price);
        }
    }
}
