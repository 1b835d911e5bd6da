// Stand-in for the chat SDK's YWMessageChannel (com.alibaba.mobileim.conversation.YWMessageChannel).
package com.alibaba.mobileim.conversation;

public final class YWMessageChannel {

    private YWMessageChannel() {
    }

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(0, text);
    }
}
