/*
 * Holds the payment split sent for an order: the amount paid from the wallet with its password,
 * the external payment way and amount, and an optional coupon id. parseSignResponseContent reads
 * back the text the server returns under "signResponseContent".
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.lib.Log;

import java.io.IOException;

public class Pay {

    private float walletPay;
    private String walletPassword;
    private String extPayWay;
    private float extPay;
    private String myCouponId;

    /**
     * Key of the text value read by parseSignResponseContent.
     */
    private static final String JsonTag = "signResponseContent";

    public Pay() {}

    /**
     * Leaves myCouponId null; setMyCouponId adds it when a coupon is used.
     */
    public Pay(float walletPay, String walletPassword, String extPayWay, float extPay) {
        this.walletPay = walletPay;
        this.walletPassword = walletPassword;
        this.extPayWay = extPayWay;
        this.extPay = extPay;
    }

    public float getWalletPay() {
        return walletPay;
    }

    public void setWalletPay(float walletPay) {
        this.walletPay = walletPay;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    public void setWalletPassword(String walletPassword) {
        this.walletPassword = walletPassword;
    }

    public String getExtPayWay() {
        return extPayWay;
    }

    public void setExtPayWay(String extPayWay) {
        this.extPayWay = extPayWay;
    }

    public float getExtPay() {
        return extPay;
    }

    public void setExtPay(float extPay) {
        this.extPay = extPay;
    }

    public String getMyCouponId() {
        return myCouponId;
    }

    public void setMyCouponId(String myCouponId) {
        this.myCouponId = myCouponId;
    }

    /**
     * Returns the text under "signResponseContent", or the empty string when reading throws an
     * IOException, which is only printed.
     */
    public static String parseSignResponseContent(String jsonStr) {

        String signResponseContent = "";

        try {
            ObjectMapper mapper = new ObjectMapper();

            JsonNode jsonNode = mapper.readTree(jsonStr);
            JsonNode jsonNodeContent = jsonNode.get(JsonTag);

            Log.info(Pay.class, "signResponseContent " + jsonNodeContent.toString());

            // The node's JSON text is a quoted string, and parsing it again as String removes the
            // quotes and escapes; for example the node "abc" gives abc.
            signResponseContent = mapper.readValue(jsonNodeContent.toString(), String.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return signResponseContent;
    }

    @Override
    public String toString() {
        // myCouponId is not part of this text.
        return "Pay{" +
                "walletPay=" + walletPay +
                ", walletPassword='" + walletPassword + '\'' +
                ", extPayWay='" + extPayWay + '\'' +
                ", extPay=" + extPay +
                '}';
    }
}
