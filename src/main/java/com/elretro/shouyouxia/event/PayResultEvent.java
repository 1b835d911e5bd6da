/*
 * Carries one PayResult value, FAIL, CANCEL, SUCCESS or UNKNOWN, fixed at construction and read
 * through its getter.
 */
package com.elretro.shouyouxia.event;

/**
 * 支付编码
 */
public class PayResultEvent {

    private PayResult payResult;


    public enum PayResult {FAIL, CANCEL, SUCCESS, UNKNOWN}

    public PayResultEvent(PayResult payResult) {
        this.payResult = payResult;
    }

    public PayResult getPayResult() {
        return payResult;
    }

}
