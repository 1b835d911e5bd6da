/*
 * Request body for the scaccount calls. The caller picks one of three constructors to say who is
 * asking and what the call targets: a game id, an account id, or a list type with paging. It then
 * uses the setters to add the payload that call needs, such as top-up contents, payment, role and
 * server details, evaluation or appeal text. Any field that neither a constructor nor a setter
 * touched keeps its default, null for objects and 0 for the int fields.
 */
package com.elretro.shouyouxia.http.service.sc;

import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.model.Pay;

import java.util.Map;

/**
 * Body shared by the scaccount endpoints. Each constructor fills only the fields its endpoint
 * needs; the setters add the rest.
 */
public class SCRequestContext extends RequestContext {
    private String userId;
    private int gameId;
    private String scAccountId;
    private String type;
    private int page;
    private int size;
    /**
     * Null until setChongzhiContents is called, because none of the constructors set it.
     */
    private Map<String, Integer> chongzhiContents;
    private Pay pay;
    private String roleName;
    /**
     * The numeric server is set apart from serverName and stays 0 when the caller never sets it.
     */
    private int server;
    private String serverName;
    private String evaluation;
    private String comments;
    private String description;

    // check, submit
    public SCRequestContext(String userId, int gameId) {
        this.userId = userId;
        this.gameId = gameId;
    }

    // pay, push role, comment, appeal
    public SCRequestContext(String userId, String scAccountId) {
        this.userId = userId;
        this.scAccountId = scAccountId;
    }

    // paged list
    public SCRequestContext(String userId, String type, int page, int size) {
        this.userId = userId;
        this.type = type;
        this.page = page;
        this.size = size;
    }

    public String getUserId() {
        return userId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getScAccountId() {
        return scAccountId;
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

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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
}
