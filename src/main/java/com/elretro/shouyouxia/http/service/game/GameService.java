package com.elretro.shouyouxia.http.service.game;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.lib.ServiceLib;

public class GameService {

	private static final String TAG = "shouyouxia.GameService";
	private static GameService gameService;
	private String apiInterface = "game/";
	private ServiceListener serviceListener;

	public GameService(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
		apiInterface = "https://www.gameportal.example:8443/PortalWebApp/" + apiInterface;
	}

	/**
	 * Creates the shared instance on first use. Later calls only replace the listener, so earlier
	 * requests report to the newest listener.
	 */
	public static GameService getInstance(ServiceListener serviceListener) {

		if (gameService == null)
			gameService = new GameService(serviceListener);
		else 
			gameService.serviceListener = serviceListener;
		return gameService;
	}

	/**
	 * This function fetches the games from server, filtered by the page
	 * the request comes from.
	 * 
	 * @param id
	 *            used as request code
	 * @param pageFrom
	 *            the page the request comes from, used as filter scope
	 * 
	 **/
	
	public void fetch_games(int id, String pageFrom) {

		GameRequestContext req = new GameRequestContext(pageFrom);
		
		// GAMES ends in "/", so the URL is ".../PortalWebApp/game/games/".
		String requestURL = apiInterface + GameRequestURL.GAMES;

		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);
	}

	public void checkGameListVersion(int id) {
		
		String requestURL = apiInterface + GameRequestURL.GAMEVERSION;
		
		// Sent as a GET with no request body, unlike the other game calls.
		ServiceLib.do_send_get_message(id, requestURL, serviceListener, TAG);
	}
	/**
	 * This function upgrades the game list of a user, sending the current game list version.
	 * 
	 */
	public void upgradeGameList(int id, String userId, String password, int gameVersion) {

		GameRequestContext req = new GameRequestContext();
		// Replaces the userId the context took from the application's current user.
		req.setUserId(userId);
		req.setUserPassword(password);
		req.setCurrentVersion(gameVersion);
		
		String requestURL = apiInterface + GameRequestURL.GAMESUPGRADE;
		ServiceLib.do_send_post_message(id, req, requestURL, serviceListener, TAG);
	}
	
	/**
	 * cancel all pending requests of this service
	 */
	public void cancelRequest() {
		// Cancels by TAG, so every pending game request is dropped.
		ShouYouXiaApplication.getInstance().cancelPendingRequests(TAG);
	}

}
