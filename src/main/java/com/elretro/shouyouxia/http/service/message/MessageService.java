/*
 * Wraps the message endpoints (list, read, delete, latest) as POSTs of a MessageRequestContext
 * built from each call's arguments, appending an action name to the message path under the service
 * base address. One shared instance comes from getInstance, whose listener is replaced on each
 * call and captured by ServiceLib when a request is sent. Requests are queued under TAG, so
 * cancel_all_request drops pending ones from this class but not those tagged by
 * MessageCenterService.
 */
package com.elretro.shouyouxia.http.service.message;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class MessageService {

    private ServiceListener serviceListener;
    private String apiInterface = "message/";
    private static MessageService messageService;
    public static final String TAG = "shouyouxia.MessageService";

    /**
     * Private, so instances only come from getInstance.
     */
    private MessageService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        this.apiInterface = "https://www.service.example:8443/ServiceWebApp/" + this.apiInterface;
    }

    public static MessageService getInstance(ServiceListener serviceListener) {
        if (messageService == null) {
            messageService = new MessageService(serviceListener);
        } else {
            messageService.serviceListener = serviceListener;
        }
        return messageService;
    }

    public void getMessageList(final int requestCode, String userId, int page, int size) {
        MessageRequestContext context = new MessageRequestContext();
        context.setUserId(userId);
        context.setPage(page);
        context.setSize(size);
        String requestURL = apiInterface + "list";
        ServiceLib.do_send_post_message(requestCode, context, requestURL, serviceListener, TAG);
    }

    /**
     * readMessage and deleteMessage build identical bodies of message id and user id and differ
     * only in the path.
     */
    public void readMessage(final int requestCode, int  id, String userId) {
        MessageRequestContext context = new MessageRequestContext();
        context.setMessageId(id);
        context.setUserId(userId);
        String requestURL = apiInterface + "readmessage";
        ServiceLib.do_send_post_message(requestCode, context, requestURL, serviceListener, TAG);
    }

    public void deleteMessage(final int requestCode, int id, String userId) {
        MessageRequestContext context = new MessageRequestContext();
        context.setMessageId(id);
        context.setUserId(userId);
        String requestURL = apiInterface + "delete";
        ServiceLib.do_send_post_message(requestCode, context, requestURL, serviceListener, TAG);
    }

    public void lastMessage(final int requestCode, String userId) {
        MessageRequestContext context = new MessageRequestContext();
        context.setUserId(userId);
        String requestURL = apiInterface + "latest";
        ServiceLib.do_send_post_message(requestCode, context, requestURL, serviceListener, TAG);
    }

    /**
     * Only requests still pending under this class's TAG are cancelled.
     */
    public void cancel_all_request() {
        ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
    }
}
