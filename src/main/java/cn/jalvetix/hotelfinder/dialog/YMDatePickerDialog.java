/*
 * Turns the platform date picker dialog into a year-and-month picker. The constructors and
 * onDateChanged keep the title as year, year hint, one-based month and month hint. show() lets the
 * dialog build its views, finds the first DatePicker in the window by depth-first search, and uses
 * reflection to hide the picker's day views. If the reflection fails, the day column stays visible
 * and the dialog still works.
 */
package cn.jalvetix.hotelfinder.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.hotelfinder.R;

import java.lang.reflect.Field;

public class YMDatePickerDialog extends DatePickerDialog {

    private static final String TAG = YMDatePickerDialog.class.getSimpleName();

    /**
     * Prefix matched with startsWith, so every field whose name begins with it and whose type is a
     * View gets hidden, not only one.
     */
    private static final String FIELD_DAY_PICKER = "mDay";

    public YMDatePickerDialog(Context context, OnDateSetListener callBack,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        String yearDesc = context.getString(R.string.guarant_info_valid_date_year_hint);
        String monthDesc = context.getString(R.string.guarant_info_valid_date_month_hint);
        // monthOfYear is zero-based, so a value of 0 shows as month 1 between the two hint
        // strings.
        setTitle(year + yearDesc + (monthOfYear + 1) + monthDesc);
    }

    public YMDatePickerDialog(Context context, OnDateSetListener callBack,
                              int year, int monthOfYear) {
        // The day is fixed at 1; only the year and month matter, because the day column is hidden
        // once shown.
        this(context, callBack, year, monthOfYear, 1);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {

        String yearDesc = getContext().getString(R.string.guarant_info_valid_date_year_hint);
        String monthDesc = getContext().getString(R.string.guarant_info_valid_date_month_hint);
        // Rebuilds the title from the new year and month on every change and ignores the day,
        // keeping the title in step with the visible spinners.
        setTitle(year + yearDesc + (month + 1) + monthDesc);
    }

    @Override
    public void show() {
        // super.show() runs first so the decor view already holds the dialog's content when it is
        // searched.
        super.show();
        ViewGroup datePickerGroup = (ViewGroup) getWindow().getDecorView();
        DatePicker datePicker = findDatePicker(datePickerGroup);
        LogUtils.d(TAG, "show() -- datePicker is " + datePicker);
        if (datePicker != null) {
            Class<?> datePickerClass = datePicker.getClass();
            try {
                Field[] fields = datePickerClass.getDeclaredFields();
                // hide every day picker view so only year and month remain
                for (Field field : fields) {
                    LogUtils.d(TAG, "show() -- field.getName is " + field.getName());
                    LogUtils.d(TAG, "show() -- field.getClass is " + field.getType());
                    LogUtils.d(TAG, "show() -- " + field.getType().isAssignableFrom(View.class));
                    // Both tests are needed: the name must start with the prefix and the field
                    // must hold a View, so non-view fields with a similar name are skipped.
                    if (field.getName().startsWith(FIELD_DAY_PICKER) &&  
                            View.class.isAssignableFrom(field.getType())) {
                        // The fields are not public, so access must be enabled before get() can
                        // read them.
                        field.setAccessible(true);
                        View day = (View)field.get(datePicker);
                        if (day != null) {
                            day.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first search in child order that returns the first DatePicker found; it returns null
     * when the group is null or holds none.
     */
    private DatePicker findDatePicker(ViewGroup viewGroup) {
        LogUtils.d(TAG, "findDatePicker() -- viewGroup is " + viewGroup);
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View childView = viewGroup.getChildAt(i);
                LogUtils.d(TAG, "findDatePicker() -- childView.getClass is " + childView.getClass().getSimpleName());
                if (childView instanceof DatePicker) {
                    return (DatePicker) childView;
                } else if (childView instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) childView);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }
}
