/*
 * Keeps app-wide flags and the stored game list version as columns of a table read back as one row
 * through userConstant. The game loader treats a negative gameListVersion as meaning no game list
 * has been loaded. It replaces that value with the version found in its XML.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "UserConstantTable")

public class UserConstantTable extends Model {
    @Column(name = "firstHandleDL")
    private boolean firstHandleDL = true;

    /**
     * The starting value of -1 marks that no game list has been loaded yet; InitiateGamesTask
     * reloads games only while the value stays negative.
     */
    @Column(name = "gameListVersion")
    private int gameListVersion = -1;

    @Column(name = "hasSeeGuideView")
    private boolean hasSeeGuideView = false;

    @Column(name = "umengFocusUpdated")
    private boolean umengFocusUpdated = false;

    public boolean isFirstHandleDL() {
        return firstHandleDL;
    }

    public void setFirstHandleDL(boolean firstHandleDL) {
        this.firstHandleDL = firstHandleDL;
    }


    public int getGameListVersion() {
        return gameListVersion;
    }

    public void setGameListVersion(int gameListVersion) {
        this.gameListVersion = gameListVersion;
    }

    public boolean isHasSeeGuideView() {
        return hasSeeGuideView;
    }

    public void setHasSeeGuideView(boolean hasSeeGuideView) {
        this.hasSeeGuideView = hasSeeGuideView;
    }

    public boolean isUmengFocusUpdated() {
        return umengFocusUpdated;
    }

    public void setUmengFocusUpdated(boolean umengFocusUpdated) {
        this.umengFocusUpdated = umengFocusUpdated;
    }

    /**
     * Returns whichever row the query yields first, or null when the table is empty, so any caller
     * that dereferences the result needs a row to have been saved already.
     */
    public static UserConstantTable userConstant() {
        return new Select().from(UserConstantTable.class).executeSingle();
    }

    @Override
    public String toString() {
        return "UserConstantTable{" +
                "firstHandleDL=" + firstHandleDL +
                ", gameListVersion=" + gameListVersion +
                ", hasSeeGuideView=" + hasSeeGuideView +
                ", umengFocusUpdated=" + umengFocusUpdated +
                '}';
    }
}
