/*
 * Holds one progress record that Jackson fills from the server's JSON through its getters and
 * setters, and turns a response into a list of such records. parseTixianProgress maps the array
 * stored under the progresses key. tixianWay() turns the stored way code into a Chinese display
 * label.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TixianProgress {
    /**
     * Key of the array in the response that parseTixianProgress reads.
     */
    private static final String TixianProgressTag = "progresses";
    private int progressId;
    private String progressState;

    private String tixianWay;
    private float tixianTotal;
    private String createTime;
    public int getProgressId() {
        return progressId;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public String getProgressState() {
        return progressState;
    }

    public void setProgressState(String progressState) {
        this.progressState = progressState;
    }

    public String getTixianWay() {
        return tixianWay;
    }

    public void setTixianWay(String tixianWay) {
        this.tixianWay = tixianWay;
    }

    public float getTixianTotal() {
        return tixianTotal;
    }

    public void setTixianTotal(float tixianTotal) {
        this.tixianTotal = tixianTotal;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @JsonIgnore
    public static List<TixianProgress> parseTixianProgress(String response) {
        // Starts as an empty list, so an IOException returns an empty list rather than null. The
        // response must contain the progresses key.
        List<TixianProgress> result = new ArrayList<>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = objectMapper.readTree(response);
            JsonNode progressesNode = jsonNode.get(TixianProgressTag);
            // Builds the List<TixianProgress> type so Jackson creates elements of this class
            // instead of plain maps.
            JavaType javaType = objectMapper.getTypeFactory().constructCollectionType(List.class, TixianProgress.class);
            result = objectMapper.readValue(progressesNode.toString(), javaType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JsonIgnore
    public String tixianWay() {
        // Unknown codes fall through the switch and return this empty string. tixianWay must be
        // non-null, because a switch on a null string throws.
        String result = "";
        switch (tixianWay) {
            case "WeixinBack"://微信退款
                result = "微信退款";
                break;
            case "AliBack"://支付宝退款
                result = "支付宝退款";
                break;
            case "AliTransfer"://支付宝转账
                result = "支付宝转账";
                break;
        }
        return result;
    }
}
