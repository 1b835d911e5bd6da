/*
 * Turns dailian order actions into requests on one shared instance. Most methods build a
 * DailianRequestContext, join the web-app base with a path from DailianRequestURL, and post it
 * through ServiceLib with TAG, which cancelRequest later passes on for cancelling. Image uploads
 * instead go through UploadImageTask to the image app. getInstance creates the instance once, and
 * every later call replaces its listener, so later requests report to the most recent caller.
 */
package com.elretro.shouyouxia.http.service.dailian;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.task.UploadImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DailianService {
	
	private static final String TAG = "shouyouxia.DailianService";
	
	private String apiInterface = "dailian/";
	private String imgInterface = "dl/";
	
	private ServiceListener serviceListener = null;
	
	private static DailianService dailianService = null;

	public DailianService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		// Both bases are built once here, as the roots plus "dailian/" and "dl/", so the list URL,
		// for example, ends in "dailian/list".
		apiInterface = "https://www.service-host.example:8443/PhoneGameBoxWebApp/" + apiInterface;
		imgInterface = "https://www.service-host.example:8443/PhoneGameBoxImageApp/" + imgInterface;
	}
	
	/**
	 * Replaces the listener even on an existing instance, so later requests report to the new
	 * listener and not to an earlier caller.
	 */
	public static DailianService getInstance(ServiceListener serviceListener) {
		if(dailianService == null) {
			dailianService = new DailianService(serviceListener);
		} else {
			dailianService.serviceListener = serviceListener;
		}
		return dailianService;
	}
	
	/**
	 * Each constant's toString returns its relative path, which string concatenation appends to a
	 * base; paths may contain a slash, as in "list/submit".
	 */
	enum DailianRequestURL {
		DAILIANUPLOAD ("upload"),
		DAILIANLIST ("list"),
		DAILIANSUBMIT ("submit"), 
		DAILIANSUBMITPAY ("pay"),
		DAILIANHANDLE ("handle"), 
		DAILIANDONE ("done"),
		DAILIANLISTSUBMIT ("list/submit"), 
		DAILIANLISTACCEPT ("list/accept"), 
		DAILIANREVOKE ("revoke"), 
		DAILIANCOMMENT("comment"),
		DAILIANAPPEAL("appeal"),
		DAILIANGETBYID("get");
		
		private String url;
		
		private DailianRequestURL(String url) {
			this.url = url;
		}
		
		public String toString() {
			return this.url;
		}

	};

	public void uploadImages(int requestCode, List<File> files) {

		String url = imgInterface + DailianRequestURL.DAILIANUPLOAD;
		UploadImageTask uploadImageTask = new UploadImageTask(url, serviceListener, requestCode);
		// Wraps the list as the single element of the task's parameter array, using the raw List
		// type because generic arrays cannot be created.
		List[] params = new List[1];
		params[0] = files;
		uploadImageTask.execute(params);
	}
	
	public void listDailianOrders(int requestCode, String userId, int gameId,
			String dltype, String state, String priceDirection, int page) {
		
		// Arguments arrive as display labels, which the filter constructor maps to server values.
		DailianFilter dailianFilter = new DailianFilter(gameId, dltype, state, priceDirection, page);
		DailianRequestContext requestContext = new DailianRequestContext(userId, dailianFilter);
		String url = apiInterface + DailianRequestURL.DAILIANLIST;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
	}
	
	public void submitDailianOrder(int requestCode, DailianOrder dailianOrder, int gameId) {
		
		// The submitting user comes from the application rather than a parameter; getCurrentUser() must
		// be non-null here, or getId() throws.
		DailianRequestContext requestContext = new DailianRequestContext(ShouYouXiaApplication.getCurrentUser().getId(), gameId, dailianOrder.getTitle(), 
				dailianOrder.getContent(), dailianOrder.getStartTime(), dailianOrder.getEndTime(), 
				dailianOrder.getPrice(), dailianOrder.getGuranteeFee(), dailianOrder.getDltype(), dailianOrder.getGameAccount(),
				dailianOrder.getImages(), dailianOrder.getExtractionCode());
		String url = apiInterface + DailianRequestURL.DAILIANSUBMIT;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}
	
	
	/**
	 * Posts the payment with its order; the user is passed in here, unlike in submitDailianOrder.
	 */
	public void payDailianOrder(int requestCode, String userId, String orderId, Pay pay) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, orderId, pay);
		String url = apiInterface + DailianRequestURL.DAILIANSUBMITPAY;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);

	}

	/**
	 * Accepts an order with its start time, using the handle path.
	 */
	public void receiveDailianOrder(int requestCode, String userId, String orderId, String dlStartTime) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, orderId, dlStartTime);
		String url = apiInterface + DailianRequestURL.DAILIANHANDLE;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}
	
	/**
	 * Uses the same handle path as the three-argument form, adding a Pay to the request context.
	 */
	public void receiveDailianOrder(int requestCode, String userId, String orderId, String dlStartTime, Pay pay) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, orderId, dlStartTime, pay);
		String url = apiInterface + DailianRequestURL.DAILIANHANDLE;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}

	
	public void doneDailianOrder(int requestCode, String userId, String orderId) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, orderId);
		String url = apiInterface + DailianRequestURL.DAILIANDONE;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}
	
	
	/**
	 * Page size is fixed at 15 here and in listDailianOrderAccept; only the path differs between
	 * the two.
	 */
	public void listDialianOrderSubmit(int requestCode, String userId, String type, int page) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, type, page, 15);
		String url = apiInterface + DailianRequestURL.DAILIANLISTSUBMIT;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
	}
	
	
	public void listDailianOrderAccept(int requestCode, String userId, String type, int page) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, type, page, 15);
		String url = apiInterface + DailianRequestURL.DAILIANLISTACCEPT;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
	}
	
	
	
	/**
	 * Sends the same user-plus-order context as doneDailianOrder; only the path differs.
	 */
	public void revokeDailianOrder(int requestCode, String userId, String orderId) {
		
		DailianRequestContext requestContext = new DailianRequestContext(userId, orderId);
		String url = apiInterface + DailianRequestURL.DAILIANREVOKE;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}
	
	/**
	 * No user id is sent: the context has only the order id plus the evaluation and comment text.
	 */
	public void commentDailianOrder(int requestCode, String orderId, String evaluation, String comments) {
		
		DailianRequestContext requestContext = new DailianRequestContext(orderId);
		requestContext.setEvaluation(evaluation);
		requestContext.setComments(comments);
		String url = apiInterface + DailianRequestURL.DAILIANCOMMENT;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
		
	}

	
	/**
	 * As in commentDailianOrder, the user id stays null; only the order id and description are
	 * set.
	 */
	public void appealDailianOrder(int requestCode, String orderId, String description) {
		
		DailianRequestContext requestContext = new DailianRequestContext(orderId);
		requestContext.setDescription(description);
		String url = apiInterface + DailianRequestURL.DAILIANAPPEAL;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
	}
	
	/**
	 * Prefixes each relative path with the image-app root, without "dl/", and keeps the order; for
	 * example, ["a.png"] becomes one entry ending in "/a.png". A null list throws on size().
	 */
	public List<String> getImagesURL(List<String> imageURLs) {
		List<String> firmImageURLs = new ArrayList<String>(imageURLs.size());
		for(String imageURL : imageURLs) {
			firmImageURLs.add("https://www.service-host.example:8443/PhoneGameBoxImageApp/" + imageURL);
		}
		return firmImageURLs;
	}
	
	/**
	 * Passes TAG, the tag given to every ServiceLib post in this class; image uploads do not carry
	 * it.
	 */
	public void cancelRequest() {
		ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
	}

	
	/**
	 * The argument order is orderId then userId, the reverse of most methods here.
	 */
	public void getOrderById(int requestCode, String orderId, String userId) {
		
		DailianRequestContext requestContext = new DailianRequestContext(orderId);
		requestContext.setUserId(userId);
		String url = apiInterface + DailianRequestURL.DAILIANGETBYID;
		ServiceLib.do_send_post_message(requestCode, requestContext, url, serviceListener, TAG);
	}
	

}
