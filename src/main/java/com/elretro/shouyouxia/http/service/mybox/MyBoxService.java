/*
 * Sends order-box requests (listing by status, revoking an order, commenting on an order) as POSTs
 * of MyboxRequestContext to paths under "mybox/" at the service base address. Two enums supply the
 * strings: a MyboxRequest value becomes the list filter in the body, and a MyboxRequestURL's
 * toString is appended to the base path by string concatenation. getInstance shares one instance
 * and swaps its listener on each call, while ServiceLib captures the listener when each request is
 * queued.
 */
package com.elretro.shouyouxia.http.service.mybox;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class MyBoxService {

    private ServiceListener serviceListener;
    private String apiInterface = "mybox/";
    private static MyBoxService myBoxService;
    private static final String TAG = "shouyouxia.MyBoxService";

    /**
     * Constant names and their toString values match, so all, unpay, unfinished and finished are
     * sent exactly as spelled.
     */
    public enum MyboxRequest {
        all("all"),
        unpay("unpay"),
        unfinished("unfinished"),
        finished("finished");

        private String request;

        private MyboxRequest(String request) {
            this.request = request;
        }

        public String toString() {
            return request;
        }
    }

    /**
     * Package-private; toString yields the path suffix, so appending MYBOXLIST produces a path
     * ending in "mybox/list/type".
     */
    enum MyboxRequestURL {
        MYBOXLIST("list/type"),
        ORDERREVOKE("revoke"),
        ORDERCOMMENT("comment");

        private String url;

        private MyboxRequestURL(String url) {
            this.url = url;
        }

        public String toString() {
            return url;
        }
    }

    public MyBoxService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        this.apiInterface = "https://www.service.example:8443/ServiceWebApp/" + this.apiInterface;
    }

    public static MyBoxService getInstance(ServiceListener serviceListener) {
        if (myBoxService == null) {
            myBoxService = new MyBoxService(serviceListener);
        } else {
            myBoxService.serviceListener = serviceListener;
        }
        return myBoxService;
    }

    /**
     * request must be non-null, since its toString is called before anything is sent.
     */
    public void listMyBox(final int requestCode, String userId, MyboxRequest request, int page, int size) {
        MyboxRequestContext requestContext = new MyboxRequestContext(userId, request.toString(), page, size);
        String requestURL = apiInterface + MyboxRequestURL.MYBOXLIST;
        ServiceLib.do_send_post_message(requestCode, requestContext, requestURL, serviceListener, TAG);
    }

    /**
     * The revoke body carries only the order id and the user id.
     */
    public void myBoxOrderRevoke(final int requestCode, String userId, int orderId) {
        MyboxRequestContext requestContext = new MyboxRequestContext(orderId, userId);
        String requestURL = apiInterface + MyboxRequestURL.ORDERREVOKE;
        ServiceLib.do_send_post_message(requestCode, requestContext, requestURL, serviceListener, TAG);
    }

    public void myBoxOrderDone(final int requestCode, String userId, int myboxId, String evaluation, String comments) {
        // The comment body carries the userId, myboxId, evaluation and comments.
        MyboxRequestContext requestContext = new MyboxRequestContext(userId, myboxId, evaluation, comments);
        String requestURL = apiInterface + MyboxRequestURL.ORDERCOMMENT;
        ServiceLib.do_send_post_message(requestCode, requestContext, requestURL, serviceListener, TAG);
    }
}
