// Stand-in for Alipay's PayTask (com.alipay.sdk.app.PayTask): no payment is made; it answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The status every pay() answers: 6001, the user cancelled. Only tests set it (to "9000" for a payment made).
     */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's result format; the result part carries the order only when resultStatus is "9000".
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
