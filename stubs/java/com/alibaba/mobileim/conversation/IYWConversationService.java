// Stand-in for the chat SDK's IYWConversationService (com.alibaba.mobileim.conversation.IYWConversationService): one user's conversations, in memory.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.List;

public class IYWConversationService {

    private final List<YWConversation> mConversations = new ArrayList<>();
    private final List<IYWConversationUnreadChangeListener> mListeners = new ArrayList<>();
    private final YWConversationCreater mCreater = new YWConversationCreater(this);

    public IYWConversationService() {
    }

    /**
     * The stored list itself, so it shows conversations made later too.
     */
    public List<YWConversation> getConversationList() {
        return mConversations;
    }

    public YWConversationCreater getConversationCreater() {
        return mCreater;
    }

    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        mListeners.remove(listener);
    }

    public int getAllUnreadCount() {
        int count = 0;
        for (YWConversation conversation : mConversations) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    YWConversation conversation(String contactId) {
        for (YWConversation conversation : mConversations) {
            if (conversation.getLatestEServiceContactId().equals(contactId)) {
                return conversation;
            }
        }
        YWConversation conversation = new YWConversation(this, contactId);
        mConversations.add(conversation);
        changed();
        return conversation;
    }

    /**
     * Tells the listeners after every change to what is stored.
     */
    void changed() {
        for (IYWConversationUnreadChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onUnreadChange();
        }
    }
}
