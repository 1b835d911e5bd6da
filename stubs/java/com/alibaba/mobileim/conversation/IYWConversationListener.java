// Stand-in for the chat SDK's IYWConversationListener (com.alibaba.mobileim.conversation).
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
    void onItemUpdated();
}
