/*
 * Older copy of the game catalog cache, stored in its own "GameTable" table and marked deprecated.
 * Each row links a unique game id to its permission flags, name, icon, platform and a one-letter
 * pinyin index, and has no tags or hot flags. The static queries build their WHERE strings the
 * same way as GameManagerTable. They skip the gameId 0 row, optionally filter on one boolean
 * column, optionally exclude other platforms, and sort by the index letter. Because the two tables
 * are separate, rows written here never appear in GameManagerTable queries, and the reverse is
 * also true.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.elretro.shouyouxia.lib.CharacterParser;
import com.elretro.shouyouxia.model.Game;

import java.util.ArrayList;
import java.util.List;

@Table(name = "GameTable")
@Deprecated
public class GameTable extends Model {

    /**
     * The unique constraint allows at most one row per game id in this table.
     */
    @Column(name = "gameId", unique = true)
    private int gameId;

    @Column(name = "allowed_cz")
    private boolean allowedCz;

    @Column(name = "allowed_dl")
    private boolean allowedDl;

    @Column(name = "allowed_kj")
    private boolean allowedKj;

    @Column(name = "game_name")
    private String gameName;

    @Column(name = "icon")
    private String icon;

    /**
     * Saved as the referenced PlatformTable row's id, which the "platform <> id" conditions rely
     * on.
     */
    @Column(name = "platform")
    private PlatformTable platform;

    @Column(name = "pinyin")
    private String pinyin;

    public GameTable() {
    }

    /**
     * Builds a new PlatformTable from the game's platform, while update takes an existing one.
     */
    public GameTable(Game game) {
        this.gameId = game.getGameId();
        this.allowedCz = game.isAllowedCz();
        this.allowedDl = game.isAllowedDl();
        this.allowedKj = game.isAllowedKj();
        this.gameName = game.getGameName();
        this.icon = game.getIcon();
        this.platform = new PlatformTable(game.getPlatform());
        setGamePinyin();
    }

    /**
     * The game id stays the same; the index letter is recomputed from the new name.
     */
    public void update(Game game, PlatformTable platform) {
        this.allowedCz = game.isAllowedCz();
        this.allowedDl = game.isAllowedDl();
        this.allowedKj = game.isAllowedKj();
        this.gameName = game.getGameName();
        this.icon = game.getIcon();
        this.platform = platform;
        setGamePinyin();
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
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

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public PlatformTable getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformTable platform) {
        this.platform = platform;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Both zero rows and exactly one row return true, so a table holding only one row, such as the
     * gameId 0 row, is still reported as empty.
     */
    public static boolean isGameTableEmpty() {
        int gameTablesCount = new Select().from(GameTable.class).count();
        return gameTablesCount <= 1;
    }

    /**
     * Returns null when no row has this game id.
     */
    public static GameTable gameTable(int gameId) {
        return new Select().from(GameTable.class).where("gameId = ?", gameId).executeSingle();
    }

    public static void deleteAllGames() {
        new Delete().from(GameTable.class).execute();
    }

    public static List<String> getAlphabetList(boolean isAndroidOnly) {
        return getAlphabetList(null, false, isAndroidOnly);
    }

    /**
     * With no column filter and no platform exclusion, the clause is just "gameId <> 0". Each
     * extra condition is appended with " and ", and booleans are compared as 1/0.
     */
    public static List<String> getAlphabetList(String column, boolean value, boolean isAndroidOnly) {
        List<String> alphabetList = new ArrayList<>();

        List<GameTable> gameTables ;
        From from = new Select().from(GameTable.class);

        String where = "gameId <> 0";

        if (column != null) {
            where = where + " and " + column + " = " + (value ? 1 : 0);
        }

        if (isAndroidOnly) {
            List<PlatformTable> platforms = PlatformTable.otherPlatforms();
            for (PlatformTable platform : platforms) {
                where = where + " and platform <> " + platform.getId();
            }
        }

        // One row per index letter, so the returned list has no repeated letters and runs from "#"
        // through "Z".
        gameTables = from.where(where).orderBy("pinyin ASC").groupBy("pinyin").execute();
        for (GameTable gameTable : gameTables) {
            alphabetList.add(gameTable.getPinyin());
        }
        return alphabetList;
    }

    public static List<GameTable> getAllGames(boolean isAndroidOnly) {
        return getAllGames(null, false, isAndroidOnly);
    }

    /**
     * Rows that share a game_name collapse into one entry, and the query does not fix which of
     * them is kept.
     */
    public static List<GameTable> getAllGames(String column, boolean value, boolean isAndroidOnly) {
        From from = new Select().from(GameTable.class);
        String where = "gameId <> 0";

        if (column != null) {
            where = where + " and " + column + " = " + (value ? 1 : 0);
        }

        if (isAndroidOnly) {
            List<PlatformTable> platforms = PlatformTable.otherPlatforms();
            for (PlatformTable platform : platforms) {
                where = where + " and platform <> " + platform.getId();
            }
        }

        return from.where(where).orderBy("pinyin ASC").groupBy("game_name").execute();
    }

    /**
     * All rows with this exact name are returned, without grouping; only the name goes through a
     * bound parameter.
     */
    public static List<GameTable> findGameWithGameName(String gameName, String column, boolean value, boolean isAndroidOnly) {
        String where = "game_name = ?";

        if (column != null) {
            where = where + " and " + column + " = " + (value ? 1 : 0);
        }

        if (isAndroidOnly) {
            List<PlatformTable> platforms = PlatformTable.otherPlatforms();
            for (PlatformTable platform : platforms) {
                where = where + " and platform <> " + platform.getId();
            }
        }

        return new Select().from(GameTable.class).where(where, gameName).execute();
    }

    /**
     * Returns the special gameId 0 row, or null if it has not been stored.
     */
    public static GameTable findAllGame() {
        return new Select().from(GameTable.class).where("gameId = ?", 0).executeSingle();
    }

    /**
     * The spelling must be non-empty or substring throws. A first character outside A–Z after
     * upper-casing, such as a digit, becomes "#".
     */
    private void setGamePinyin() {
        CharacterParser characterParser = new CharacterParser();
        String pinyin = characterParser.getSpelling(gameName).substring(0, 1).toUpperCase();

        if (pinyin.matches("[A-Z]")) {
            this.pinyin = pinyin.toUpperCase();
        } else {
            this.pinyin = "#";
        }
    }

    @Override
    public String toString() {
        return "GameTable{" +
                "gameId=" + gameId +
                ", allowedCz=" + allowedCz +
                ", allowedDl=" + allowedDl +
                ", allowedKj=" + allowedKj +
                ", gameName='" + gameName + '\'' +
                ", icon='" + icon + '\'' +
                ", platform=" + platform +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }
}
