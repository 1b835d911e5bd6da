/*
 * Filter carried inside a GameRequestContext when games are fetched. platform defaults to
 * "not_ios" and scope is the page the request came from.
 */
package com.elretro.shouyouxia.http.service.game;

public class GameFilter {

	private String platform = "not_ios";
	private String scope;

	public GameFilter(String pageFrom) {
		this.scope = pageFrom;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}


	@Override
	public String toString() {
		return "GameFilter [platform=" + platform + ", scope=" + scope + "]";
	}

}
