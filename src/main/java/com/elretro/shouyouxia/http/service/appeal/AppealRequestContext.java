package com.elretro.shouyouxia.http.service.appeal;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body of an appeal: the user, the order (a number here) and the appeal text.
 */
public class AppealRequestContext extends RequestContext {
    private String userId;
    private int orderId;
    private String content;

    public AppealRequestContext(String userId, int orderId, String content) {
        this.userId = userId;
        this.orderId = orderId;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getContent() {
        return content;
    }
}
