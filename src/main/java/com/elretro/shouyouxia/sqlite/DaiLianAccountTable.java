/*
 * Holds one game's account details as an ActiveAndroid row keyed by gameId: the login, password,
 * role, server, server name and contact number. Rows are built from a GameAccount or overwritten
 * through update, then looked up again by game id. The changes made here touch only the in-memory
 * object until Model.save() is called on it. Because the class has no @Table annotation,
 * ActiveAndroid derives the table name from the class.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.elretro.shouyouxia.model.GameAccount;

public class DaiLianAccountTable extends Model {

    @Column(name="gameId")
    private int gameId;

    @Column(name="gameAccount")
    private String gameAccount;

    @Column(name="gamePassword")
    private String gamePassword;

    @Column(name="gameRole")
    private String gameRole;

    @Column(name="gameServer")
    private String gameServer;

    @Column(name="serverName")
    private String serverName;

    /**
     * The stored column is named "contactPhonoNo" while the field is contactPhotoNo. Existing rows
     * depend on the column name, so changing it would orphan data already saved.
     */
    @Column(name="contactPhonoNo")
    private String contactPhotoNo;

    public DaiLianAccountTable(){

    }

    /**
     * The gameAccount argument must not be null, since every field except gameId is read from it;
     * the game id is passed in separately.
     */
    public DaiLianAccountTable(int gameId, GameAccount gameAccount){
        this.gameId = gameId;
        this.gameAccount = gameAccount.getGameAccount();
        this.gamePassword = gameAccount.getGamePassword();
        this.gameRole = gameAccount.getGameRoleName();
        this.gameServer = gameAccount.getGameServer();
        this.serverName = gameAccount.getServerName();
        this.contactPhotoNo = gameAccount.getExtPhoneNum();
    }

    /**
     * Replaces every stored detail except gameId, so the row stays tied to the same game after the
     * next save.
     */
    public void update(String gameAccount, String gamePassword, String gameRole,String gameServer,String serverName,String contactPhotoNo){
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameRole = gameRole;
        this.gameServer = gameServer;
        this.serverName = serverName;
        this.contactPhotoNo = contactPhotoNo;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public String getGamePassword() {
        return gamePassword;
    }

    public String getGameRole() {
        return gameRole;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getServerName() {
        return serverName;
    }

    public String getContactPhotoNo() {
        return contactPhotoNo;
    }

    /**
     * gameId has no unique constraint here, so executeSingle returns just one matching row if
     * several exist. It returns null when no row matches.
     */
    public static DaiLianAccountTable selectDaiLianWithGameId(int gameId){
        DaiLianAccountTable daiLianAccountTable = new Select().from(DaiLianAccountTable.class).where("gameId = ?",gameId).executeSingle();
        if(daiLianAccountTable!=null){
            return daiLianAccountTable;
        }
        return null;
    }

    /**
     * Removes every row in the table, not only the rows of one game.
     */
    public static void deleteTable(){
        new Delete().from(DaiLianAccountTable.class).execute();
    }

    @Override
    public String toString() {
        return "DaiLianAccountTable{" +
                "gameId=" + gameId +
                ", gameAccount='" + gameAccount + '\'' +
                ", gamePassword='" + gamePassword + '\'' +
                ", gameRole='" + gameRole + '\'' +
                ", gameServer='" + gameServer + '\'' +
                ", serverName='" + serverName + '\'' +
                ", contactPhotoNo='" + contactPhotoNo + '\'' +
                '}';
    }
}
