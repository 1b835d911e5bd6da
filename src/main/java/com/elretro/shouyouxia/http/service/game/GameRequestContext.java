/*
 * Request body for game calls. Every instance starts with the current user's id, and can
 * optionally carry a password, a version and a GameFilter built from the calling page.
 */
package com.elretro.shouyouxia.http.service.game;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.service.RequestContext;

public class GameRequestContext extends RequestContext {

	/**
	 * Read from the application's current user whenever a context is built. getCurrentUser() must
	 * return a user here or construction throws NullPointerException.
	 */
	private String userId = ShouYouXiaApplication.getCurrentUser().getId();
	private String userPassword;
	private int currentVersion;
	private GameFilter gameFilter;

	/**
	 * Leaves gameFilter null and currentVersion 0. Callers set the remaining values through the
	 * setters, as the upgrade call does.
	 */
	public GameRequestContext() {}

	public GameRequestContext(String pageFrom) {
		this.gameFilter = new GameFilter(pageFrom);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	
	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public GameFilter getGameFilter() {
		return gameFilter;
	}

	public void setGameFilter(GameFilter gameFilter) {
		this.gameFilter = gameFilter;
	}

	@Override
	public String toString() {
		// Omits the password and version, printing only the user id and the filter's own toString.
		return "GameRequestContext [userId=" + userId + ", gameFilter=" + gameFilter + "]";
	}

}
