// Stand-in for the chat SDK's YWConversationCreater (com.alibaba.mobileim.conversation.YWConversationCreater).
package com.alibaba.mobileim.conversation;

public class YWConversationCreater {

    private final IYWConversationService mService;

    YWConversationCreater(IYWConversationService service) {
        mService = service;
    }

    /**
     * The stored conversation with the contact, made and stored first if there is none.
     */
    public YWConversation createConversationIfNotExist(EServiceContact contact) {
        return mService.conversation(contact.getUserId());
    }
}
