/*
 * Sends coupon requests as POST messages through one shared instance. getInstance creates it once
 * and swaps in the caller's listener on every later call, so replies go to whichever listener
 * asked last.
 */
package com.elretro.shouyouxia.http.service.coupon;

import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class CouponService {
	
	private static final String TAG = "shouyouxia.CouponService";
	
	private String apiInterface = "coupons/";
	
	private ServiceListener serviceListener = null;
	
	private static CouponService couponService = null;

	public CouponService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		// Prefixes the web-app root once, so apiInterface becomes that root plus "coupons/" before
		// any request is built.
		apiInterface = "https://www.service-host.example:8443/PhoneGameBoxWebApp/" + apiInterface;
	}
	
	public static CouponService getInstance(ServiceListener serviceListener) {
		if(couponService == null) {
			couponService = new CouponService(serviceListener);
		} else {
			couponService.serviceListener = serviceListener;
		}
		return couponService;
		
	}
	
	public void list_myCoupons(int requestCode, String userID, String forType, float price, String forId) {
		CouponsRequestContext requestContext = new CouponsRequestContext(userID, forType, price, forId);
		// Enum concatenation uses toString, giving the base followed by "mycoupons/list".
		String requestURL = apiInterface + CouponRequestURL.list;
		ServiceLib.do_send_post_message(requestCode, requestContext, requestURL, serviceListener, TAG);
	}

}
