/*
 * Issues the focus list, delete and update calls against the portal web app. getInstance keeps one
 * shared instance and swaps in the latest listener, so each request is posted with whichever
 * listener is current when it is sent. Each call builds a FocusRequestContext, appends an enum
 * path to the base address and posts through ServiceLib under TAG. cancel_all_request uses that
 * same TAG to drop the pending calls.
 */
package com.elretro.shouyouxia.http.service.focus;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.Focus;

public class FocusService {

	private static final String TAG = "shouyouxia.FocusService";
	private static FocusService focusService;
	private String apiInterface = "focus/";
	private ServiceListener serviceListener;

	/**
	 * Each constant's toString returns its path, so concatenation such as apiInterface + LIST
	 * yields the base address plus focus/list.
	 */
	enum FocusRequestURL {

		LIST("list"),
		DELETE("delete"),
		UPDATE("saveupdate");

		private String url;

		FocusRequestURL(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return url;
		}

	}

	public FocusService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		apiInterface = "https://www.gameportal.example:8443/PortalWebApp/" + apiInterface;
	}

	/**
	 * Lazily creates the shared instance. Later calls only replace its listener, so an earlier
	 * caller stops receiving replies for requests sent after the swap.
	 */
	public static FocusService getInstance(ServiceListener serviceListener) {

		if (focusService == null)
			focusService = new FocusService(serviceListener);
		else
			focusService.serviceListener = serviceListener;
		return focusService;
	}

	public void listFocuses(int id, String userId) {

		FocusRequestContext req = new FocusRequestContext(userId);

		String requestURL = apiInterface + FocusRequestURL.LIST;

		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);
	}

	public void deleteFocus(int id, int focusId) {

		FocusRequestContext req = new FocusRequestContext(focusId);

		String requestURL = apiInterface + FocusRequestURL.DELETE;

		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);
	}
	
	/**
	 * focus and focus.getFocusGame() must be non-null, or building the context throws
	 * NullPointerException before anything is sent.
	 */
	public void updateFocus(int id, String userId, Focus focus) {
		FocusRequestContext req = new FocusRequestContext(focus.getFocusId(), focus.isFocus_cz(), focus.isFocus_dl(), 
				focus.isFocus_kj(), userId, focus.getFocusGame().getGameId());

		String requestURL = apiInterface + FocusRequestURL.UPDATE;

		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);
	}
	

	/**
	 * cancel all pending requests of this service
	 */
	public void cancel_all_request() {
		ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
	}

}
