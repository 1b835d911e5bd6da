/*
 * Request body for the focus service calls, holding an entry id, three boolean flags, a user id
 * and a game id. Each constructor fills only the values one call needs and leaves the rest at Java
 * defaults (0, false, null). Listing sends only the user id, deleting only the focus id, and
 * updating all six values.
 */
package com.elretro.shouyouxia.http.service.focus;

import com.elretro.shouyouxia.http.service.RequestContext;

public class FocusRequestContext extends RequestContext{

	private int focusId;
	private boolean focus_cz;
	private boolean focus_dl;
	private boolean focus_kj;
	private String userId;
	private int gameId;


	/**
	 * Used for delete, so userId stays null and gameId stays 0.
	 */
	public FocusRequestContext(int focusId) {
		this.focusId = focusId;
	}

	public FocusRequestContext(String userId) {
		this.userId = userId;
	}

	public FocusRequestContext(String userId, int gameId) {
		this.userId = userId;
		this.gameId = gameId;
	}

	/**
	 * Full form used by FocusService.updateFocus, copying every value from a Focus model plus the
	 * caller's user id.
	 */
	public FocusRequestContext(int focusId, boolean focus_cz, boolean focus_dl, boolean focus_kj, String userId, int gameId) {
		this.focusId = focusId;
		this.focus_cz = focus_cz;
		this.focus_dl = focus_dl;
		this.focus_kj = focus_kj;
		this.userId = userId;
		this.gameId = gameId;
	}

	public int getFocusId() {
		return focusId;
	}

	public void setFocusId(int focusId) {
		this.focusId = focusId;
	}

	public boolean isFocus_cz() {
		return focus_cz;
	}

	public void setFocus_cz(boolean focus_cz) {
		this.focus_cz = focus_cz;
	}

	public boolean isFocus_dl() {
		return focus_dl;
	}

	public void setFocus_dl(boolean focus_dl) {
		this.focus_dl = focus_dl;
	}

	public boolean isFocus_kj() {
		return focus_kj;
	}

	public void setFocus_kj(boolean focus_kj) {
		this.focus_kj = focus_kj;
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

	@Override
	public String toString() {
		// Only userId is wrapped in quotes, so a null user id prints as 'null'.
		return "FocusRequestContext{" +
				"focusId=" + focusId +
				", focus_cz=" + focus_cz +
				", focus_dl=" + focus_dl +
				", focus_kj=" + focus_kj +
				", userId='" + userId + '\'' +
				", gameId=" + gameId +
				'}';
	}

}
