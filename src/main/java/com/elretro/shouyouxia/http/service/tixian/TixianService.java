/*
 * Builds the URL and body for four tixian endpoints and passes each one to ServiceLib under this
 * class's TAG, so replies reach whichever ServiceListener the shared instance holds when the call
 * is made. Each URL is the prefix built in the constructor followed by one of the static path
 * constants. checkTixianWay goes through do_send_get_message and has no body. The other three
 * build a TixianRequestContext and go through do_send_post_message.
 */
package com.elretro.shouyouxia.http.service.tixian;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class TixianService {

    private static final String TAG = "shouyouxia.TixianService";

    private ServiceListener serviceListener;

    private static final String TixianType = "type";

    private static final String SubmitTixianOrder = "save";

    private static final String TixianList = "list/user";

    private static final String TixianProgress = "progress";

    private static TixianService tixianService;

    /**
     * Holds only the relative path until the constructor prepends the server base. The field
     * initializer runs again for each new object, so the base is added exactly once per instance.
     */
    private String apiInterface = "tixian/";

    public TixianService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        apiInterface = "https://www.app-server.example:8443/WebApp/" + apiInterface;
    }

    /**
     * Creates the shared instance on the first call only. Each later call overwrites its listener,
     * so the listener given by an earlier caller stops receiving callbacks as soon as another
     * caller asks for the instance.
     */
    public static TixianService getInstance(ServiceListener serviceListener) {
        if (tixianService == null) {
            tixianService = new TixianService(serviceListener);
        } else {
            tixianService.serviceListener = serviceListener;
        }
        return tixianService;
    }

    /**
     * The amount is passed on as a float, and source goes through unchanged to ServiceLib.
     */
    public void submitTixianOrder(int source, String initiator, float amount, String mobile,
                                  String certificateNo, String walletPassword, String name) {
        TixianRequestContext requestContext = new TixianRequestContext(initiator, amount, mobile,
                certificateNo, walletPassword, name);
        String requestURL = apiInterface + SubmitTixianOrder;
        ServiceLib.do_send_post_message(source, requestContext, requestURL,
                serviceListener, TAG);
    }

    public void checkTixianWay(int source) {
        String requestURL = apiInterface + TixianType;
        ServiceLib.do_send_get_message(source, requestURL,
                serviceListener, TAG);
    }

    /**
     * The context gets only id and password, through the two-argument TixianRequestContext
     * constructor.
     */
    public void tixianList(int source, String id, String password) {
        TixianRequestContext tixianRequestContext = new TixianRequestContext(
                id, password);
        String requestURL = apiInterface + TixianList;
        ServiceLib.do_send_post_message(source, tixianRequestContext, requestURL,
                serviceListener, TAG);
    }

    /**
     * Same as tixianList, plus tixianId, which selects the single entry whose progress is asked
     * for.
     */
    public void tixianProgress(int source, String id, String password,
                               String tixianId) {
        TixianRequestContext tixianRequestContext = new TixianRequestContext(
                id, password, tixianId);
        String requestURL = apiInterface + TixianProgress;
        ServiceLib.do_send_post_message(source, tixianRequestContext, requestURL,
                serviceListener, TAG);
    }
}
