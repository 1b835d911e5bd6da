/*
 * Asks the message endpoint whether a user has unread messages by posting a context that holds
 * only the user id to "message/check" under the service base address.
 */
package com.elretro.shouyouxia.http.service.message;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class MessageCenterService {

    private ServiceListener serviceListener;
    private String apiInterface = "message/";
    private static MessageCenterService messageCenterService;
    public static final String TAG = "shouyouxia.MessageCenterService";

    public MessageCenterService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        this.apiInterface = "https://www.service.example:8443/ServiceWebApp/" + this.apiInterface;
    }

    public static MessageCenterService getInstance(ServiceListener serviceListener) {
        // A later getInstance call keeps the object but swaps its listener, so newer calls answer
        // to the newest listener while queued requests keep the one captured when sent.
        if (messageCenterService == null) {
            messageCenterService = new MessageCenterService(serviceListener);
        } else {
            messageCenterService.serviceListener = serviceListener;
        }
        return messageCenterService;
    }

    public void checkIsAnyUnreadMessage(final int requestCode, String userId) {
        MessageRequestContext context = new MessageRequestContext();
        context.setUserId(userId);
        String requestURL = apiInterface + "check";
        ServiceLib.do_send_post_message(requestCode, context, requestURL, serviceListener, TAG);
    }
}
