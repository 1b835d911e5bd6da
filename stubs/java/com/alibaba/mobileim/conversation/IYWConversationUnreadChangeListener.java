// Stand-in for the chat SDK's IYWConversationUnreadChangeListener (com.alibaba.mobileim.conversation).
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}
