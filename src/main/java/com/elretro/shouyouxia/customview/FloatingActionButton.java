package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button floating over the home page; its image is the background set by the layout or the
 * caller. A tap reports to the OnFloatingButtonClicked listener.
 */
public class FloatingActionButton extends View {

    private OnFloatingButtonClicked onFloatingButtonClicked;

    public FloatingActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnFloatingButtonClicked(OnFloatingButtonClicked onFloatingButtonClicked) {
        this.onFloatingButtonClicked = onFloatingButtonClicked;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onFloatingButtonClicked != null) {
            onFloatingButtonClicked.onFloatingButtonClicked();
            return true;
        }
        return handled;
    }

    public interface OnFloatingButtonClicked {
        void onFloatingButtonClicked();
    }
}
