// Stand-in for the chat SDK's YWConversation (com.alibaba.mobileim.conversation.YWConversation): a conversation with one customer-service contact.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {

    final IYWConversationService mService;
    private final String mContactId;
    final List<YWMessage> mMessages = new ArrayList<>();

    YWConversation(IYWConversationService service, String contactId) {
        mService = service;
        mContactId = contactId;
    }

    public YWMessageSender getMessageSender() {
        return new YWMessageSender(this);
    }

    public List<YWMessage> getMessageList() {
        return mMessages;
    }

    public String getLatestEServiceContactId() {
        return mContactId;
    }

    public String getLatestContent() {
        return mMessages.isEmpty() ? "" : mMessages.get(mMessages.size() - 1).getContent();
    }

    /**
     * Every stored message is the user's own, so none is unread.
     */
    public int getUnreadCount() {
        return 0;
    }

    public YWConversationType getConversationType() {
        return YWConversationType.SHOP;
    }
}
