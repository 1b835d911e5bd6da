/*
 * Builds a dialog along the bottom of the screen holding the WheelTime wheels, with cancel and
 * confirm buttons. The constructor inflates the layout, fills the wheels with the current time and
 * wires both buttons, so the setters act on wheels that already exist. On confirm the dialog
 * closes first. The wheels' text from WheelTime.getTime is then parsed with WheelTime.dateFormat,
 * and the resulting Date goes to the listener. Each show plays the bottom entry animation from
 * PickerViewAnimateUtil.
 */
package com.elretro.shouyouxia.customview.DateTimePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.DateTimePicker.utils.PickerViewAnimateUtil;
import com.elretro.shouyouxia.customview.DateTimePicker.view.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Date-time picker shown as a dialog at the bottom of the screen. Confirming closes it and reports
 * the chosen time to the OnTimeSelectListener; it starts at the current time in the current year.
 */
public class TimePickerView {

    /** Which wheels are shown; ALL shows year, month, day, hour and minute. */
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Context context;
    private Dialog dialog;
    private View contentView;
    private TextView tvPickerTitle;
    private WheelTime wheelTime;
    private String title;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        tvPickerTitle = (TextView) contentView.findViewById(R.id.tvPickerTitle);
        wheelTime = new WheelTime(contentView.findViewById(R.id.llPickerTime));
        // The wheels are filled here even if setTime is never called. The year wheel starts as the
        // current year alone, so setRange is needed to offer any other year.
        setTime(new Date());

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height, together with bottom gravity, make the dialog a strip
        // along the screen's bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView.findViewById(R.id.tvPickerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tvPickerSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a listener is set and whether the parse
                // succeeds.
                dialog.dismiss();
                if (onTimeSelectListener != null) {
                    try {
                        // getTime writes the seconds as 00 and the minute wheel steps by 5 from 0,
                        // so the Date has zero seconds and a minute that is a multiple of 5. If
                        // the parse fails, the listener is not called.
                        onTimeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        tvPickerTitle.setText(title);
    }

    public String getTitle() {
        return title;
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    /** Whether the back key and a tap outside close the picker. */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /** The years offered, both ends included. */
    public void setRange(int startYear, int endYear) {
        // WheelTime rebuilds the year wheel, keeps the chosen year within range and then refits
        // the day wheel, so a chosen 29 February can become 28 when the year changes.
        wheelTime.setRange(startYear, endYear);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months run 0 to 11, so 1 is added to fit the month wheel's 1 to 12.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public void show() {
        dialog.show();
        contentView.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }
}
