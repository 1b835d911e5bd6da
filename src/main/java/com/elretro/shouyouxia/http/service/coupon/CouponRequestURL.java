/*
 * Maps coupon request names to relative paths that are appended to the coupon base.
 */
package com.elretro.shouyouxia.http.service.coupon;

enum CouponRequestURL{
	list("mycoupons/list");

	private String url;

	private CouponRequestURL(String url) {
		this.url = url;
	}
	
	public String toString() {
		return url;
	}
	
}
