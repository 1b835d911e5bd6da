/*
 * Describes one ScAccount record: the Game it belongs to, a price, the GameAccount to use, time
 * and state strings, and optional Comment, Appeal and ChongzhiOrder objects. Three static parsers
 * read server responses with Jackson: one takes only the id under "scAccountId", one binds the
 * object under "scAccount", and one binds the array under "scAccounts". getDescription builds a
 * display line from a string resource and the game's platform.
 */
package com.elretro.shouyouxia.model;

import android.content.res.Resources;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScAccount implements Serializable {

    /**
     * Array key read by parseScAccountsObject; JsonTag below is the key of the single object read
     * by parseScAccountObject.
     */
    @JsonIgnore
    private static final String JsonTags = "scAccounts";
    private static final String JsonTag = "scAccount";

    private String scAccountId;
    private Game game;
    private float price;
    private GameAccount gameAccount;
    private String updateTime;
    private String lockTime;
    private String state;
    private Comment comment;
    private Appeal appeal;
    private ChongzhiOrder chongzhiOrder;

    /**
     * Jackson uses this constructor before calling the setters when binding.
     */
    public ScAccount() {
    }

    /**
     * Sets only the game, so price stays 0 and every object field stays null.
     */
    public ScAccount(Game game) {
        this.game = game;
    }

    public String getScAccountId() {
        return scAccountId;
    }

    public void setScAccountId(String scAccountId) {
        this.scAccountId = scAccountId;
    }

    public GameAccount getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(GameAccount gameAccount) {
        this.gameAccount = gameAccount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Appeal getAppeal() {
        return appeal;
    }

    public void setAppeal(Appeal appeal) {
        this.appeal = appeal;
    }

    public ChongzhiOrder getChongzhiOrder() {
        return chongzhiOrder;
    }

    public void setChongzhiOrder(ChongzhiOrder chongzhiOrder) {
        this.chongzhiOrder = chongzhiOrder;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @JsonIgnore
    public String getDescription(Resources resources) {
        // The line reads as the sc_order_detailed_info text, then " - ", then the platform text
        // that Format builds from game.
        return resources.getString(R.string.sc_order_detailed_info) + " - " + Format.formatGamePlatform(this.game);
    }
    
    @Override
    public String toString() {
        // game and price are not part of this text.
        return "ScAccount{" +
                "scAccountId='" + scAccountId + '\'' +
                ", gameAccount=" + gameAccount +
                ", updateTime='" + updateTime + '\'' +
                ", lockTime='" + lockTime + '\'' +
                ", state='" + state + '\'' +
                ", comment=" + comment +
                ", appeal=" + appeal +
                ", chongzhiOrder=" + chongzhiOrder +
                '}';
    }

    /**
     * Reads the top-level "scAccountId" value, not one inside an "scAccount" object; the empty
     * string is returned when reading throws an IOException.
     */
    public static String parseScAccountId(String jsonStr) {

        String scAccountId = "";

        try {
            ObjectMapper mapper = new ObjectMapper();

            JsonNode jsonNode = mapper.readTree(jsonStr);
            JsonNode jsonNodeId = jsonNode.get("scAccountId");
            // Writing the node back out and reading it as String strips the quotes of a JSON
            // string value.
            scAccountId = mapper.readValue(jsonNodeId.toString(), String.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return scAccountId;

    }

    /**
     * Binds the object under "scAccount", nested Game, GameAccount and other objects included;
     * null is returned when reading throws an IOException, which is only printed.
     */
    public static ScAccount parseScAccountObject(String jsonStr) {

        ScAccount scAccount = null;
        ObjectMapper objectMapper = new ObjectMapper();

        try {

            JsonNode jsonNode = objectMapper.readTree(jsonStr);
            JsonNode jsonNodeScAccount = jsonNode.get(JsonTag);
            scAccount = objectMapper.readValue(jsonNodeScAccount.toString(), ScAccount.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return scAccount;
    }

    /**
     * Binds the array under "scAccounts" into an ArrayList; the empty list created above is
     * returned when reading throws an IOException.
     */
    public static List<ScAccount> parseScAccountsObject(String jsonStr) {

        List<ScAccount> scAccountList = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();

        try {

            JsonNode jsonNode = objectMapper.readTree(jsonStr);
            JsonNode jsonNodeScAccounts = jsonNode.get(JsonTags);
            JavaType jsonType = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, ScAccount.class);

            scAccountList = objectMapper.readValue(jsonNodeScAccounts.toString(), jsonType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return scAccountList;
    }
}
