package com.elretro.shouyouxia.event;

/**
 * EventBus event order, 触发请求是否有未读会话的请求
 */
public class RequestUnreadEvent {

    /**
     * Carries no data; posting the event is the whole request.
     */
    public RequestUnreadEvent() {}
}
