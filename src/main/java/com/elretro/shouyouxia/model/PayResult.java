/*
 * Splits the payment SDK's result text on ';' and keeps the values of the resultStatus and result
 * parts. The memo part and any other part are dropped, and a part that is absent leaves its field
 * null.
 */
package com.elretro.shouyouxia.model;

/**
 * Result string of the Alipay SDK, "resultStatus={..};memo={..};result={..}", split into its
 * parts. resultStatus "9000" means paid, "8000" still being processed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String resultParam : rawResult.split(";")) {
            // resultStatus is tested first, since it also starts with "result".
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // E.g. "result={ok}" gives "ok".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
