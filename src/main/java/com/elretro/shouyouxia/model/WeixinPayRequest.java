package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;

/**
 * Turns the server's signed WeChat order (keys appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign) into the PayReq sent to the WeChat app.
 */
public class WeixinPayRequest {

    /**
     * A reply that cannot be read leaves the request empty.
     */
    public static PayReq parseWeixinPayRequestObject(String signResponseContent) {
        PayReq req = new PayReq();
        try {
            JsonNode jsonNode = new ObjectMapper().readTree(signResponseContent);
            req.appId = jsonNode.get("appid").asText();
            req.partnerId = jsonNode.get("partnerid").asText();
            req.prepayId = jsonNode.get("prepayid").asText();
            req.packageValue = jsonNode.get("package").asText();
            req.nonceStr = jsonNode.get("noncestr").asText();
            req.timeStamp = jsonNode.get("timestamp").asText();
            req.sign = jsonNode.get("sign").asText();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return req;
    }
}
