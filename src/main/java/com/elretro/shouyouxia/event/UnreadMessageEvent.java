/*
 * Carries a public, mutable unread flag; the no-argument constructor leaves it false until
 * assigned.
 */
package com.elretro.shouyouxia.event;

public class UnreadMessageEvent {

    public UnreadMessageEvent() {

    }

    public UnreadMessageEvent(boolean isAnyUnreadMessage) {
        this.isAnyUnreadMessage = isAnyUnreadMessage;
    }

    public boolean isAnyUnreadMessage;
}
