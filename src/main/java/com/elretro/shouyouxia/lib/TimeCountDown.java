package com.elretro.shouyouxia.lib;

import android.os.CountDownTimer;

/**
 * Countdown before another SMS code may be asked for; forwards each tick and the end to its
 * listener.
 */
public class TimeCountDown extends CountDownTimer {

    public interface TimeCountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private TimeCountDownListener listener;

    public TimeCountDown(long millisInFuture, long countDownInterval, TimeCountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
