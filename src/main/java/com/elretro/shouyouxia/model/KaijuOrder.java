/*
 * Maps an account-sale order from the server's JSON with Jackson. A caller can build an order from
 * description, price and game account. It can then let parseKaijuImageObject store the uploaded
 * image names and parseKaijuOrderObject copy the server's orderId and state into that same
 * instance. The two methods touch different fields, so their order does not matter, and each
 * leaves the order as it was when the reply cannot be read. The static parsers instead return a
 * new order or a list, with null or an empty list on read failure, and clone gives a shallow copy.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.lib.Format;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Account-sale order mapped from JSON. Replies wrap one order in "order", a list in "orders" and
 * the names of uploaded images in "kjImages".
 */
public class KaijuOrder implements Serializable, Cloneable {
    @JsonIgnore
    private static final String ImageJsonTag = "kjImages";
    @JsonIgnore
    private static final String OrderJsonTag = "order";
    @JsonIgnore
    private static final String OrdersJsonTag = "orders";

    private String orderId;
    private String description;
    private float price;
    private Game game;
    private GameAccount gameAccount;
    /**
     * Server image names joined with "<d>", or null when there are none.
     */
    private String images;
    private String state;
    private String createTime;
    private Appeal appeal;
    /**
     * Relative to the requesting user.
     */
    private boolean submitbyme;
    private String transactionCode;
    private String bindings;
    private String gameServer;
    private String serverName;

    /**
     * Jackson needs this constructor to build each order before it sets the fields from the JSON.
     */
    public KaijuOrder() {
    }

    /**
     * orderId, state and images stay null here; the instance parse methods fill them later from
     * server replies.
     */
    public KaijuOrder(String description, float price, GameAccount gameAccount) {
        this.description = description;
        this.price = price;
        this.gameAccount = gameAccount;
    }

    /**
     * Object.clone copies the fields one by one, so the copy shares its game, gameAccount and
     * appeal objects with this order. Because the class implements Cloneable, no
     * CloneNotSupportedException arises.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDescription() {
        return description;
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

    public String getImages() {
        return images;
    }

    public String getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Appeal getAppeal() {
        return appeal;
    }

    public boolean isSubmitbyme() {
        return submitbyme;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getBindings() {
        return bindings;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Stores the uploaded image names from "kjImages" into images, joined with "<d>".
     */
    @JsonIgnore
    public void parseKaijuImageObject(String data) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode imagesJsonNode = objectMapper.readTree(data).get(ImageJsonTag);
            // Builds a List of String at runtime so that each element of the kjImages array is
            // bound as a string.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, String.class);
            List<String> imagesNew = objectMapper.readValue(imagesJsonNode.toString(), type);
            // {"kjImages":["a.jpg","b.jpg"]} stores "a.jpg<d>b.jpg", which
            // Format.deformatImagesStoreInDB splits back; an empty array stores "", not null.
            images = Format.formatImagesStoreInDB(imagesNew, "<d>");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies orderId and state of the order in "order" into this one.
     */
    @JsonIgnore
    public void parseKaijuOrderObject(String data) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode orderJsonNode = objectMapper.readTree(data).get(OrderJsonTag);
            // The reply is bound as a separate order so that only the two fields below are taken;
            // the description, price, gameAccount and images already on this order are kept.
            KaijuOrder kaijuOrderNew = objectMapper.readValue(orderJsonNode.toString(), KaijuOrder.class);
            orderId = kaijuOrderNew.getOrderId();
            state = kaijuOrderNew.getState();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the reply cannot be read.
     */
    @JsonIgnore
    public static KaijuOrder parseKaijuOrderObjectStatic(String data) {
        KaijuOrder kaijuOrder = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode orderJsonNode = objectMapper.readTree(data).get(OrderJsonTag);
            // If the reply has a property with no matching field, the default ObjectMapper throws
            // a mapping exception, which is an IOException, so null is returned.
            kaijuOrder = objectMapper.readValue(orderJsonNode.toString(), KaijuOrder.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return kaijuOrder;
    }

    /**
     * Returns an empty list when the reply cannot be read.
     */
    @JsonIgnore
    public static List<KaijuOrder> parseKaijuOrdersObject(String data) {
        List<KaijuOrder> kaijuOrders = new ArrayList<KaijuOrder>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode ordersJsonNode = objectMapper.readTree(data).get(OrdersJsonTag);
            // Builds an ArrayList of KaijuOrder at runtime so that every element is bound as an
            // order with its own fields from the JSON.
            JavaType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, KaijuOrder.class);
            kaijuOrders = objectMapper.readValue(ordersJsonNode.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return kaijuOrders;
    }
}
