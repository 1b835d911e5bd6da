/*
 * Brings the local game and platform tables in line with the server's game list. It first asks for
 * the server's list version. If that differs from the saved version, it requests the upgrade for
 * the local version, then writes each returned game and its platform. It saves the server version
 * after all the rows are written. The two replies come to the same onResponse, told apart by
 * request code, and the serverVersion field carries the version from the first reply to the
 * second. The listener hears finished or failed.
 */
package com.elretro.shouyouxia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.game.GameService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.PlatformTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;

import java.io.IOException;
import java.util.List;

public class UpgradeGamesTask extends AsyncTask<Void, Void, Void> implements ServiceListener {
    private Context context;
    private UpdateGamesListener updateGamesListener;
    /**
     * Set from the version reply and saved once the upgrade reply has been written, so it is only
     * valid after the first response.
     */
    private int serverVersion;

    public UpgradeGamesTask(Context context, UpdateGamesListener updateListener) {
        this.context = context;
        this.updateGamesListener = updateListener;

    }

    @Override
    protected Void doInBackground(Void... params) {

        checkGameListVersion();

        return null;
    }

    @Override
    public void onResponse(int requestCode, com.elretro.shouyouxia.http.Status status, String data) {
        // An error status from either request reports failure and changes nothing stored.
        if (status.getState() != 0) {
            if (updateGamesListener != null) {
                updateGamesListener.onGameUpdateFailed();
            }
            return;
        }
        if (requestCode == RequestCode.HTTP_GAME_VERSION) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode rootNode = mapper.readTree(data);
                JsonNode versionNode = rootNode.get("version");
                // The version is read as an Integer from the reply's "version" field. A parse
                // failure is caught below as a failed update.
                int version = mapper.readValue(versionNode.toString(), Integer.class);
                UserConstantTable userConstantTable = UserConstantTable.userConstant();
                int localVersion = userConstantTable.getGameListVersion();
                serverVersion = version;
                Log.i(UpgradeGamesTask.class.getSimpleName(), "local version " + localVersion + " server version " + version);
                // Any mismatch triggers the upgrade, not only a newer server version. For example,
                // local 3 against server 5 calls updateGameList(3), while 5 against 5 finishes at
                // once.
                if (localVersion != version) {
                    updateGameList(localVersion);
                } else {
                    //不需要更新
                    if (updateGamesListener != null) {
                        updateGamesListener.onGameUpdateFinished();
                    }

                }

            } catch (IOException e) {
                if (updateGamesListener != null) {
                    updateGamesListener.onGameUpdateFailed();
                }
            }
        } else if (requestCode == RequestCode.HTTP_GAME_UPGRADE) {
            List<Game> games = Game.parseGamesObject(data);
            for (Game game : games) {
                // The platform is inserted or updated first, so the game row can link to the saved
                // platform record.
                PlatformTable platformStored = PlatformTable.platformTable(game.getPlatform().getPlatformId());
                if (platformStored == null) {
                    platformStored = new PlatformTable(game.getPlatform());
                } else {
                    platformStored.updatePlatform(game.getPlatform());
                }
                platformStored.save();

                // A game row is looked up by game id; an existing row is updated in place rather
                // than inserted again.
                GameManagerTable gameTableStored = GameManagerTable.gameTable(game.getGameId());
                if (gameTableStored == null) {
                    gameTableStored = new GameManagerTable(game);
                    gameTableStored.setPlatform(platformStored);
                } else {
                    gameTableStored.update(game, platformStored);
                }
                gameTableStored.save();
                // This query only feeds the log line below.
                List<GameManagerTable> tables = new Select()
                        .from(GameManagerTable.class)
                        .where("gameId = ?", game.getGameId())
                        .execute();
                Log.i(getClass().getSimpleName(), "update games  " + tables.toString());
            }

            // The version is stored only after every game is written, so a failure partway through
            // leaves the old version and the next check fetches again.
            if (updateGamesListener != null) {
                UserConstantTable userConstantTable = UserConstantTable.userConstant();
                userConstantTable.setGameListVersion(serverVersion);
                userConstantTable.save();
                updateGamesListener.onGameUpdateFinished();
            }

        }
    }


    /**
     * 检查游戏列表数据库中数据版本
     */
    private void checkGameListVersion() {
        // Both request methods share one lazily created service, with this task as its listener.
        if (gameService == null) {
            gameService = GameService.getInstance(this);
        }
        gameService.checkGameListVersion(RequestCode.HTTP_GAME_VERSION);
    }

    /**
     * 更新游戏列表
     */
    private void updateGameList(int version) {
        if (gameService == null) {
            gameService = GameService.getInstance(this);
        }
        User user = ShouYouXiaApplication.getCurrentUser();
        // Needs a current user, because its id and password are sent with the request. The local
        // version is sent, not the server's.
        gameService.upgradeGameList(RequestCode.HTTP_GAME_UPGRADE, user.getId(), user.getPassword(), version);
    }

    //holding services
    private GameService gameService;

    public interface UpdateGamesListener {
        void onGameUpdateFinished();

        void onGameUpdateFailed();
    }
}
