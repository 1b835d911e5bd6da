package com.elretro.shouyouxia.http.service.advertisement;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body of the advertisement request: only the user id.
 */
public class AdvertisementRequestContext extends RequestContext {
    private String userId;

    public AdvertisementRequestContext(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
