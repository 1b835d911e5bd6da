// Stand-in for the chat SDK's EServiceContact (com.alibaba.mobileim.conversation.EServiceContact): a customer-service account.
package com.alibaba.mobileim.conversation;

public class EServiceContact {

    private final String mUserId;
    private final int mGroupId;

    public EServiceContact(String userId, int groupId) {
        mUserId = userId;
        mGroupId = groupId;
    }

    public String getUserId() {
        return mUserId;
    }
}
