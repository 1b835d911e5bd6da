/*
 * Wraps one entry of the user's order box, which can carry a ChongzhiOrder, KaijuOrder or
 * DailianOrder together with the user, an appeal, a game account and an update time. The
 * @JsonIgnore helpers look at the three order fields in a fixed order (czorder, then kjorder, then
 * dlorder) and answer from the first that is non-null, so an entry carrying more than one order is
 * reported as its first. parseMyBoxesObject fills the list from the "myboxList" array of a
 * response.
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

public class Mybox implements Serializable {

    @JsonIgnore
    private static final String OrdersJsonTag = "myboxList";

    private int myboxId;
    private User user;
    private ChongzhiOrder czorder;
    private DailianOrder dlorder;
    private KaijuOrder kjorder;
    private Appeal appeal;
    private GameAccount gameAccount;
    private String updateTime;

    public int getMyboxId() {
        return myboxId;
    }

    public void setMyboxId(int myboxId) {
        this.myboxId = myboxId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ChongzhiOrder getCzorder() {
        return czorder;
    }

    public void setCzorder(ChongzhiOrder czorder) {
        this.czorder = czorder;
    }

    public DailianOrder getDlorder() {
        return dlorder;
    }

    public void setDlorder(DailianOrder dlorder) {
        this.dlorder = dlorder;
    }

    public KaijuOrder getKjorder() {
        return kjorder;
    }

    public void setKjorder(KaijuOrder kjorder) {
        this.kjorder = kjorder;
    }

    public Appeal getAppeal() {
        return appeal;
    }

    public void setAppeal(Appeal appeal) {
        this.appeal = appeal;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    /**
     * Also hands the account to czorder, but only if czorder is already set. Jackson calls setters
     * in the order the properties appear in the JSON, so a gameAccount that comes before czorder
     * is stored here only, and setCzorder does not copy it later.
     */
    public void setGameAccount(GameAccount gameAccount) {
        if(czorder != null) {
            czorder.setGameAccount(gameAccount);
        }
        this.gameAccount = gameAccount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @JsonIgnore
    public String getContent() {

        // Same precedence as getPrice and getOrderType: czorder, then kjorder, then dlorder; each
        // part is the order's text followed by a space and its order id, and the result is null
        // when no order is set.
        if(czorder != null) {
            return Format.formatGamePlatform(czorder.getGame()) + " " + czorder.getOrderId();
        }

        if(kjorder != null) {
            return kjorder.getDescription() + " " + kjorder.getOrderId();
        }

        if(dlorder != null) {
            return dlorder.getTitle() + " " + dlorder.getOrderId();
        }

        return null;
    }

    @JsonIgnore
    public float getPrice() {

        // For a DailianOrder the value comes from getDailianPrice; 0 is returned when no order is
        // set, which looks like a free order.
        if(czorder != null) {
            return czorder.getPrice();
        }

        if(kjorder != null) {
            return kjorder.getPrice();
        }

        if(dlorder != null) {
            return dlorder.getDailianPrice();
        }

        return 0;
    }

    @JsonIgnore
    public Mybox.OrderType getOrderType() {
        // Null when none of the three orders is set, so callers switching on the result must
        // handle it.
        if(czorder != null) {
            return Mybox.OrderType.CZ;
        }

        if(kjorder != null) {
            return Mybox.OrderType.KJ;
        }

        if(dlorder != null) {
            return Mybox.OrderType.DL;
        }

        return null;
    }

    @JsonIgnore
    public boolean isAppealed() {
        // Any Appeal object sent by the server counts, whatever its contents.
        return appeal != null;
    }

    /**
     * Reads the "myboxList" array, for which Jackson builds an ArrayList behind the List type; on
     * IOException the exception is printed and the empty list is returned.
     */
    public static List<Mybox> parseMyBoxesObject(String jsonStr) {

        List<Mybox> myboxList = new ArrayList<>();

        try {
            ObjectMapper mapper = new ObjectMapper();

            JsonNode jsonNode = mapper.readTree(jsonStr);
            JsonNode jsonNodeOrders = jsonNode.get(OrdersJsonTag);
            JavaType jsonType = mapper.getTypeFactory().constructCollectionType(List.class, Mybox.class);
            myboxList = mapper.readValue(jsonNodeOrders.toString(), jsonType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return myboxList;
    }

    @Override
    public String toString() {
        return "Mybox{" +
                "myboxId=" + myboxId +
                ", user=" + user +
                ", czorder=" + czorder +
                ", dlorder=" + dlorder +
                ", kjorder=" + kjorder +
                ", appeal=" + appeal +
                ", gameAccount=" + gameAccount +
                '}';
    }

    public static enum OrderType {
        /**
         * Each constant's text is the name of the matching order field in Mybox and is what
         * toString returns.
         */
        CZ("czorder"), KJ("kjorder"), DL("dlorder");

        private String type;

        private OrderType(String type) {

            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
