/*
 * Caches the game catalog as ActiveAndroid rows, one per game id, each with its permission flags,
 * hot flags, tags, platform link and a one-letter pinyin index. Rows come from a Game (constructor
 * or update), and the index letter is recomputed each time the name is set from a Game. The static
 * list queries share one way of building the WHERE string: they skip the gameId 0 row (fetched
 * alone by findAllGame), optionally filter on one boolean column, and optionally exclude every
 * platform returned by PlatformTable.otherPlatforms(). Results come back sorted by the index
 * letter.
 */
package com.elretro.shouyouxia.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.elretro.shouyouxia.lib.CharacterParser;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.model.Game;

import java.util.ArrayList;
import java.util.List;

@Table(name = "GameManagerTable")
public class GameManagerTable extends Model {

    /**
     * The unique constraint allows at most one row per game id.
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
     * ActiveAndroid stores a Model field as the referenced row's id. That is why the queries below
     * can compare "platform <> id" directly.
     */
    @Column(name = "platform")
    private PlatformTable platform;

    /**
     * Holds either one uppercase letter A–Z or "#", as written by setGamePinyin.
     */
    @Column(name = "pinyin")
    private String pinyin;

    @Column(name ="gameTags")
    private String tags;

    @Column(name ="kjHot")
    private boolean kjHot;

    @Column(name = "dlHot")
    private boolean dlHot;

    public GameManagerTable() {
    }

    /**
     * Creates a new PlatformTable from the game's platform, whereas update reuses a PlatformTable
     * the caller already has.
     */
    public GameManagerTable(Game game) {
        this.gameId = game.getGameId();
        this.allowedCz = game.isAllowedCz();
        this.allowedDl = game.isAllowedDl();
        this.allowedKj = game.isAllowedKj();
        this.gameName = game.getGameName();
        this.icon = game.getIcon();
        this.platform = new PlatformTable(game.getPlatform());
        this.tags = game.getGameTags();
        this.dlHot = game.isDailianHot();
        this.kjHot = game.isKaijuHot();
        setGamePinyin();
    }

    /**
     * The copy is built through the no-arg constructor, so it does not carry this object's row
     * identity. Its platform is the same PlatformTable reference, not a duplicate.
     */
    public GameManagerTable copy(){
        GameManagerTable copy = new GameManagerTable();
        copy.gameId = this.gameId;
        copy.allowedCz = this.allowedCz;
        copy.allowedKj = this.allowedKj;
        copy.allowedDl = this.allowedDl;
        copy.gameName = this.gameName;
        copy.icon = this.icon;
        copy.platform = this.platform;
        copy.tags = this.tags;
        copy.dlHot = this.dlHot;
        copy.kjHot = this.kjHot;
        copy.pinyin = this.pinyin;
        return copy;
    }

