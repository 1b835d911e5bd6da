package com.elretro.shouyouxia.animations;

import android.animation.TypeEvaluator;

/**
 * Evaluator that goes a little past the end value and comes back to it (the "back" ease-out).
 * The duration is the time scale of the easing formula, in the same units as the elapsed time it
 * derives from the animation fraction.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    /** How far past the end the value swings; 1.70158 gives about 10%. */
    private static final float OVERSHOOT = 1.70158f;

    private float duration;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // Without a duration there is no time scale, so the value is the end at once.
        if (duration == 0) {
            return endValue;
        }
        float elapsed = duration * fraction;
        float t = elapsed / duration - 1;
        return (endValue - startValue) * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + startValue;
    }
}
