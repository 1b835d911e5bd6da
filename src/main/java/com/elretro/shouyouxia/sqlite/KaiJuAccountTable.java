/*
 * Stores one game's account login, password, server and server name as an ActiveAndroid row keyed
 * by gameId. Rows are created through the full constructor, changed through updata and found again
 * by game id. Changes stay in memory until Model.save() is called.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

public class KaiJuAccountTable extends Model {

    @Column(name="gameId")
    private int gameId;

    @Column(name="gameAccount")
    private String gameAccount;

    @Column(name="gamePassword")
    private String gamePassword;

    @Column(name="gameServer")
    private String gameServer;

    @Column(name="serverName")
    private String serverName;

    public KaiJuAccountTable(){

    }

    /**
     * All values are stored exactly as given, including nulls.
     */
    public KaiJuAccountTable(int gameId,String gameAccount,String gamePassword,String gameServer,String serverName){
        this.gameId = gameId;
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.serverName = serverName;
    }

    /**
     * Overwrites the four account details and keeps gameId, so the row still belongs to the same
     * game.
     */
    public void updata(String gameAccount,String gamePassword,String gameServer,String serverName){
        this.gameAccount = gameAccount;
        this.gamePassword = gamePassword;
        this.gameServer = gameServer;
        this.serverName = serverName;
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

    public String getGameServer() {
        return gameServer;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * gameId is not declared unique, so only one row is returned when several match. The result is
     * null when no row matches.
     */
    public static KaiJuAccountTable selectKaiJuDataWithGameId(int gameId){
        KaiJuAccountTable kaiJuAccountTable = new Select().from(KaiJuAccountTable.class).where("gameId = ?",gameId).executeSingle();
        if(kaiJuAccountTable!=null){
            return kaiJuAccountTable;
        }
        return null;
    }

    /**
     * Deletes every row in the table, across all games.
     */
    public static void deleteData(){
        new Delete().from(KaiJuAccountTable.class).execute();
    }
}
