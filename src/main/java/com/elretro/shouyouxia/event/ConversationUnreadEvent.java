/*
 * Carries a single boolean, fixed in the constructor and exposed only through isUnreadMessage().
 */
package com.elretro.shouyouxia.event;

/**
 * EventBus event, 包含是否有未读会话的结果
 *
 */
public class ConversationUnreadEvent {
    private boolean isUnreadMessage;

    public ConversationUnreadEvent(boolean isUnreadMessage) {
        this.isUnreadMessage = isUnreadMessage;
    }

    public boolean isUnreadMessage() {
        return isUnreadMessage;
    }
}
