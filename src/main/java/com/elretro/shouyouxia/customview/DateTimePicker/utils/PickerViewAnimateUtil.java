/*
 * Maps a gravity to a slide animation resource: Gravity.BOTTOM gives slide-in or slide-out
 * depending on the flag, and any other gravity yields -1.
 */
package com.elretro.shouyouxia.customview.DateTimePicker.utils;

import android.view.Gravity;

import com.elretro.shouyouxia.R;

/**
 * 选择器显示隐藏动画加载类
 *
 */

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;
    /**
     * Get default animation resource when type is LAYOUT_BOTTOM
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation){
        switch (gravity){
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        }
        return INVALID;
    }
}
