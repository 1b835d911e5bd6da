/*
 * Fetches advertisements for a user by POST, using one shared instance whose listener each
 * getInstance call replaces. Every request carries the same TAG, and cancel_all_request passes
 * that TAG to the application's cancelPendingRequests.
 */
package com.elretro.shouyouxia.http.service.advertisement;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class AdvertisementService {
    private static final String TAG = "shouyouxia.AdvertisementService";

    private ServiceListener serviceListener;
    private String apiInterface = "adv/";

    private static AdvertisementService advertisementService = null;
    public static AdvertisementService getInstance(ServiceListener serviceListener) {
        // The first call builds the shared instance; later calls keep it and replace only its
        // listener.
        if (advertisementService == null)
            advertisementService = new AdvertisementService(serviceListener);
        else
            advertisementService.serviceListener = serviceListener;

        return advertisementService;
    }

    public AdvertisementService(ServiceListener serviceListener) {
        // Prefixes the base address so that apiInterface becomes the full endpoint URL.
        this.apiInterface = "https://www.host.example:8443/api/" + this.apiInterface;

        this.serviceListener = serviceListener;
    }

    public void fetch_advertisements(int requestType, String userId) {
        String url = this.apiInterface;
        AdvertisementRequestContext context = new AdvertisementRequestContext(userId);

        ServiceLib.do_send_post_message(requestType, context, url, serviceListener, TAG);
    }

    public void cancel_all_request() {
        // Cancels through the application object rather than through ServiceLib, passing this
        // class's TAG.
        ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
    }
}
