/*
 * Holds the fields of every request ChongzhiService sends. Several constructors each fill only the
 * fields a given call needs. The other fields keep Java defaults, null for objects and 0 for ints,
 * and can be filled later through setters, as ChongzhiService does for rest, userId and
 * description. toString prints every field, and ChongzhiService logs it for two of its requests.
 */
package com.elretro.shouyouxia.http.service.chongzhi;

import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Pay;

import java.util.Map;

public class ChongzhiRequestContext extends RequestContext{
    private String userId;
    private int gameId;
    private int chongzhiId;
    private String chongzhiOrderId;
    /**
     * Set only through setRest; no constructor fills it.
     */
    private String rest;
    private GameAccount gameAccount;
    /**
     * Supplied by the caller at submit time and stored by reference, not copied, by the
     * constructor.
     */
    private Map<String,Integer> chongzhiContents;
    private Pay pay;
    private String type;
    /**
     * page and size are set together only by the listing constructor.
     */
    private int page;
    private int size;
    private String evaluation;
    private String comments;
    private String description;


    // fetch chongzhi info
    public ChongzhiRequestContext(String userId, int gameId) {
        // Used by fetch_chongzhis; every other field stays at its default.
        this.userId = userId;
        this.gameId = gameId;
    }

    // submit order to server
    public ChongzhiRequestContext( Map<String, Integer> chongzhiContents, int gameId, GameAccount gameAccount, String userId) {
        // Used by submitChongzhiOrder, which sets rest afterwards because this constructor has no
        // parameter for it.
        this.chongzhiContents = chongzhiContents;
        this.userId = userId;
        this.gameId = gameId;
        this.gameAccount = gameAccount;
    }

    /**
     * Carries only the order id; revokeChongzhiOrder then adds userId and appealChongzhiOrder adds
     * description.
     */
    public ChongzhiRequestContext(String chongzhiOrderId) {
        this.chongzhiOrderId = chongzhiOrderId;
    }


    /**
     * payChongzhiOrder takes the order id before the user id but passes them here user id first;
     * both are Strings, so a swap would still compile.
     */
    public ChongzhiRequestContext(String userId, String chongzhiOrderId, Pay pay) {
        this.userId = userId;
        this.chongzhiOrderId = chongzhiOrderId;
        this.pay = pay;
    }

    /**
     * Told apart from the three-argument constructors by its two int parameters.
     */
    public ChongzhiRequestContext(String userId, String type, int page, int size) {
        this.userId = userId;
        this.type = type;
        this.page = page;
        this.size = size;
    }

    /**
     * Differs from the (String, String, Pay) constructor only by the third type, so passing a bare
     * null as the third argument would be ambiguous and fail to compile.
     */
    public ChongzhiRequestContext(String chongzhiOrderId, String evaluation, String comments) {
        this.chongzhiOrderId = chongzhiOrderId;
        this.evaluation = evaluation;
        this.comments = comments;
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

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getChongzhiId() {
        return chongzhiId;
    }

    public void setChongzhiId(int chongzhiId) {
        this.chongzhiId = chongzhiId;
    }

    public String getChongzhiOrderId() {
        return chongzhiOrderId;
    }

    public void setChongzhiOrderId(String chongzhiOrderId) {
        this.chongzhiOrderId = chongzhiOrderId;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(GameAccount gameAccount) {
        this.gameAccount = gameAccount;
    }

    public Map<String, Integer> getChongzhiContents() {
        return chongzhiContents;
    }

    public void setChongzhiContents(Map<String, Integer> chongzhiContents) {
        this.chongzhiContents = chongzhiContents;
    }

    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints all fields, with unset ones as null or 0, so a log line shows which constructor built
     * the object.
     */
    @Override
    public String toString() {
        return "ChongzhiRequestContext{" +
                "userId='" + userId + '\'' +
                ", gameId=" + gameId +
                ", chongzhiId=" + chongzhiId +
                ", chongzhiOrderId='" + chongzhiOrderId + '\'' +
                ", rest='" + rest + '\'' +
                ", gameAccount=" + gameAccount +
                ", chongzhiContents=" + chongzhiContents +
                ", pay=" + pay +
                ", type='" + type + '\'' +
                ", page=" + page +
                ", size=" + size +
                ", evaluation='" + evaluation + '\'' +
                ", comments='" + comments + '\'' +
                ", description='" + description + '\'' +
                '}';
    }


}
