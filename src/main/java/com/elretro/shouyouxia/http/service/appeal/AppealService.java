/*
 * Submits an appeal about an order by POST, building the URL from a base address plus a suffix
 * from the nested AppealRequestURL enum. A single shared instance is kept, and each getInstance
 * call points it at the newest listener.
 */
package com.elretro.shouyouxia.http.service.appeal;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class AppealService {

    private static final String TAG = "shouyouxia.AppearService";

    private String apiInterface = "appeal/";
    private ServiceListener serviceListener;

    private static AppealService appealService = null;
    public static AppealService getInstance(ServiceListener serviceListener) {
        if (appealService == null) {
            appealService = new AppealService(serviceListener);
        } else {
            appealService.serviceListener = serviceListener;
        }

        return appealService;
    }

    public AppealService(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        // After this line apiInterface ends in appeal/, so a suffix can be appended directly.
        this.apiInterface = "https://www.host.example:8443/api/" + this.apiInterface;
    }

    public void submitAppeal(int request_type, String userId, int order_id, String content) {
        AppealRequestContext context = new AppealRequestContext(userId, order_id, content);

        // For example, appeal/ plus submit gives a URL ending in appeal/submit.
        String url = this.apiInterface + AppealRequestURL.SUBMITAPPEAL.toString();
        ServiceLib.do_send_post_message(request_type, context, url, serviceListener, TAG);
    }

    enum AppealRequestURL {
        SUBMITAPPEAL("submit");

        private String url;
        AppealRequestURL(String url) {
            this.url = url;
        }

        /**
         * Returns the path suffix instead of the constant name, which the URL concatenation above
         * relies on.
         */
        @Override
        public String toString() {
            return url;
        }
    }
}
