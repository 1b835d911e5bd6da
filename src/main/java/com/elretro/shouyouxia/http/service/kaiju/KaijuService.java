/*
 * Client for kaiju orders on the portal: publishing, listing, buying, paying, revoking,
 * commenting, appealing, deleting, topping and fetching, plus image upload and image URL building.
 * Most calls build a KaijuRequestContext or filter, append a KaijuRequestURL fragment to the web
 * app base and post it through ServiceLib under TAG, so cancelRequest can drop them together.
 * Image upload instead goes through UploadImageTask against the image app base and is given no
 * TAG. getInstance shares one instance whose listener is replaced on each call, and each request
 * carries whichever listener is current when it is sent.
 */
package com.elretro.shouyouxia.http.service.kaiju;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.SuperKaijuFilter;
import com.elretro.shouyouxia.task.UploadImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KaijuService {

	private static final String TAG = "shouyouxia.KaijuService";
	private static KaijuService kaijuService;
	private String apiInterface = "kaiju/";
	private String imgInterface = "kj/";
	private ServiceListener serviceListener;

	/**
	 * toString returns the fragment, so apiInterface + KAIJUPUBLISH gives the web app base plus
	 * kaiju/order/publish. KAIJUUPLOAD is the only one joined to imgInterface instead.
	 */
	enum KaijuRequestURL {

		KAIJUUPLOAD("upload"),
		KAIJUPUBLISH("order/publish"),
		KAIJULIST("list/"),
		KAIJULISTSUP("list/sup"),
		KAIJUBUY("order/buy"),
		KAIJUPAY("order/pay"),
		KAIJULISTSUBMIT("list/submit"),
		KAIJULISTBUY("list/buy"),
		KAIJUREVOKE("revoke"),
		KAIJUCOMMENT("comment"),
		KAIJUAPPEAL("appeal"),
		KAIJUUBPAYDELETE("delete"),
		KAIJUGETORDERBYID("get"),
		KAIJUCHECKISFIRST("top/first"),
		KAIJUSENDTOP("top");

		private String url;

		KaijuRequestURL(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return url;
		}

	}

	/**
	 * Builds two bases: requests go under the web app path ending in kaiju/, and uploads go under
	 * the image app path ending in kj/.
	 */
	public KaijuService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		apiInterface = "https://www.gameportal.example:8443/PortalWebApp/" + apiInterface;
		imgInterface = "https://www.gameportal.example:8443/PortalImageApp/" + imgInterface;
	}

	public static KaijuService getInstance(ServiceListener serviceListener) {

		if (kaijuService == null) 
			kaijuService = new KaijuService(serviceListener);
		else
			kaijuService.serviceListener = serviceListener;
		return kaijuService;
	}



	/**
	 * This is an asynchronous operation
	 */
	public void uploadImages(int id, List<File> imgFiles) {

		String requestURL = imgInterface + KaijuRequestURL.KAIJUUPLOAD;
		
		// Targets kj/upload on the image app. The listener and request id are handed to the task
		// rather than to ServiceLib.
		UploadImageTask uploadImageTask = new UploadImageTask(requestURL, serviceListener, id);

		uploadImageTask.execute(imgFiles);
		
	}

	public void submitKaijuOrder(int id, String userId, int gameId, KaijuOrder kj, String password, String link) {

		// Copies description, images, game account and price from the order. The password travels
		// as the transaction code and the link as the bindings.
		KaijuRequestContext req = new KaijuRequestContext(userId, gameId, kj.getDescription(), kj.getImages(),
				kj.getGameAccount(), kj.getPrice());
		req.setBindings(link);
		req.setTransactionCode(password);

		String requestURL = apiInterface + KaijuRequestURL.KAIJUPUBLISH;

		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);

	}

	public void listKaijuOrders(int id, String userId, SuperKaijuFilter superKaijuFilter, String transactionStateFilter,
			String priceDirection, int page) {

		// Page size is fixed at 15 here and in the buy and submit lists. This overload posts to
		// list/sup, while the one below sends a plain KaijuFilter to list/.
		KaijuFilterUpdated req = new KaijuFilterUpdated(superKaijuFilter, transactionStateFilter, priceDirection, page, 15);
		KaijuRequestContext context = new KaijuRequestContext();
		context.setUserId(userId);
		context.setSuperKaijuFilter(req);

		String requestURL = apiInterface + KaijuRequestURL.KAIJULISTSUP;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	
	
	public void listKaijuOrders(int id, String userId, int gameId, String server, String trasactionStateFilter, 
			String priceDirection, int pageNo) {

		KaijuFilter req = new KaijuFilter(gameId, server, trasactionStateFilter, priceDirection, pageNo);
		KaijuRequestContext context = new KaijuRequestContext(userId, req);

		String requestURL = apiInterface + KaijuRequestURL.KAIJULIST;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}

	
	
	public void buyKaijuOrder(int id, String userId, String kaijuOrderId) {

		KaijuRequestContext context = new KaijuRequestContext(userId, kaijuOrderId);

		String requestURL = apiInterface + KaijuRequestURL.KAIJUBUY;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	// 求购中
	public void listKaijuOrderBuy(int id, String userId, String type, int page){
		// Uses the same four-argument context as listKaijuorderSubmit; the two differ only in the
		// target path, list/buy versus list/submit.
		KaijuRequestContext context = new KaijuRequestContext(userId, type, page, 15);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJULISTBUY;
		
		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	//已抢购状态  我提交的单子列表
	public void listKaijuorderSubmit(int id, String userId, String type, int page){
		KaijuRequestContext context = new KaijuRequestContext(userId, type, page, 15);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJULISTSUBMIT;
		
		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	//置顶检查
	public void getCheckIsFirst(int id, String userId, String password, String kaijuOrderId) {
		
		// The top check and sendToTop build identical contexts with the password added. They
		// differ only in the path, top/first versus top.
		KaijuRequestContext context = new KaijuRequestContext(userId, kaijuOrderId);
		context.setPassword(password);
		String requestURL = apiInterface + KaijuRequestURL.KAIJUCHECKISFIRST;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	
	}
	//修改置顶
	public void sendToTop(int id, String userId, String password, String orderId){
		
		KaijuRequestContext context = new KaijuRequestContext(userId, orderId);
		context.setPassword(password);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJUSENDTOP;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
		
	}
	
	public List<String> getImagesURL(List<String> imageNames) {
		String serverName = "https://www.gameportal.example:8443/PortalImageApp/";
		// Joins each name to the image app root, not to imgInterface, so the kj/ segment is not
		// added. For [a.jpg] the result is the root followed by a.jpg. An empty list gives an
		// empty list, and a null list throws NullPointerException.
		List<String> urls = new ArrayList<String>(imageNames.size());

		for (String imageName : imageNames) {
			urls.add(serverName + imageName);			
		}
		return urls;
		
	}

	public void payKaijuOrder(int id, String userId, String kaijuOrderId, Pay pay) {
		
		KaijuRequestContext context = new KaijuRequestContext(userId, kaijuOrderId);
		// Attaches the payment details to the user and order id context before posting to
		// order/pay.
		context.setPay(pay);
	
		String requestURL = apiInterface + KaijuRequestURL.KAIJUPAY;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
		
	}
	
	public void revokeKaijuOrder(int id, String userId, String kaijuOrderId) {
		
		KaijuRequestContext context = new KaijuRequestContext(userId, kaijuOrderId);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJUREVOKE;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
		
	}
	//未支付的订单点击删除
	public void deleteKaijuUnpay(int id, String userId, String kaijuOrderId){
		
		KaijuRequestContext context = new KaijuRequestContext(userId, kaijuOrderId);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJUUBPAYDELETE;
		
		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	
	
	public void commentKaijuOrder(int id, String kaijuOrderId, String score, String comment) {
		
		// Neither the comment nor the appeal sends a user id. The appeal sets only the order id
		// plus its description.
		KaijuRequestContext context = new KaijuRequestContext(kaijuOrderId, score, comment);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJUCOMMENT;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	public void appealKaijuOrder(int id, String kaijuOrderId, String description) {
		
		KaijuRequestContext context = new KaijuRequestContext(kaijuOrderId);
		context.setDescription(description);
		
		String requestURL = apiInterface + KaijuRequestURL.KAIJUAPPEAL;

		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
	}
	
	/**
	 * cancel all pending requests of this service
	 */
	public void cancelRequest() {
		ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
	}
	//通过id 获取详细订单信息
	public void getOrderById (int id, String orderId, String userId) {
		
		// The order id goes in through the single-argument constructor and the user id is set
		// afterwards, then the context is posted to get.
		KaijuRequestContext context = new KaijuRequestContext(orderId);
		context.setUserId(userId);
		String requestURL = apiInterface + KaijuRequestURL.KAIJUGETORDERBYID;
		
		ServiceLib.do_send_post_message(id, context, requestURL, serviceListener, TAG);
		
	}

}
