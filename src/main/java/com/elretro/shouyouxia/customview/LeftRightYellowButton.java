/*
 * Shows a two-option radio group whose left and right buttons get fixed string-resource labels,
 * and tracks which side is selected. The starting side comes from the lrb0State XML attribute and
 * is applied through setLeftRightButtonState. After that, it changes either through that setter or
 * through user clicks. Clicks update the stored state and notify an optional listener, while the
 * setter updates it silently.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elretro.shouyouxia.R;

public class LeftRightYellowButton extends RadioGroup {
    private RadioButton rbLeft;
    private RadioButton rbRight;
    /**
     * Mirrors which radio button is checked; written by the setter and by both click handlers,
     * read by getState.
     */
    private LeftRightYellowButtonState state;
    private OnStateChangedListener onStateChangedListener;

    public LeftRightYellowButton(Context context) {
        this(context, null);
    }

    public LeftRightYellowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.left_right_yellow_button, this);
        rbLeft = (RadioButton) findViewById(R.id.rbLeft);
        rbRight = (RadioButton) findViewById(R.id.rbRight);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LeftRightYellowButton);
        typedArray.getString(R.styleable.LeftRightYellowButton_lrb1LeftText);
        rbLeft.setText(getResources().getString(R.string.normal_dailian));
        rbRight.setText(getResources().getString(R.string.youzhi_dailian));
        typedArray.getString(R.styleable.LeftRightYellowButton_lrb2RightText);
        // An absent attribute or the value 0 selects LEFT; any other integer selects RIGHT.
        if (typedArray.getInteger(R.styleable.LeftRightYellowButton_lrb0State, 0) == 0) {
            state = LeftRightYellowButtonState.LEFT;
        } else {
            state = LeftRightYellowButtonState.RIGHT;
        }
        // Runs before the click listeners are attached, so the initial selection never notifies
        // anyone.
        setLeftRightButtonState(state);
        rbLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked RadioButton inside a RadioGroup stays checked when clicked again, so
                // repeated clicks on the same side notify the listener each time.
                if (rbLeft.isChecked()) {
                    // The stored state changes here whether or not a listener is registered.
                    state = LeftRightYellowButtonState.LEFT;
                    if (onStateChangedListener != null) {
                        // The listener receives values of LeftRightButton's enum, not this class's
                        // LeftRightYellowButtonState.
                        onStateChangedListener.onStateChanged(LeftRightButton.LeftRightButtonState.LEFT);
                    }
                }
            }
        });
        rbRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbRight.isChecked()) {
                    state = LeftRightYellowButtonState.RIGHT;
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateChanged(LeftRightButton.LeftRightButtonState.RIGHT);
                    }
                }
            }
        });

        typedArray.recycle();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * 设定下按钮的选中状态
     *
     * @param state 要设定的状态
     */
    public void setLeftRightButtonState(LeftRightYellowButtonState state) {
        // Anything other than LEFT, null included, selects the right button; this path calls no
        // listener.
        if (state == LeftRightYellowButtonState.LEFT) {
            rbLeft.setChecked(true);
            rbRight.setChecked(false);
        } else {
            rbLeft.setChecked(false);
            rbRight.setChecked(true);
        }
        this.state = state;
    }

    /**
     * 按钮的状态变更监听器
     */
    public interface OnStateChangedListener {

        /**
         * 当前按钮的状态改变时调用
         *
         * @param state 改变后的当前状态
         */
        void onStateChanged(LeftRightButton.LeftRightButtonState state);
    }

    /**
     * 代练的norm和delux的状态
     */
    public enum LeftRightYellowButtonState {
        LEFT, RIGHT
    }

    /**
     * Reflects whichever came last, the setter call or a user click.
     */
    public LeftRightYellowButtonState getState() {
        return state;
    }

}
