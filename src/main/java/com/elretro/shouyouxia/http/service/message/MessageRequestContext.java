package com.elretro.shouyouxia.http.service.message;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body shared by the message endpoints. Each call sets only the fields it needs; the rest stay
 * null or 0.
 */
public class MessageRequestContext extends RequestContext {
    private String userId;
    private int page;
    private int size;
    private int messageId;

    public MessageRequestContext() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
