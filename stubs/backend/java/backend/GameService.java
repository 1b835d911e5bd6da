// Backend stand-in for .../PortalWebApp/game/* (GameService): the game catalogue's version (GET) and the whole
// catalogue for a user whose list is at another version. The catalogue is Store.games, read from the app's assets.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class GameService implements Backend.Service {
    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        // The app's own "all games" row shows this icon.
        store.placeholder("icon/all.png");
        backend.route("game/version/", c -> Backend.json().put("version", store.gameVersion));
        backend.route("game/upgrade", c -> {
            store.auth(c.text("userId"), c.text("userPassword"));
            ObjectNode data = Backend.json();
            ArrayNode games = data.putArray("games");
            for (ObjectNode game : store.games.values()) {
                games.add(game.deepCopy());
            }
            return data;
        });
    }
}
