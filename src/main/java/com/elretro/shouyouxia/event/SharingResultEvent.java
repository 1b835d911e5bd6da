/*
 * Wraps one integer result code, set in the constructor and returned unchanged by getResultCode().
 */
package com.elretro.shouyouxia.event;

/**
 * 分享回调
 *
 */
public class SharingResultEvent {
    private int resultCode;

    public SharingResultEvent(int result) {
        this.resultCode = result;
    }

    public int getResultCode() {
        return resultCode;
    }

}
