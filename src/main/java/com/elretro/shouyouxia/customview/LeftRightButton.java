/*
 * A two-option toggle built as a RadioGroup that holds a left and a right RadioButton inflated
 * from a layout, with both labels and the starting side taken from XML attributes. The state field
 * mirrors which button is checked. Taps update it and notify the one registered listener, while
 * setLeftRightButtonState changes it from code without notifying.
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

public class LeftRightButton extends RadioGroup {
    public enum LeftRightButtonState {
        LEFT, RIGHT
    }

    public interface OnStateChangedListener {
        public void onStateChanged(LeftRightButtonState newState);
    }

    private RadioButton rbLeft;
    private RadioButton rbRight;
    /**
     * Mirrors the checked button; the constructor sets it from the XML attribute, and afterwards
     * taps or setLeftRightButtonState set it.
     */
    private LeftRightButtonState state;
    private OnStateChangedListener onStateChangedListener;

    public LeftRightButton(Context context) {
        this(context, null);
    }

    public LeftRightButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.left_right_button, this);

        rbLeft = (RadioButton) findViewById(R.id.rbLeft);
        rbRight = (RadioButton) findViewById(R.id.rbRight);

        // styleable indices: 0 = state, 1 = left title, 2 = right title
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LeftRightButton);
        String leftStr = typedArray.getString(R.styleable.LeftRightButton_lrb1LeftText);
        String rightStr = typedArray.getString(R.styleable.LeftRightButton_lrb2RightText);
        rbLeft.setText(leftStr);
        rbRight.setText(rightStr);

        // An attribute value of 0, or a missing attribute, selects LEFT; any other value selects
        // RIGHT.
        int stateValue = typedArray.getInteger(R.styleable.LeftRightButton_lrb0State, 0);
        if (stateValue == 0) {
            state = LeftRightButtonState.LEFT;
        } else {
            state = LeftRightButtonState.RIGHT;
        }

        // Applied before the click listeners are attached, so the initial state never reaches a
        // listener.
        setLeftRightButtonState(state);

        rbLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs after the tap has checked the button. state is updated whether or not a
                // listener is set. Tapping the already-checked side notifies again with the same
                // state.
                if (rbLeft.isChecked()) {
                    state = LeftRightButtonState.LEFT;
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateChanged(state);
                    }
                }
            }
        });

        rbRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbRight.isChecked()) {
                    state = LeftRightButtonState.RIGHT;
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateChanged(state);
                    }
                }
            }
        });

        // Recycled only after every value has been read; the TypedArray must not be used after
        // this.
        typedArray.recycle();
    }

    public void setOnStateChangedListener(
            OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Sets both buttons explicitly and stores the state without calling the listener, so code that
     * needs a notification must handle the change itself.
     */
    public void setLeftRightButtonState(LeftRightButtonState state) {
        if (state == LeftRightButtonState.LEFT) {
            rbLeft.setChecked(true);
            rbRight.setChecked(false);
        } else {
            rbLeft.setChecked(false);
            rbRight.setChecked(true);
        }

        this.state = state;
    }

    /**
     * Returns the last state set by a tap, by setLeftRightButtonState or by the XML attribute.
     */
    public LeftRightButtonState getState() {
        return state;
    }
}
