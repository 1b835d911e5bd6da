/*
 * Carries the login details of one game account (account, password, server, server name, role
 * name, a contact phone number and an id) between a local DaiLianAccountTable row, the rest of the
 * app and server JSON. Objects come from one of the constructors or from parseGameAccountObject,
 * which reads the object under the "gameaccount" key; the update overloads then change the
 * editable fields in place.
 */
package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;

import java.io.IOException;
import java.io.Serializable;

public class GameAccount implements Serializable {

    /**
     * Key under which a response holds the single account object read by parseGameAccountObject.
     */
    private static final String JsonTag = "gameaccount";

    private int gameAccountId;
    private String extPhoneNum;
    private String gameAccount;
    private String gamePassword;
    private String gameServer;
    private String gameRoleName;
    private String serverName;

    /**
     * Jackson uses this constructor before filling fields through the setters.
     */
    public GameAccount() {}

    /**
     * Maps a local row: the row's contact phone number becomes extPhoneNum and its role becomes
     * gameRoleName, while gameAccountId is left at 0. This is the only constructor that sets
     * serverName.
     */
    public GameAccount(DaiLianAccountTable daiLianAccount) {
        this.extPhoneNum = daiLianAccount.getContactPhotoNo();
        this.gameAccount = daiLianAccount.getGameAccount();
        this.gamePassword = daiLianAccount.getGamePassword();
        this.gameServer = daiLianAccount.getGameServer();
        this.serverName = daiLianAccount.getServerName();
        this.gameRoleName = daiLianAccount.getGameRole();
    }

    /**
     * Leaves gameAccountId at 0 and extPhoneNum, gameRoleName and serverName null; the overloads
     * below add the role, then the id, then the phone number.
     */
    public GameAccount(String gameAccount, String gamePassword, String gameServer) {
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
    }

    public GameAccount(String gameAccount, String gamePassword, String gameServer, String gameRoleName) {
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.gameRoleName = gameRoleName;
    }

    public GameAccount(int gameAccountId, String gameAccount, String gamePassword, String gameServer, String gameRoleName) {
        this.gameAccountId = gameAccountId;
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.gameRoleName = gameRoleName;
    }

    public GameAccount(int gameAccountId, String extPhoneNum, String gameAccount, String gamePassword, String gameServer, String gameRoleName) {
        this.gameAccountId = gameAccountId;
        this.extPhoneNum = extPhoneNum;
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.gameRoleName = gameRoleName;
    }

    public int getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(int gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getExtPhoneNum() {
        return extPhoneNum;
    }

    public void setExtPhoneNum(String extPhoneNum) {
        this.extPhoneNum = extPhoneNum;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(String gameAccount) {
        this.gameAccount = gameAccount;
    }

    public String getGamePassword() {
        return gamePassword;
    }

    public void setGamePassword(String gamePassword) {
        this.gamePassword = gamePassword;
    }

    public String getGameServer() {
        return gameServer;
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    /**
     * Passes the current extPhoneNum on to the four-argument overload, so only password, server
     * and role change.
     */
    public void update(String gamePassword, String gameServer, String gameRoleName) {
        update(gamePassword, gameServer, gameRoleName, this.extPhoneNum);
    }

    /**
     * Overwrites all four fields with whatever is passed, null included; gameAccountId,
     * gameAccount and serverName are not touched here.
     */
    public void update(String gamePassword, String gameServer, String gameRoleName, String extPhoneNum) {
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.gameRoleName = gameRoleName;
        this.extPhoneNum = extPhoneNum;
    }

    /**
     * Returns null both when the "gameaccount" key is absent and when reading throws an
     * IOException, so every caller must check for null; the exception is only printed.
     */
    public static GameAccount parseGameAccountObject(String jsonStr) {

        GameAccount gameAccount = null;

        try {

            ObjectMapper mapper = new ObjectMapper();

            JsonNode jsonNode = mapper.readTree(jsonStr);
            JsonNode jsonNodeGameAccount = jsonNode.get(JsonTag);
            if(jsonNodeGameAccount != null) {
                // The node is written back to text and bound to GameAccount through the no-arg
                // constructor and the setters.
                gameAccount = mapper.readValue(jsonNodeGameAccount.toString(), GameAccount.class);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return gameAccount;
    }

    @Override
    public String toString() {
        // serverName is printed under the label gameServerName.
        return "GameAccount{" +
                "gameAccountId=" + gameAccountId +
                ", extPhoneNum='" + extPhoneNum + '\'' +
                ", gameAccount='" + gameAccount + '\'' +
                ", gamePassword='" + gamePassword + '\'' +
                ", gameServer='" + gameServer + '\'' +
                ", gameServerName='" + serverName + '\'' +
                ", gameRoleName='" + gameRoleName + '\'' +
                '}';
    }
}
