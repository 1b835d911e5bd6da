package com.elretro.shouyouxia.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a curve. It starts at (fromXDelta, fromYDelta) from the view's place and ends
 * toXDelta, toYDelta further on, i.e. at (fromXDelta + toXDelta, fromYDelta + toYDelta). The path
 * is a quadratic Bezier curve whose control point has the end's x and the start's y, so the view
 * first runs sideways and then turns towards the end.
 */
public class ArcTranslateAnimation extends Animation {

    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    /** All values are in pixels. */
    public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        startX = fromXDelta;
        startY = fromYDelta;
        endX = fromXDelta + toXDelta;
        endY = fromYDelta + toYDelta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float rest = 1 - interpolatedTime;
        // The control point is (endX, startY).
        float x = rest * rest * startX + 2 * interpolatedTime * rest * endX + interpolatedTime * interpolatedTime * endX;
        float y = rest * rest * startY + 2 * interpolatedTime * rest * startY + interpolatedTime * interpolatedTime * endY;
        t.getMatrix().setTranslate(x, y);
    }
}
