/*
 * Holds paging and filter values for listing dailian orders, and converts on-screen labels into
 * server values when the five-argument constructor is used. Type labels go through the local map,
 * and state and price labels through Format's maps. The setters and the other constructors store
 * values unchanged. Page and size default to 0 and 15.
 */
package com.elretro.shouyouxia.http.service.dailian;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.lib.Format;

import java.util.HashMap;

public class DailianFilter {
	
	// Displayed dailian type label -> value sent to the server; the generic label means no type filter
	private static final HashMap<String, String> stringDaliTypeMap;
	static {
		// Built on first use of the class from application string resources, so
		// ShouYouXiaApplication.getInstance() must already return the running application at that
		// point.
		stringDaliTypeMap = new HashMap<String, String>(){
			{
				put(ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_normal), "normal");
				put(ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_sup), "sup");
				put(ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_yajin), "yajin");
				put(ShouYouXiaApplication.getInstance().getString(R.string.dailian_request_dailian_type), null);
			}
		};
	}
	
	private int gameid;
	
	private String dltype;
	
	private String transactionStateFilter;
	
	private String priceDirection;
	
	private int page;
	
	private int size = 15;

	public DailianFilter() {
		
	}
	
	/**
	 * Leaves gameid at 0 and the filter strings null; only paging is set.
	 */
	public DailianFilter(int page, int size) {
		this.page = page;
		this.size = size;
	}
	
	public DailianFilter(int gameid, String dltype, String transactionStateFilter, String priceDirection, int page) {
		this.gameid = gameid;
		// HashMap.get returns null both for the generic label and for any label not in the map, so
		// an unknown label also sends no type.
		this.dltype = stringDaliTypeMap.get(dltype);
		this.transactionStateFilter = Format.stringTransactionStateFilterMap.get(transactionStateFilter);
		this.priceDirection = Format.stringPriceDirectionMap.get(priceDirection);
		this.page = page;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public String getDltype() {
		return dltype;
	}

	/**
	 * Takes the server value directly, not a display label.
	 */
	public void setDltype(String dltype) {
		this.dltype = dltype;
	}

	public String getPriceDirection() {
		return priceDirection;
	}

	public void setPriceDirection(String priceDirection) {
		this.priceDirection = priceDirection;
	}

	public String getTransactionStateFilter() {
		return transactionStateFilter;
	}

	public void setTransactionStateFilter(String transactionStateFilter) {
		this.transactionStateFilter = transactionStateFilter;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "DailianFilter [gameid=" + gameid + ", dltype=" + dltype
				+ ", transactionStateFilter=" + transactionStateFilter
				+ ", priceDirection=" + priceDirection + ", page=" + page
				+ ", size=" + size + "]";
	}
	
	
	
	

}
