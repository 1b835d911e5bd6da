/*
 * Path fragments appended to the game service base address. toString returns the bare fragment so
 * it can be concatenated.
 */
package com.elretro.shouyouxia.http.service.game;

enum GameRequestURL {
	
	GAMES ("games/"),
	GAMEVERSION("version/"),
	GAMESUPGRADE("upgrade");

	private String url;

	GameRequestURL(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}

}
