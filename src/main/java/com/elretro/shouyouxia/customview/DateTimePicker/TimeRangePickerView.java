/*
 * Lets the user pick a start and an end time with two full date-time pickers that share one
 * selection callback. show() clears the stored start, presets the first picker slightly ahead of
 * now, and opens it. The first selection becomes the start, presets the second picker one hour
 * later and opens it after a delay. Every later selection is checked as the end time: passing
 * ranges reach the range listener, failures only show a toast and keep the stored start.
 */
package com.elretro.shouyouxia.customview.DateTimePicker;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * 多时间调控件，通过内嵌两个 TimePickerView 来实现
 */
@SuppressWarnings("unused")
public class TimeRangePickerView implements TimePickerView.OnTimeSelectListener {

    /**
     * Used both as the offset for presetting the end picker and as the smallest allowed gap
     * between start and end.
     */
    private static final long MIN_INTERVAL = 3600 * 1000L; // 1小时最小间隔

    private TimePickerView fromTimePicker;
    private TimePickerView toTimePicker;

    /**
     * Null means the next selection is the start; set by the first selection and cleared only by
     * show().
     */
    private Date fromDate;

    private Context context;

    private OnTimeRangeSelectListener onTimeRangeSelectListener;

    public TimeRangePickerView(Context context, String fromTitle, String toTitle) {

        this.context = context;
        fromTimePicker = new TimePickerView(context, TimePickerView.Type.ALL);
        fromTimePicker.setTitle(fromTitle);
        fromTimePicker.setCyclic(false);
        fromTimePicker.setCancelable(true);

        toTimePicker = new TimePickerView(context, TimePickerView.Type.ALL);
        toTimePicker.setTitle(toTitle);
        toTimePicker.setCyclic(false);
        toTimePicker.setCancelable(true);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        // Both pickers cover only the current year, widened to include the next year near year
        // end.
        if (isNextYearNeeded()) {
            fromTimePicker.setRange(year, year+1);
            toTimePicker.setRange(year, year+1);
        } else {
            fromTimePicker.setRange(year, year);
            toTimePicker.setRange(year, year);
        }

        fromTimePicker.setOnTimeSelectListener(this);
        toTimePicker.setOnTimeSelectListener(this);
    }

    public void setOnTimeRangeSelectListener(OnTimeRangeSelectListener onTimeRangeSelectListener) {
        this.onTimeRangeSelectListener = onTimeRangeSelectListener;
    }

    @Override
    public void onTimeSelect(Date date) {
        if (fromDate == null) {
            fromDate = date;

            toTimePicker.setTime(new Date(date.getTime() + MIN_INTERVAL));

            // Posts to the calling thread's looper, opening the end picker 800 ms after the start
            // is chosen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toTimePicker.show();
                }
            }, 800);

        } else if(date.getTime() < fromDate.getTime()) {
            Toast.makeText(context, fromTimePicker.getTitle() + " 不得晚于" + toTimePicker.getTitle(), Toast.LENGTH_SHORT).show();

        } else if (date.getTime() - fromDate.getTime() < MIN_INTERVAL) {
            // An end exactly one hour after the start passes, since this check is strictly less
            // than MIN_INTERVAL.
            Toast.makeText(context, "时间间隔必须大于60分钟", Toast.LENGTH_SHORT).show();

        } else if (date.getTime() <= System.currentTimeMillis() || fromDate.getTime() <= System.currentTimeMillis()){
            Toast.makeText(context, fromTimePicker.getTitle() + "/" + toTimePicker.getTitle() + "不得早于当前时间", Toast.LENGTH_SHORT).show();

        } else {
            if (onTimeRangeSelectListener != null) {
                onTimeRangeSelectListener.onTimeRangeSelected(fromDate, date);
            }
        }
    }

    public void show() {
        fromDate = null;
        fromTimePicker.setTime(getNextValidDate());
        fromTimePicker.show();
    }

    public interface OnTimeRangeSelectListener {
        public void onTimeRangeSelected(Date beginTime, Date endTime);
    }

    public Date getNextValidDate() {
        Date dateNow = new Date();
        // Adds 15 minutes to now and floors to a multiple of 5 minutes of epoch time, e.g.
        // 10:02:30 UTC becomes 10:17:30 and then 10:15:00.
        return new Date((dateNow.getTime() + 15 * 60 * 1000) / (5 * 60 * 1000) * (5 * 60 * 1000));
    }

    /**
     * 是否需要显示下一年，距年底不超过七天时为本年和下一年，否则只显示本年度
     */
    public boolean isNextYearNeeded() {
        // Whole days left are floored, so 7.5 days remaining counts as 7 and enables next year.
        return (getYearEnd() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24) <= 7;
    }

    /**
     * 获取年终的时间
     */
    public static long getYearEnd() {
        Calendar calendar= Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(Calendar.YEAR,year + 1 );
        // Clearing and setting only the year gives midnight on January 1 of next year in local
        // time; minus one second is the last second of this year.
        return (calendar.getTime().getTime() - 1000L);
    }
}
