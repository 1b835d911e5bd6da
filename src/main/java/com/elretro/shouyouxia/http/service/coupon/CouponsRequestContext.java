package com.elretro.shouyouxia.http.service.coupon;

import com.elretro.shouyouxia.http.service.RequestContext;

/**
 * Body of the coupon list: the user, the order type and total the coupons are wanted for, and the
 * order id (null before the order exists).
 */
public class CouponsRequestContext extends RequestContext {
    private String userId;
    private String forType;
    private float price;
    private String forId;

    public CouponsRequestContext(String userId, String forType, float price, String forId) {
        this.userId = userId;
        this.forType = forType;
        this.price = price;
        this.forId = forId;
    }

    public String getUserId() {
        return userId;
    }

    public String getForType() {
        return forType;
    }

    public float getPrice() {
        return price;
    }

    public String getForId() {
        return forId;
    }
}
