/*
 * Sends user feedback to the portal web app. getInstance hands out one shared service and replaces
 * its listener on every call. submit wraps the user id, text and email in a FeedbackRequestContext
 * and posts it through ServiceLib under TAG.
 */
package com.elretro.shouyouxia.http.service.feedback;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class FeedbackService{

	private static final String TAG = "shouyouxia.FeedbackService";
	private static FeedbackService feedbackService;
	private String apiInterface = "feedback";
	private ServiceListener serviceListener;
	private static final String submit = "/submit";
	
	public FeedbackService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		// Prefixes the relative path once per instance, so submit posts to the base address
		// followed by feedback/submit.
		apiInterface = "https://www.gameportal.example:8443/PortalWebApp/" + apiInterface;
	}
	
	public static FeedbackService getInstance(ServiceListener serviceListener) {
		if (feedbackService == null)
			feedbackService = new FeedbackService(serviceListener);
		else 
			feedbackService.serviceListener = serviceListener;
		return feedbackService;
	}
	
	
	
	public void submit(int requestId, String userId, String text, String email) {

		String requestURL = apiInterface + submit;
		
		FeedbackRequestContext requestContext = new FeedbackRequestContext(userId, text, email);

		ServiceLib.do_send_post_message(requestId, requestContext, requestURL, serviceListener, TAG);
	}
	

}
