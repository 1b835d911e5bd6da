// Stand-in for the chat SDK's YWIMCore (com.alibaba.mobileim.YWIMCore): one user's conversations and contacts.
package com.alibaba.mobileim;

import android.view.View;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMCore {

    final String mUserId;
    private final IYWConversationService mConversationService = new IYWConversationService();
    private final IYWContactService mContactService = new IYWContactService();
    /** Shown by the next chat screen opened for this user, set by YWIMKit.showCustomView. */
    View mCustomView;

    YWIMCore(String userId) {
        mUserId = userId;
    }

    public IYWConversationService getConversationService() {
        return mConversationService;
    }

    public IYWContactService getContactService() {
        return mContactService;
    }
}