    /**
     * gameId is left unchanged. The pinyin letter is recomputed at the end because gameName may
     * have changed.
     */
    public void update(Game game, PlatformTable platform) {
        this.allowedCz = game.isAllowedCz();
        this.allowedDl = game.isAllowedDl();
        this.allowedKj = game.isAllowedKj();
        this.gameName = game.getGameName();
        this.icon = game.getIcon();
        this.platform = platform;
        this.tags = game.getGameTags();
        this.dlHot = game.isDailianHot();
        this.kjHot = game.isKaijuHot();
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



    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isKjHot() {
        return kjHot;
    }

    public void setKjHot(boolean kjHot) {
        this.kjHot = kjHot;
    }

    public boolean isDlHot() {
        return dlHot;
    }

    public void setDlHot(boolean dlHot) {
        this.dlHot = dlHot;
    }

    /**
     * A count of 0 or 1 counts as empty, so a table holding only a single row, such as the gameId
     * 0 row, is reported as empty.
     */
    public static boolean isGameTableEmpty() {
        int gameTablesCount = new Select().from(GameManagerTable.class).count();
        return gameTablesCount <= 1;
    }

    /**
     * Returns null when no row has this game id.
     */
    public static GameManagerTable gameTable(int gameId) {
        return new Select().from(GameManagerTable.class).where("gameId = ?", gameId).executeSingle();
    }

    public static void deleteAllGames() {
        new Delete().from(GameManagerTable.class).execute();
    }

    public static List<String> getAlphabetList(boolean isAndroidOnly) {
        return getAlphabetList(null, false, isAndroidOnly);
    }

    /**
     * With column "allowed_dl", value true and other platforms with ids 2 and 3, the clause
     * becomes "gameId <> 0 and allowed_dl = 1 and platform <> 2 and platform <> 3". Booleans are
     * compared as 1/0 because that is how they are stored. The column name is concatenated as is,
     * so it must be a real column of this table.
     */
    public static List<String> getAlphabetList(String column, boolean value, boolean isAndroidOnly) {
        List<String> alphabetList = new ArrayList<>();

        List<GameManagerTable> gameTables ;
        From from = new Select().from(GameManagerTable.class);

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

        // Grouping by pinyin yields one row per index letter, so each letter appears once in
        // ascending order. Under SQLite's default byte ordering, "#" sorts before "A".
        gameTables = from.where(where).orderBy("pinyin ASC").groupBy("pinyin").execute();
        for (GameManagerTable gameTable : gameTables) {
            alphabetList.add(gameTable.getPinyin());
        }
        return alphabetList;
    }

    public static List<GameManagerTable> getAllGames(boolean isAndroidOnly) {
        return getAllGames(null, false, isAndroidOnly);
    }

    /**
     * Grouping by game_name collapses rows that share a name, for example one game listed on two
     * platforms, into a single entry. The query does not fix which of those rows is returned.
     */
    public static List<GameManagerTable> getAllGames(String column, boolean value, boolean isAndroidOnly) {
        From from = new Select().from(GameManagerTable.class);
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
     * Same filters as getAllGames, plus a required hot flag: kjHot when isKJPage is true,
     * otherwise dlHot.
     */
    public static List<GameManagerTable> getHotGames(String column, boolean value, boolean isAndroidOnly,boolean isKJPage){
        From from = new Select().from(GameManagerTable.class);
        String where = "gameId <> 0";

        if (column != null) {
            where = where + " and " + column + " = " + (value ? 1 : 0);
        }

        if(isKJPage){
            where += " and  kjHot = 1";
        }else{
            where += " and  dlHot = 1";
        }

        if (isAndroidOnly) {
            List<PlatformTable> platforms = PlatformTable.otherPlatforms();
            for (PlatformTable platform : platforms) {
                where = where + " and platform <> " + platform.getId();
            }
        }
        from = from.where(where).orderBy("pinyin ASC").groupBy("game_name");
        Log.debug(GameManagerTable.class,"where clause is " + where);

        return from.execute();

    }


    /**
     * Only the game name is bound as a parameter; the other conditions are concatenated as in the
     * list queries. There is no grouping, so every row with that name is returned, such as one per
     * platform.
     */
    public static List<GameManagerTable> findGameWithGameName(String gameName, String column, boolean value, boolean isAndroidOnly) {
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

        return new Select().from(GameManagerTable.class).where(where, gameName).execute();
    }

    /**
     * The gameId 0 row is the one row that all the list queries above exclude.
     */
    public static GameManagerTable findAllGame() {
        return new Select().from(GameManagerTable.class).where("gameId = ?", 0).executeSingle();
    }

    /**
     * getSpelling must return a non-empty string, or substring(0, 1) throws. For example, a
     * spelling of "wangzhe" gives "W", while a spelling starting with "3" fails the A–Z test and
     * gives "#".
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
        return "GameManagerTable{" +
                "gameId=" + gameId +
                ", allowedCz=" + allowedCz +
                ", allowedDl=" + allowedDl +
                ", allowedKj=" + allowedKj +
                ", gameName='" + gameName + '\'' +
                ", icon='" + icon + '\'' +
                ", platform=" + platform +
                ", pinyin='" + pinyin + '\'' +
                ", tags='" + tags + '\'' +
                ", kjHot=" + kjHot +
                ", dlHot=" + dlHot +
                '}';
    }
}
