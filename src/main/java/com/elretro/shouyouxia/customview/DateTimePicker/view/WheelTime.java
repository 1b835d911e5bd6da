package com.elretro.shouyouxia.customview.DateTimePicker.view;

import android.view.View;
import android.widget.NumberPicker;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.DateTimePicker.adapter.IntervalNumericWheelAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The year, month, day, hour and minute wheels of TimePickerView. Each wheel shows the values of
 * an IntervalNumericWheelAdapter; minutes go in steps of MINUTE_INTERVAL.
 */
public class WheelTime {

    /** The format of getTime(). */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static final int MINUTE_INTERVAL = 5;

    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;
    private NumberPicker npHour;
    private NumberPicker npMinute;

    private IntervalNumericWheelAdapter yearAdapter;
    private IntervalNumericWheelAdapter monthAdapter = new IntervalNumericWheelAdapter(1, 12, 1);
    private IntervalNumericWheelAdapter dayAdapter = new IntervalNumericWheelAdapter(1, 31, 1);
    private IntervalNumericWheelAdapter hourAdapter = new IntervalNumericWheelAdapter(0, 23, 1);
    private IntervalNumericWheelAdapter minuteAdapter = new IntervalNumericWheelAdapter(0, 59, MINUTE_INTERVAL);

    private boolean cyclic = true;

    public WheelTime(View view) {
        npYear = (NumberPicker) view.findViewById(R.id.npYear);
        npMonth = (NumberPicker) view.findViewById(R.id.npMonth);
        npDay = (NumberPicker) view.findViewById(R.id.npDay);
        npHour = (NumberPicker) view.findViewById(R.id.npHour);
        npMinute = (NumberPicker) view.findViewById(R.id.npMinute);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        yearAdapter = new IntervalNumericWheelAdapter(year, year, 1);
        // The number of days follows the chosen year and month.
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays(value(npDay, dayAdapter));
            }
        };
        npYear.setOnValueChangedListener(monthChanged);
        npMonth.setOnValueChangedListener(monthChanged);
    }

    /** month is 1 to 12. */
    public void setPicker(int year, int month, int day, int hour, int minute) {
        bind(npYear, yearAdapter, year, "年");
        bind(npMonth, monthAdapter, month, "月");
        updateDays(day);
        bind(npHour, hourAdapter, hour, "时");
        bind(npMinute, minuteAdapter, minute, "分");
    }

    /** A chosen year outside the new range moves to its nearest end. */
    public void setRange(int startYear, int endYear) {
        int year = value(npYear, yearAdapter);
        yearAdapter = new IntervalNumericWheelAdapter(startYear, endYear, 1);
        bind(npYear, yearAdapter, year, "年");
        updateDays(value(npDay, dayAdapter));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker picker : new NumberPicker[] {npYear, npMonth, npDay, npHour, npMinute}) {
            picker.setWrapSelectorWheel(cyclic);
        }
    }

    /** The chosen time in dateFormat. */
    public String getTime() {
        return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d:00", value(npYear, yearAdapter),
                value(npMonth, monthAdapter), value(npDay, dayAdapter), value(npHour, hourAdapter),
                value(npMinute, minuteAdapter));
    }

    /** Fits the day wheel to the chosen year and month; a day past the month's end becomes its last. */
    private void updateDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value(npYear, yearAdapter), value(npMonth, monthAdapter) - 1, 1);
        dayAdapter = new IntervalNumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 1);
        bind(npDay, dayAdapter, day, "日");
    }

    private static int value(NumberPicker picker, IntervalNumericWheelAdapter adapter) {
        return (Integer) adapter.getItem(picker.getValue());
    }

    private void bind(NumberPicker picker, IntervalNumericWheelAdapter adapter, int value, String unit) {
        int count = adapter.getItemsCount();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.format(Locale.CHINA, "%02d%s", adapter.getItem(i), unit);
        }
        // The old labels go first, because the picker checks them against the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(count - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(count - 1, adapter.indexOf(value))));
        picker.setWrapSelectorWheel(cyclic);
    }
}
