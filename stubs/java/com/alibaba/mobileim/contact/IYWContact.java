// Stand-in for the chat SDK's IYWContact (com.alibaba.mobileim.contact.IYWContact).
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getAvatarPath();

    String getShowName();
}
