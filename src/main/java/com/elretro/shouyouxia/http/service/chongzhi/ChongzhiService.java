/*
 * Builds a ChongzhiRequestContext for each operation, appends the matching ChongzhiRequestURL
 * suffix to the base address, and POSTs it through ServiceLib with the class TAG. One shared
 * instance serves all callers. getInstance swaps in the caller's listener, so each request is
 * handed whichever listener is current at send time. cancelAllRequest passes that same TAG to the
 * application object.
 */
package com.elretro.shouyouxia.http.service.chongzhi;

import android.util.Log;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Pay;

import java.util.Map;

public class ChongzhiService {

    private static final String TAG = "shouyouxia.ChongzhiService";

    private String apiInterface = "chongzhi/";
    private ServiceListener serviceListener;

    private static ChongzhiService chongzhiService = null;
    public static ChongzhiService getInstance(ServiceListener serviceListener) {
        if (chongzhiService == null) {
            chongzhiService = new ChongzhiService(serviceListener);
        } else {
            chongzhiService.serviceListener = serviceListener;
        }

        return chongzhiService;
    }

    public ChongzhiService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        // The base address is prefixed once, so apiInterface ends in chongzhi/ and each method
        // only appends a suffix.
        this.apiInterface = "https://www.host.example:8443/api/" + this.apiInterface;
    }

    public void fetch_chongzhis(int request_type, String userId, int gameId) {
        ChongzhiRequestContext context = new ChongzhiRequestContext(userId, gameId);

        // For example, the fetch URL ends in chongzhi/request.
        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHIREQUEST.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void submitChongzhiOrder(int request_type, Map<String, Integer> chongzhiContents, int gameId, GameAccount gameAccount,String userId, String rest) {
        ChongzhiRequestContext context = new ChongzhiRequestContext(chongzhiContents, gameId, gameAccount, userId);
        context.setRest(rest);
        // Logs the whole context, including the game account and contents map, at info level
        // before sending.
        Log.i(this.getClass().getSimpleName(), "submitChongzhiOrder: " + context.toString());

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHISUBMIT.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void payChongzhiOrder(int request_type, String order_id, String userId, Pay pay) {
        ChongzhiRequestContext context = new ChongzhiRequestContext(userId, order_id, pay);

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHIPAY.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void listChongzhiOrder(int request_type, String type, String userId, int page) {
        // Argument order flips here: the method takes type then userId, while the constructor
        // takes userId then type; size is always 15.
        ChongzhiRequestContext context = new ChongzhiRequestContext(userId, type, page, 15);
        // Logged through the app's own Log helper rather than android.util.Log, unlike
        // submitChongzhiOrder.
        com.elretro.shouyouxia.lib.Log.info(ChongzhiService.class, context.toString());

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHILIST.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void revokeChongzhiOrder(int request_type, String user_id, String chongzhi_order_id) {
        // Reuses the single-id constructor and adds the user id with a setter, so the context
        // carries both ids.
        ChongzhiRequestContext context = new ChongzhiRequestContext(chongzhi_order_id);
        context.setUserId(user_id);

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHIREVOKE.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    /**
     * No user id is set, so userId stays null in this request's context.
     */
    public void commentChongzhiOrder(int request_type,String chongzhi_order_id, String evaluation, String comments) {
        ChongzhiRequestContext context = new ChongzhiRequestContext(chongzhi_order_id, evaluation, comments);

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHICOMMENT.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void appealChongzhiOrder(int request_type,String chongzhi_order_id, String description) {
        // Uses the same single-id constructor as revoke, but adds a description instead of a user
        // id.
        ChongzhiRequestContext context = new ChongzhiRequestContext(chongzhi_order_id);
        context.setDescription(description);

        String url = this.apiInterface + ChongzhiRequestURL.CHONGZHIAPPEAL.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    public void cancelAllRequest(){
        // Passes the TAG that every method here sends with.
        ShouYouXiaApplication.getInstance().cancelPendingRequests(ChongzhiService.TAG);
    }
}
