// Backend stand-in for .../PortalWebApp/focus/* (FocusService): the games a user follows, each with its three
// switches (top-up, dailian, kaiju). Replies carry Focus as the app reads it: focusId, focus_cz/dl/kj, focusGame.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class FocusService implements Backend.Service {
    public static class Focus {
        public int focusId, gameId;
        public String userId;
        public boolean cz, dl, kj;
    }

    /** Every user's followed games by focusId, in the order they were followed. */
    public final Map<Integer, Focus> focuses = new LinkedHashMap<>();
    private int nextFocus = 1;
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("focus/list", c -> {
            store.user(c.text("userId"));
            ObjectNode data = Backend.json();
            ArrayNode list = data.putArray("focuses");
            for (Focus focus : focuses.values()) {
                if (focus.userId.equals(c.text("userId"))) {
                    list.add(json(focus));
                }
            }
            return data;
        });
        // Deleting a focus that is gone already (a retried POST) is no error; the app sends no userId here.
        backend.route("focus/delete", c -> {
            focuses.remove(c.integer("focusId"));
            return Backend.json();
        });
        // focusId 0 follows the game (the user's existing focus on it when there is one), else sets the switches.
        backend.route("focus/saveupdate", c -> {
            String userId = store.user(c.text("userId")).id;
            Focus focus = focuses.get(c.integer("focusId"));
            if (c.integer("focusId") == 0) {
                if (store.game(c.integer("gameId")) == null) {
                    throw Backend.refuse(42);
                }
                for (Focus old : focuses.values()) {
                    if (old.userId.equals(userId) && old.gameId == c.integer("gameId")) {
                        focus = old;
                    }
                }
                if (focus == null) {
                    focus = new Focus();
                    focus.focusId = nextFocus++;
                    focus.userId = userId;
                    focus.gameId = c.integer("gameId");
                    focuses.put(focus.focusId, focus);
                }
            } else if (focus == null || !focus.userId.equals(userId)) {
                throw Backend.refuse(52);
            }
            focus.cz = c.bool("focus_cz");
            focus.dl = c.bool("focus_dl");
            focus.kj = c.bool("focus_kj");
            ObjectNode data = Backend.json();
            data.set("focus", json(focus));
            return data;
        });
    }

    private ObjectNode json(Focus focus) {
        ObjectNode node = Backend.json();
        node.put("focusId", focus.focusId).put("focus_cz", focus.cz).put("focus_dl", focus.dl)
                .put("focus_kj", focus.kj).set("focusGame", store.game(focus.gameId));
        return node;
    }
}
