package com.elretro.shouyouxia.model;

import com.alibaba.mobileim.contact.IYWContact;

public class CustomerServiceContact implements IYWContact {
    private String mUserNick;
    private String mUserId;
    private String mAppKey;
    private int mLocalResId;

    /**
     * Argument order: nick, local resource id, user id, app key.
     */
    public CustomerServiceContact(String mUserNick, int mLocalResId, String mUserId, String mAppKey) {
        this.mUserNick = mUserNick;
        this.mLocalResId = mLocalResId;
        this.mUserId = mUserId;
        this.mAppKey = mAppKey;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getAppKey() {
        return mAppKey;
    }

    @Override
    public String getAvatarPath() {
        return mLocalResId + "";
    }

    @Override
    public String getShowName() {
        return mUserNick;
    }

}
