/*
 * Fills the local database from the platform.xml and game.xml assets, and only while no game list
 * version has been stored. doInBackground checks that version in UserConstantTable, clears the
 * game table and saves a catch-all game row with id 0. It then loads platforms and after that
 * games. Platforms must come first, because each game resolves its platform_id_fk against
 * PlatformTable and is dropped when no row matches. Both parsers expect row elements holding field
 * elements whose first attribute names the property to fill.
 */
package com.elretro.shouyouxia.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Xml;

import com.activeandroid.query.Select;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.Platform;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.PlatformTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class InitiateGamesTask extends AsyncTask<Void, Void, Void>
{

    /**
     * Game id given to the catch-all row that is saved before the games from the XML.
     */
    private static final int AllGameId = 0;

    private Context context;

    public InitiateGamesTask(Context context)
    {
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        Log.debug(getClass(), "InitiateGamesTask start");
        // A UserConstantTable row must already exist; without one, userConstant returns null and
        // the next line throws.
        UserConstantTable constantTable = UserConstantTable.userConstant();
        int currentVersion;

        currentVersion = constantTable.getGameListVersion();
        // A stored version of 0 or more means the XML was already loaded, so the whole reload is
        // skipped; any negative value, such as the initial -1, triggers it.
        if (currentVersion >= 0)
        {
            Log.debug(getClass(), "no need to update games");
        }
        else
        {
            // Removes games from an earlier load before the catch-all row is added.
            if (!GameManagerTable.isGameTableEmpty()) {
                GameManagerTable.deleteAllGames();
            }

            // 录入一条属于全部游戏的数据
            GameManagerTable allGame = new GameManagerTable();
            // The catch-all row allows all three services and uses "#" as its pinyin.
            allGame.setAllowedCz(true);
            allGame.setAllowedDl(true);
            allGame.setAllowedKj(true);
            allGame.setGameId(AllGameId);
            allGame.setGameName(context.getResources().getString(R.string.all_game));
            allGame.setIcon("icon/all.png");
            allGame.setPinyin("#");
            allGame.save();

            readPlatform();
            // This query only feeds the count in the log line below.
            List<PlatformTable> platformTables  = new Select().from(PlatformTable.class).execute();
            Log.debug(getClass(), "platform count " + platformTables.size());

            readGames();
        }
        return null;
    }

    /**
     * Loads platform.xml into PlatformTable only when the table has no rows, so platforms saved by
     * an earlier run stay as they are.
     */
    private void readPlatform()
    {
        if (!PlatformTable.isEmpty())
        {
            Log.debug(getClass(), "platform table is empty, no need to xml");
            return;
        }
        try
        {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            InputStream inputStream = getAssetsStream("platform.xml");

            parser.setInput(inputStream, "utf-8"); //设置输入流 并指明编码方式

            // A row start tag begins a new Platform and the matching end tag saves it. Each field
            // tag puts its text into the property named by its first attribute, and unknown names
            // are ignored.
            int eventType = parser.getEventType();
            Platform tmp = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if ("row".equals(parser.getName()))
                        {
                            tmp = new Platform();
                        }
                        else if ("field".equals(parser.getName()))
                        {
                            // A field that appears before any row still gets a Platform to fill.
                            if (tmp == null)
                            {
                                tmp = new Platform();
                            }

                            String strLabel = parser.getAttributeValue(0);
                            switch (strLabel)
                            {
                                case "platform_id":
                                {
                                    // Integer.valueOf throws on text that is not a number; the
                                    // catch below then ends the whole parse, and rows saved before
                                    // that point remain.
                                    int id = Integer.valueOf(parser.nextText());
                                    tmp.setPlatformId(id);
                                    break;
                                }
                                case "platform_name":
                                {
                                    String name = parser.nextText();
                                    tmp.setPlatformName(name);
                                    break;
                                }
                                case "device":
                                {
                                    String devi = parser.nextText();
                                    tmp.setDevice(devi);
                                    break;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("row".equals(parser.getName()))
                        {
                            if (tmp != null)
                            {
                                // 保存到数据库
                                PlatformTable platformTable = new PlatformTable(tmp);
                                platformTable.save();
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads game.xml into GameManagerTable after clearing any games already there, and stores the
     * file's version element in UserConstantTable.
     */
    private void readGames()
    {
        if (!GameManagerTable.isGameTableEmpty())
        {
            // 清除游戏的表
            GameManagerTable.deleteAllGames();
            Log.debug(getClass(), "game manager table is not empty, delete all games");
        }
        // Any exception, a bad number included, stops the parse; games already saved are kept.
        try
        {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            InputStream inputStream = getAssetsStream("game.xml");

            parser.setInput(inputStream, "utf-8"); //设置输入流 并指明编码方式

            int eventType = parser.getEventType();
            Game tmp = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // The version is saved as soon as its tag is read, before any game row is
                        // stored, so doInBackground's version check finds it on the next run
                        // whatever happens later in the file.
                        if ("version".equals(parser.getName()))
                        {
                            // 记录游戏列表的版本
                            int version = Integer.valueOf(parser.nextText());
                            UserConstantTable constantTable = UserConstantTable.userConstant();
                            constantTable.setGameListVersion(version);
                            constantTable.save();
                        }
                        else if ("row".equals(parser.getName()))
                        {
                            tmp = new Game();
                        }
                        else if ("field".equals(parser.getName()))
                        {
                            if (tmp == null)
                            {
                                tmp = new Game();
                            }

                            String strLabel = parser.getAttributeValue(0);

                            switch (strLabel)
                            {
                                case "game_id":
                                {
                                    int id = Integer.valueOf(parser.nextText());
                                    tmp.setGameId(id);
                                    break;
                                }
                                case "game_name":
                                {
                                    String name = parser.nextText();
                                    tmp.setGameName(name);
                                    break;
                                }
                                // The platform is looked up in PlatformTable right away; an id
                                // with no row leaves the game without a platform, and the row end
                                // then skips it.
                                case "platform_id_fk":
                                {
                                    int platformId = Integer.valueOf(parser.nextText());
                                    PlatformTable platformTable = PlatformTable.platformTable(platformId);
                                    if (platformTable != null)
                                    {
                                        Platform platform = new Platform(platformTable);
                                        tmp.setPlatform(platform);
                                    }
                                    break;
                                }
                                case "icon":
                                {
                                    String icon = parser.nextText();
                                    tmp.setIcon(icon);
                                    break;
                                }
                                case "allowed_cz":
                                {
                                    // Flag fields hold integers: 1 sets the flag, and any other
                                    // number, such as 0 or 2, clears it.
                                    int allowCz = Integer.valueOf(parser.nextText());
                                    tmp.setAllowedCz(allowCz == 1);
                                    break;
                                }
                                case "allowed_kj":
                                {
                                    int allowKj = Integer.valueOf(parser.nextText());
                                    tmp.setAllowedKj(allowKj == 1);
                                    break;
                                }
                                case "allowed_dl":
                                {
                                    int allowDl = Integer.valueOf(parser.nextText());
                                    tmp.setAllowedDl(allowDl == 1);
                                    break;
                                }
                                case "game_tags":
                                {
                                    String gameTags = parser.nextText();
                                    tmp.setGameTags(gameTags);
                                    break;
                                }
                                case "is_dailian_hot":
                                {
                                    int dailianHot = Integer.valueOf(parser.nextText());
                                    tmp.setDailianHot(dailianHot == 1);
                                    break;
                                }
                                case "is_kj_hot":
                                {
                                    int kaijuHot = Integer.valueOf(parser.nextText());
                                    tmp.setKaijuHot(kaijuHot == 1);
                                    break;
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("row".equals(parser.getName()))
                        {
                            // A game whose platform is missing or unknown is skipped
                            if (tmp != null && tmp.getPlatform() != null)
                            {
                                // 保存到数据库
                                GameManagerTable gameManagerTable = new GameManagerTable(tmp);
                                // The platform row is fetched again by id so that the saved game
                                // refers to the stored PlatformTable row and not to the Platform
                                // copy held by the Game.
                                PlatformTable platformTable = PlatformTable.platformTable(tmp.getPlatform().getPlatformId());
                                gameManagerTable.setPlatform(platformTable);
                                gameManagerTable.save();

                                // Games that are hot for either service are only logged here; they
                                // are saved like every other game.
                                if (gameManagerTable.isDlHot() || gameManagerTable.isKjHot())
                                {
                                    Log.debug(getClass(), "该游戏为热门游戏:" + gameManagerTable.toString());
                                }
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a file in the app's assets by name; on IOException it logs the error and returns null,
     * which the callers pass on to the parser unchanged.
     */
    private InputStream getAssetsStream(String fileName)
    {
        AssetManager manager;
        InputStream output = null;
        try
        {
            manager = context.getAssets();
            output = manager.open(fileName);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return output;
    }
}
