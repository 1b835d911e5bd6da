package com.elretro.shouyouxia.customview.PhotoView;

import android.graphics.RectF;

/**
 * Where a PhotoView's image was on the screen when PhotoView.getInfo() was called.
 */
public class Info {

    /** The visible part of the image, in screen pixels. */
    final RectF imageRect;

    Info(RectF imageRect) {
        this.imageRect = imageRect;
    }
}
