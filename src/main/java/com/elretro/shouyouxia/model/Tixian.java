package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One withdrawal, read from the list under "tixians". createTime is "yyyy-MM-dd HH:mm:ss", the
 * same 24-hour pattern TixianDetailedActivity parses it with.
 */
public class Tixian implements Serializable {
    @JsonIgnore
    private static final String TixiansJsonTag = "tixians";

    private String txId;
    private String accNo;
    private float price;
    private String state;
    private String createTime;

    public String getTxId() {
        return txId;
    }

    public String getAccNo() {
        return accNo;
    }

    public float getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Month header of the list, e.g. "2016年5月". Empty when createTime cannot be read.
     */
    @JsonIgnore
    public String getMonthTag() {
        return formatCreateTime("yyyy年M月");
    }

    /**
     * Day label of the list row, e.g. "05-21 15:30".
     */
    @JsonIgnore
    public String getDateTag() {
        return formatCreateTime("MM-dd HH:mm");
    }

    @JsonIgnore
    public String getStateTag() {
        switch (state) {
            case "new":
                return "已提交";
            case "handling":
                return "处理中";
            case "done":
                return "已完成";
            default:
                return "";
        }
    }

    private String formatCreateTime(String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createTime);
            return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty list when the reply cannot be read or has no "tixians"; the caller parses
     * error replies too, whose data may be "".
     */
    @JsonIgnore
    public static List<Tixian> parseTixianList(String data) {
        List<Tixian> tixians = new ArrayList<Tixian>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode tixiansJsonNode = objectMapper.readTree(data).get(TixiansJsonTag);
            if (tixiansJsonNode == null) {
                return tixians;
            }
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Tixian.class);
            tixians = objectMapper.readValue(tixiansJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tixians;
    }
}
