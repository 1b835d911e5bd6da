package com.elretro.shouyouxia.http.service.WalletDetail;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body of the wallet detail list: the user and the page wanted.
 */
public class WalletDetailRequestContext extends RequestContext {
    private String userId;
    private int page;
    private int size;

    public WalletDetailRequestContext(String userId, int page, int size) {
        this.userId = userId;
        this.page = page;
        this.size = size;
    }

    public String getUserId() {
        return userId;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
