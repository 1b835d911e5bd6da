package com.elretro.shouyouxia.http.service.mybox;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body shared by the mybox endpoints. Each constructor fills only the fields of its endpoint;
 * the three differ only in parameter types, so keep their orders.
 */
public class MyboxRequestContext extends RequestContext {
    private String userId;
    private String type;
    private int page;
    private int size;
    private int orderId;
    private int myboxId;
    private String evaluation;
    private String comments;

    // list by type
    public MyboxRequestContext(String userId, String type, int page, int size) {
        this.userId = userId;
        this.type = type;
        this.page = page;
        this.size = size;
    }

    // revoke
    public MyboxRequestContext(int orderId, String userId) {
        this.orderId = orderId;
        this.userId = userId;
    }

    // comment
    public MyboxRequestContext(String userId, int myboxId, String evaluation, String comments) {
        this.userId = userId;
        this.myboxId = myboxId;
        this.evaluation = evaluation;
        this.comments = comments;
    }

    public String getUserId() {
        return userId;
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

    public int getOrderId() {
        return orderId;
    }

    public int getMyboxId() {
        return myboxId;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public String getComments() {
        return comments;
    }
}
