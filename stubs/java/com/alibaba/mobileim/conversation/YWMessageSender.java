// Stand-in for the chat SDK's message sender of a conversation (com.alibaba.mobileim.conversation).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {

    private final YWConversation mConversation;

    YWMessageSender(YWConversation conversation) {
        mConversation = conversation;
    }

    /**
     * Stores the message in the conversation and reports success.
     */
    public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
        mConversation.mMessages.add(message);
        mConversation.mService.changed();
        callback.onSuccess(message);
    }
}
