/*
 * Holds the request values for the kaiju endpoints in one flat object, picked by constructor
 * overload, with seven setters for the values no constructor takes. A field left unset keeps its
 * Java default: null for objects, 0 for gameId, page and size, and 0f for price, so the object
 * cannot tell an unset number from zero.
 */
package com.elretro.shouyouxia.http.service.kaiju;

import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Pay;

/**
 * Body shared by every kaiju endpoint. Each constructor fills only the fields its endpoint needs
 * and the setters add the rest. Note the String overloads: the first argument is the user id in
 * the two-argument form but the order id in the one- and three-argument forms.
 */
public class KaijuRequestContext extends RequestContext {
    private String userId;
    private int gameId;
    private String orderId;
    private String description;
    private String images;
    private GameAccount gameAccount;
    private float price;
    private String bindings;
    private String transactionCode;
    private String password;
    private Pay pay;
    private KaijuFilter kaijuFilter;
    /**
     * Named superKaijuFilter but typed KaijuFilterUpdated, which in turn wraps the
     * SuperKaijuFilter; it is set only through setSuperKaijuFilter.
     */
    private KaijuFilterUpdated superKaijuFilter;
    private String type;
    /**
     * Used only by the four-argument constructor; the plain list carries its page inside
     * kaijuFilter and KaijuFilterUpdated carries its own page and size, so these stay 0 there.
     */
    private int page;
    private int size;
    private String score;
    private String comment;

    /**
     * Leaves every field at its default; only userId, description, bindings, transactionCode,
     * password, pay and superKaijuFilter can then be filled.
     */
    public KaijuRequestContext() {
    }

    // publish
    public KaijuRequestContext(String userId, int gameId, String description, String images,
                               GameAccount gameAccount, float price) {
        // Fills the listing values; orderId stays null.
        this.userId = userId;
        this.gameId = gameId;
        this.description = description;
        this.images = images;
        this.gameAccount = gameAccount;
        this.price = price;
    }

    // plain list
    public KaijuRequestContext(String userId, KaijuFilter kaijuFilter) {
        this.userId = userId;
        this.kaijuFilter = kaijuFilter;
    }

    // buy, pay, revoke, delete, top
    public KaijuRequestContext(String userId, String orderId) {
        // Argument order is user id, then order id; the one-argument form sets only an order id
        // and leaves userId null.
        this.userId = userId;
        this.orderId = orderId;
    }

    // paged lists of my orders; type is the list tab
    public KaijuRequestContext(String userId, String type, int page, int size) {
        // page and size go straight into the fields with no check on their ranges.
        this.userId = userId;
        this.type = type;
        this.page = page;
        this.size = size;
    }

    // comment, without user id
    public KaijuRequestContext(String orderId, String score, String comment) {
        // score is taken as a String, not a number, and userId stays null unless setUserId is
        // called.
        this.orderId = orderId;
        this.score = score;
        this.comment = comment;
    }

    // appeal, get by id
    public KaijuRequestContext(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    public float getPrice() {
        return price;
    }

    public String getBindings() {
        return bindings;
    }

    public void setBindings(String bindings) {
        this.bindings = bindings;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public KaijuFilter getKaijuFilter() {
        return kaijuFilter;
    }

    public KaijuFilterUpdated getSuperKaijuFilter() {
        return superKaijuFilter;
    }

    public void setSuperKaijuFilter(KaijuFilterUpdated superKaijuFilter) {
        this.superKaijuFilter = superKaijuFilter;
    }

    public String getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public String getScore() {
        return score;
    }

    public String getComment() {
        return comment;
    }
}
