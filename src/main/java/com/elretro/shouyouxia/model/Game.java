/*
 * Holds one game's catalog entry (id, name, icon, three allow flags, tags, two hot flags and a
 * nested Platform), built either from a local GameManagerTable row or from server JSON.
 * parseGamesObject is the JSON entry point: it picks the "games" array out of a response and lets
 * Jackson fill one Game per element through the no-arg constructor and the setters. sortLetters is
 * kept out of JSON and is only filled by setSortLetters, so it stays null until a caller sets it.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.sqlite.GameManagerTable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game implements Serializable {

    @JsonIgnore
    private static final String JsonTag = "games";

    private String icon;
    private int gameId;
    private String gameName;
    private boolean allowedCz;
    private boolean allowedDl;
    private boolean allowedKj;
    /**
     * The Platform's own properties are read from and written to the game object itself rather
     * than a nested "platform" object.
     */
    @JsonUnwrapped
    private Platform platform;
    private String gameTags;
    private boolean kaijuHot;
    private boolean dailianHot;

    @JsonIgnore
    private String sortLetters;

    /**
     * Jackson creates each parsed element through this constructor before calling the setters, so
     * it has to stay.
     */
    public Game(){

    }

    public Game(String gameName){
        this.gameName = gameName;
    }

    public Game(int gameId,String gameName){
        this.gameId = gameId;
        this.gameName = gameName;
    }

    /**
     * Copies every column of the local row; the platform is wrapped in a new Platform only when
     * the row has one, otherwise it stays null. The row's kj and dl hot flags become kaijuHot and
     * dailianHot, and sortLetters is left unset.
     */
    public Game(GameManagerTable gameManagerTable){
        this.gameId = gameManagerTable.getGameId();
        this.gameName = gameManagerTable.getGameName();
        this.icon = gameManagerTable.getIcon();
        this.allowedCz = gameManagerTable.isAllowedCz();
        this.allowedDl = gameManagerTable.isAllowedDl();
        this.allowedKj = gameManagerTable.isAllowedKj();
        this.platform = gameManagerTable.getPlatform()==null?null:new Platform(gameManagerTable.getPlatform());
        this.gameTags = gameManagerTable.getTags();
        this.kaijuHot = gameManagerTable.isKjHot();
        this.dailianHot = gameManagerTable.isDlHot();
    }

    @Override
    public String toString() {
        // Prints kaijuHot and dailianHot under the labels kjHot and dlHot, and includes
        // sortLetters, which never appears in JSON.
        return "Game{" +
                "icon='" + icon + '\'' +
                ", gameId=" + gameId +
                ", gameName='" + gameName + '\'' +
                ", allowedCz=" + allowedCz +
                ", allowedDl=" + allowedDl +
                ", allowedKj=" + allowedKj +
                ", gameTags='" + gameTags + '\'' +
                ", kjHot=" + kaijuHot +
                ", dlHot=" + dailianHot +
                ", sortLetters='" + sortLetters + '\'' +
                ", platform=" + platform +
                '}';
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public boolean isAllowedCz() {
        return allowedCz;
    }

    public void setAllowedCz(boolean allowedCz) {
        this.allowedCz = allowedCz;
    }

    public boolean isAllowedDl() {
        return allowedDl;
    }

    public void setAllowedDl(boolean allowedDl) {
        this.allowedDl = allowedDl;
    }

    public boolean isAllowedKj() {
        return allowedKj;
    }

    public void setAllowedKj(boolean allowedKj) {
        this.allowedKj = allowedKj;
    }

    public String getGameTags() {
        return gameTags;
    }

    public void setGameTags(String gameTags) {
        this.gameTags = gameTags;
    }

    public boolean isKaijuHot() {
        return kaijuHot;
    }

    public void setKaijuHot(boolean kaijuHot) {
        this.kaijuHot = kaijuHot;
    }

    public boolean isDailianHot() {
        return dailianHot;
    }

    public void setDailianHot(boolean dailianHot) {
        this.dailianHot = dailianHot;
    }

    /**
     * Returns the games under the "games" key, or an empty list when the key is absent or when
     * reading throws an IOException, which Jackson also raises for malformed JSON; in that case no
     * partial list is returned.
     */
    public static List<Game> parseGamesObject(String jsonStr) {

        Log.debug(Game.class,"parse game: "+jsonStr);

        ObjectMapper mapper = new ObjectMapper();

        List<Game> gameList = new ArrayList<>();
        try {

            JsonNode jsonNode = mapper.readTree(jsonStr);
            // get returns null for a missing key, which the check below turns into the empty
            // result.
            JsonNode jsonNodeGames = jsonNode.get(JsonTag);
            JavaType jsonTypeGames = mapper.getTypeFactory()
                    .constructCollectionType(ArrayList.class, Game.class);

            if(jsonNodeGames == null) {
                return gameList;
            }

            // The node is written back to text and parsed again as ArrayList<Game>, so each
            // element goes through the no-arg constructor and the setters.
            gameList = mapper.readValue(jsonNodeGames.toString(), jsonTypeGames);

            Log.debug(Game.class,"parse game: "+gameList.toString());

        } catch (IOException e) {
            // The exception is only printed, so callers see the empty list created above and
            // cannot tell a failure from an empty response.
            e.printStackTrace();
        }

        return gameList;
    }
}
