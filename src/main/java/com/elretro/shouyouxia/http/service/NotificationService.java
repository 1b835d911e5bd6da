/*
 * Sends the notification check as a GET request through ServiceLib, using one shared instance
 * whose listener is swapped on each getInstance call.
 */
package com.elretro.shouyouxia.http.service;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.lib.RequestCode;

public class NotificationService {

    private static final String TAG = "shouyouxia.NotificationService";
    private String apiInterface = "notification/tag";
    private ServiceListener serviceListener;
    private static NotificationService notificationService = null;

    public NotificationService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;

        // The base address is prefixed once here, so apiInterface holds the full URL afterwards.
        this.apiInterface = "https://www.host.example:8443/api/" + this.apiInterface;
    }

    public static NotificationService getInstance(ServiceListener serviceListener) {
        // Later calls only replace the listener; requests already sent were handed the previous
        // one.
        if (notificationService == null)
            notificationService = new NotificationService(serviceListener);
        else
            notificationService.serviceListener = serviceListener;

        return notificationService;
    }

    public void checkNewNotification() {
        String url = apiInterface;

        ServiceLib.do_send_get_message(RequestCode.CHECK_NOTIFICATION,
                url, serviceListener, TAG);
    }
}
