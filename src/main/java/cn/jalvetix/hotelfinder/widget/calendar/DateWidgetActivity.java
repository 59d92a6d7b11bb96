/*
 * Hosts the calendar grid as a date-range picker and returns the chosen check-in and check-out
 * dates to its caller. onCreate styles the action bar, inflates the layout, registers this
 * activity as the CalendarView's listener, and adds a week header and a tip text aligned to the
 * grid's padding. The submit menu item checks both dates before finishing with RESULT_OK and the
 * dates as extras. The listener callbacks turn rejected taps into toasts, and some of them also
 * record an analytics event through UmengUtil.
 */
package cn.jalvetix.hotelfinder.widget.calendar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class DateWidgetActivity extends SherlockActivity implements CalendarView.OnDateSelectListener {
    private static final String TAG = DateWidgetActivity.class.getSimpleName();
    private CalendarView mCalendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set Action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        // The nine-patch header background is decoded from a raw resource stream that is closed
        // right after decoding; a failure to close is only printed.
        InputStream headerStream = getResources().openRawResource(R.raw.header_background);
        Drawable drawable = NinePatchDrawable.createFromStream(headerStream, null);
        try {
            headerStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        actionBar.setBackgroundDrawable(drawable);

        actionBar.setLogo(R.drawable.app_logo);
        actionBar.setIcon(R.drawable.app_logo);

        String title = getString(R.string.date_widget_title);
        actionBar.setTitle(title);

        
        // set content View
        setContentView(R.layout.date_widget_view);


        // setContentView must come first, because initView looks up views from this layout.
        initView();
        // Resets the calendar's tap counter each time the screen is created.
        mCalendarView.clearClickCount();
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

        mCalendarView = (CalendarView) findViewById(R.id.calendar_view);
        mCalendarView.setOnDateSelectListener(this);

        LinearLayout weekContainer = (LinearLayout) findViewById(R.id.week_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins equal the calendar's padding, so the week header spans the same width as the
        // grid's columns.
        params.setMargins(mCalendarView.getPadding(), 0, mCalendarView.getPadding(), 0);
        View weekView = LayoutInflater.from(this).inflate(R.layout.date_widget_week_layout, null);
        weekContainer.addView(weekView, params);

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.setMargins(mCalendarView.getPadding(), getResources().getDimensionPixelOffset(R.dimen.normal_segment_margin), mCalendarView.getPadding(), 0);
        
        TextView textView = new TextView(this);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // tip into links.
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setTextAppearance(this, R.style.second_level_black_text);
        textView.setText(R.string.select_date_tip_info);
    
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        rootLayout.addView(textView, tipParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up/home button leaves without a result, as RESULT_CANCELED.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
                
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add("submit");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(R.drawable.submit_action_icon);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // With no dates chosen, submitting cancels; with only one chosen, a toast names
                // the missing date and the screen stays open; with both, they are returned as
                // Serializable Calendar extras under "extra_check_in_date" and
                // "extra_check_out_date".
                if (mCalendarView.getStartDate() == null && mCalendarView.getEndDate() == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (mCalendarView.getStartDate() == null) {
                    Toast.makeText(DateWidgetActivity.this, getString(R.string.select_check_in_date_tip), Toast.LENGTH_SHORT).show();
                    return true;
                } else if (mCalendarView.getEndDate() == null) {
                    Toast.makeText(DateWidgetActivity.this, getString(R.string.select_check_out_date_tip), Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_check_in_date", mCalendarView.getStartDate());
                    intent.putExtra("extra_check_out_date", mCalendarView.getEndDate());

                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }
        });

        return true;
    }

	@Override
	public void onInvalidDateSelect(Calendar calendar) {
		LogUtils.d(TAG, "onInvalidDateSelect() -- start");
		// The date is compared with the current instant: a date before now gets the first tip, and
		// any other date gets the second tip and an analytics event.
		Calendar today = Calendar.getInstance(Locale.CHINA);
		// Invalid Date
		if (calendar.before(today))
		{
			LogUtils.d(TAG, "onInvalidDateSelect() -- early select");
			Toast.makeText(this, R.string.invalid_date_select_tip1, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogUtils.d(TAG, "onInvalidDateSelect() -- late select");
			UmengUtil.onEvent(this, "hotel_pickdate_error", getString(R.string.invalid_date_select_tip2));			
			Toast.makeText(this, R.string.invalid_date_select_tip2, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onIllegalDateSelect(Calendar startCalendar, Calendar endCalendar) {
		UmengUtil.onEvent(this, "hotel_pickdate_error", getString(R.string.illegal_date_select_tip));			
		Toast.makeText(this, R.string.illegal_date_select_tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onOverLimit(int limit) {
		UmengUtil.onEvent(this, "hotel_pickdate_error", getString(R.string.over_limit_tip));			
		// The limit is passed as the format argument of the over-limit text.
		Toast.makeText(this, getString(R.string.over_limit_tip, limit), Toast.LENGTH_SHORT).show();
	}
}
