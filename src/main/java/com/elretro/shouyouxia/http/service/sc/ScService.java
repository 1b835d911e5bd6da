/*
 * Exposes the "scaccount/" endpoints: each method fills an SCRequestContext from its arguments,
 * appends an SCRequestURL suffix to the base path and hands both to ServiceLib as a POST tagged
 * with TAG. Contexts are keyed by user and game id (check, submit), by user and account id (pay,
 * pushRole, comment, appeal) or by user, type and paging (list). getInstance keeps one shared
 * instance whose listener is replaced on each call, while queued requests keep the listener
 * captured when sent.
 */
package com.elretro.shouyouxia.http.service.sc;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.Pay;

import java.util.Map;

public class ScService {
    private ServiceListener serviceListener;
    private String apiInterface = "scaccount/";
    private static final String TAG = "shouyouxia.SCService";
    private static ScService scService;

    /**
     * The constructor is public, so callers may also build separate instances that getInstance
     * does not track.
     */
    public ScService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        this.apiInterface = "https://www.service.example:8443/ServiceWebApp/" + apiInterface;
    }

    public static ScService getInstance(ServiceListener serviceListener) {
        if (scService == null) {
            scService = new ScService(serviceListener);
        } else {
            scService.serviceListener = serviceListener;
        }
        return scService;
    }

    /**
     * Only the user and game ids are sent, and the reply data reaches the listener as JSON text.
     */
    public void check(final int requestCode, int gameId, String userId) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, gameId);
        String requestURL = apiInterface + SCRequestURL.CHECK;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    /**
     * contents is set on the context before sending, so it travels in the body with the user and
     * game ids.
     */
    public void submit(final int requestCode, int gameId, String userId, Map<String, Integer> contents) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, gameId);
        scRequestContext.setChongzhiContents(contents);
        String requestURL = apiInterface + SCRequestURL.SUBMIT;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Unlike check and submit, pay keys the context by the account id string rather than a game
     * id.
     */
    public void pay(final int requestCode, String scAccountId, String userId, Pay pay) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, scAccountId);
        scRequestContext.setPay(pay);
        String requestURL = apiInterface + SCRequestURL.PAY;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    /**
     * type, page and size go straight into the context together with the user id.
     */
    public void list(final int requestCode, String userId, int page, int size, String type) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, type, page, size);
        String requestURL = apiInterface + SCRequestURL.LIST;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    public void pushRole(final int requestCode, String userId, String scAccountId, String roleName, int serverId, String serverName) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, scAccountId);
        scRequestContext.setRoleName(roleName);
        scRequestContext.setServer(serverId);
        scRequestContext.setServerName(serverName);
        String requestURL = apiInterface + SCRequestURL.ROLE;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    public void comment(final int requestCode, String userId, String scAccountId, String evaluation, String comments) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, scAccountId);
        scRequestContext.setEvaluation(evaluation);
        scRequestContext.setComments(comments);
        String requestURL = apiInterface + SCRequestURL.COMMENTS;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    public void appeal(final int requestCode, String userId, String scAccountId, String description) {
        SCRequestContext scRequestContext = new SCRequestContext(userId, scAccountId);
        scRequestContext.setDescription(description);
        String requestURL = apiInterface + SCRequestURL.APPEAL;

        ServiceLib.do_send_post_message(requestCode, scRequestContext, requestURL, serviceListener, TAG);
    }

    /**
     * Every method here queues under TAG, so this cancels any request of this class still pending.
     */
    public void cancelAllRequest() {
        ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
    }
}
