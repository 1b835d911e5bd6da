/*
 * Requests pages of wallet detail entries by POST, through one lazily created shared instance.
 */
package com.elretro.shouyouxia.http.service.WalletDetail;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class WalletDetailService {
    private ServiceListener serviceListener;
    private String apiInterface = "userinfo/wallet/detail";

    private static WalletDetailService ourInstance;

    public static WalletDetailService getInstance(ServiceListener serviceListener) {
        // The constructor is private, so this is the only way to obtain the service. Later calls
        // swap in the new listener.
        if (ourInstance == null)
            ourInstance = new WalletDetailService(serviceListener);
        else
            ourInstance.serviceListener = serviceListener;

        return ourInstance;
    }

    private WalletDetailService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        this.apiInterface = "https://www.host.example:8443/api/" + this.apiInterface;
    }

    public void ListDetail(int request_code, String userId, int page) {
        // Page size is fixed at 15 per page.
        WalletDetailRequestContext context = new WalletDetailRequestContext(userId, page, 15);

        // The listener's simple class name serves as the request tag, so a null listener throws
        // NullPointerException here.
        ServiceLib.do_send_post_message(request_code, context, apiInterface, serviceListener, serviceListener.getClass().getSimpleName());
    }
}
