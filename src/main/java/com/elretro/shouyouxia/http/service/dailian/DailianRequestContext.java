/*
 * Carries the fields of one dailian request, with each constructor filling only the subset an
 * operation needs and leaving the rest null or zero. DailianService picks a constructor per call.
 * The order id alone serves comments, appeals and lookups; user plus order serves done and revoke;
 * the long form serves submitting; and a filter serves listing. Callers may add fields afterwards
 * through setters, as the comment and appeal calls do.
 */
package com.elretro.shouyouxia.http.service.dailian;

import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Pay;

public class DailianRequestContext extends RequestContext {
	
	private String userId;
	
	private int gameId;
	
	private String orderId;
	
	private String title;
	
	private String content;
	
	private String images;
	
	private String startTime;
	
	private String endTime;
	
	private String dlStartTime;
	
	private float price;
	
	private String dlType;
	
	private float guranteeFee;
	
	/**
	 * Holds paging and filter values; set by the list constructors and otherwise null.
	 */
	private DailianFilter dailianFilter;
	
	private Pay pay;
	
	private GameAccount gameAccount;
	
	/**
	 * Holds the list category sent with paged submit or accept lists; filled only by the (userId,
	 * type, page, size) constructor.
	 */
	private String type;
	
	private String evaluation;
	
	private String comments;
	
	private String description;
	
	/**
	 * Only the long submit constructor and setExtractionCode fill this.
	 */
	private String extractionCode;

	
	public String getExtractionCode() {
		return extractionCode;
	}

	public void setExtractionCode(String extractionCode) {
		this.extractionCode = extractionCode;
	}

	public DailianRequestContext() {
		
	}
	
	/**
	 * Used where only the order id is known; userId stays null unless setUserId is called, as
	 * getOrderById does.
	 */
	public DailianRequestContext(String orderId) {
		this.orderId = orderId;
	}
	

	/**
	 * The filter is stored by reference, so later changes to it show in this request.
	 */
	public DailianRequestContext(String userId, DailianFilter dailianFilter) {
		this.userId = userId;
		this.dailianFilter = dailianFilter;
	}
	
	
	/**
	 * Used for submitting a new order; orderId, dlStartTime, pay and dailianFilter stay null.
	 */
	public DailianRequestContext(String userId, int gameId, String title,
			String content, String startTime, String endTime, float price,
			float guranteeFee, String dlType, GameAccount gameAccount, String images, String extractionCode) {
		this.userId = userId;
		this.gameId = gameId;
		this.title = title;
		this.content = content;
		this.startTime = startTime;
		this.endTime = endTime;
		this.price = price;
		this.guranteeFee = guranteeFee;
		this.dlType = dlType;
		this.gameAccount = gameAccount;
		this.images = images;
		this.extractionCode = extractionCode;
	}

	/**
	 * Told apart from the (String, DailianFilter) form by the static type of the second argument.
	 */
	public DailianRequestContext(String userId, String orderId) {
		this.userId = userId;
		this.orderId = orderId;
	}

	public DailianRequestContext(String userId, String orderId, Pay pay) {
		this.userId = userId;
		this.orderId = orderId;
		this.pay = pay;
	}

	/**
	 * Passing a bare null as the third argument would be ambiguous between this and the Pay
	 * overload, so a typed value is needed.
	 */
	public DailianRequestContext(String userId, String orderId, String dlStartTime) {
		this.userId = userId;
		this.orderId = orderId;
		this.dlStartTime = dlStartTime;
	}
	
	/**
	 * Combines the accept fields with a payment, for handle requests that also pay.
	 */
	public DailianRequestContext(String userId, String orderId, String dlStartTime, Pay pay) {
		this.userId = userId;
		this.orderId = orderId;
		this.dlStartTime = dlStartTime;
		this.pay = pay;
	}
	
	/**
	 * Builds its own DailianFilter with only page and size, so gameid is 0 and the type, state and
	 * price filters are null; the category goes in type, not in the filter.
	 */
	public DailianRequestContext(String userId, String type, int page, int size) {
		this.userId = userId;
		this.type = type;
		this.dailianFilter = new DailianFilter(page, size);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public String getDlStartTime() {
		return dlStartTime;
	}

	public void setDlStartTime(String dlStartTime) {
		this.dlStartTime = dlStartTime;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getDlType() {
		return dlType;
	}

	public void setDlType(String dlType) {
		this.dlType = dlType;
	}

	public float getGuranteeFee() {
		return guranteeFee;
	}

	public void setGuranteeFee(float guranteeFee) {
		this.guranteeFee = guranteeFee;
	}

	public GameAccount getGameAccount() {
		return gameAccount;
	}

	public void setGameAccount(GameAccount gameAccount) {
		this.gameAccount = gameAccount;
	}

	public DailianFilter getDailianFilter() {
		return dailianFilter;
	}

	public void setDailianFilter(DailianFilter dailianFilter) {
		this.dailianFilter = dailianFilter;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public Pay getPay() {
		return pay;
	}

	public void setPay(Pay pay) {
		this.pay = pay;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Lists most fields; type, evaluation, comments, description and extractionCode are left out
	 * of the text.
	 */
	@Override
	public String toString() {
		return "DailianRequestContext [userId=" + userId + ", gameId="
				+ gameId + ", orderId=" + orderId + ", title=" + title
				+ ", content=" + content + ", images=" + images
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", dlStartTime=" + dlStartTime + ", price=" + price
				+ ", dlType=" + dlType + ", guranteeFee=" + guranteeFee
				+ ", dailianFilter=" + dailianFilter + ", pay=" + pay
				+ ", gameAccount=" + gameAccount + "]";
	}
	
	

	

}
