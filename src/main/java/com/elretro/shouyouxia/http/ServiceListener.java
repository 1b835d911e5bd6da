/*
 * Callback that every service here hands to ServiceLib with each request.
 */
package com.elretro.shouyouxia.http;

public interface ServiceListener {
    public void onResponse(int responseCode, Status status, String message);
}
