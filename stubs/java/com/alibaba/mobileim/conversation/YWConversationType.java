// Stand-in for the chat SDK's YWConversationType (com.alibaba.mobileim.conversation.YWConversationType).
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    SHOP
}
