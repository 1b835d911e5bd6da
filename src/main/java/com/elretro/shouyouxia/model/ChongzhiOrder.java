/*
 * Maps a game top-up order from the server's JSON replies with Jackson. Each of the two static
 * parsers takes the raw reply text and picks the node under its wrapping tag. It then turns that
 * node back into text and binds it to one ChongzhiOrder or to a list of them. When the reply
 * cannot be read, the exception is printed and the parser answers null or an empty list. The only
 * setters are for gameAccount and rest, the fields the caller fills itself.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Game top-up order mapped from JSON. Replies wrap one order in "order" and a list in "orders".
 * state stays null until the order is submitted.
 */
public class ChongzhiOrder implements Serializable {
    @JsonIgnore
    private static final String OrderJsonTag = "order";
    @JsonIgnore
    private static final String OrdersJsonTag = "orders";

    private String orderId;
    private float price;
    private Game game;
    private GameAccount gameAccount;
    /**
     * Text the user typed about what is left on the account.
     */
    private String rest;
    private String state;
    private Appeal appeal;
    private String createTime;
    private String doneTime;

    /**
     * Jackson builds each instance through this no-argument constructor and then sets the fields
     * from the JSON.
     */
    public ChongzhiOrder() {
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public Game getGame() {
        return game;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(GameAccount gameAccount) {
        this.gameAccount = gameAccount;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getState() {
        return state;
    }

    public Appeal getAppeal() {
        return appeal;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    /**
     * Returns null when the reply cannot be read.
     */
    @JsonIgnore
    public static ChongzhiOrder parseChongzhiOrderObject(String data) {
        ChongzhiOrder chongzhiOrder = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // For {"order":{"orderId":"A1","price":30}} this selects the inner object, which the
            // next line binds as a ChongzhiOrder.
            JsonNode orderJsonNode = objectMapper.readTree(data).get(OrderJsonTag);
            // If the JSON has a property with no matching field, the default ObjectMapper throws a
            // mapping exception, which is an IOException, so the method returns null.
            chongzhiOrder = objectMapper.readValue(orderJsonNode.toString(), ChongzhiOrder.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chongzhiOrder;
    }

    /**
     * Returns an empty list when the reply cannot be read.
     */
    @JsonIgnore
    public static List<ChongzhiOrder> parseChongzhiOrdersObject(String data) {
        List<ChongzhiOrder> chongzhiOrders = new ArrayList<ChongzhiOrder>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode ordersJsonNode = objectMapper.readTree(data).get(OrdersJsonTag);
            // Builds the ArrayList<ChongzhiOrder> type at runtime so that Jackson binds each
            // element as a ChongzhiOrder rather than as a map.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, ChongzhiOrder.class);
            chongzhiOrders = objectMapper.readValue(ordersJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return chongzhiOrders;
    }
}
