// Backend stand-in for .../ServiceWebApp/scaccount/* (ScService): first-charge accounts, STOCK per allowedCz game.
// check lists the game's first-charge items (52 when none is left), submit/order makes an unpaid account (not listed),
// pay issues its game account (state paydone, gameServer "0"), push/role takes the role and server (wait), the
// operator charges it (done, ScService.advance(scAccountId) in tests), comment confirms it, appeal at any paid state.
// Bodies are SCRequestContext; replies {"scAccountId"} / {"scAccount"} / {"scAccounts"} (ScAccount).
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScService implements Backend.Service {
    static final int STOCK = 5;
    private Store store;
    /** Accounts, newest first, as the app's ScAccount reads them (state "unpay" until paid); id -> user id. */
    private final List<ObjectNode> accounts = new ArrayList<>();
    private final Map<String, String> owners = new HashMap<>();
    private final Random random = new Random();
    private int nextAccount = 1, nextComment = 1;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("scaccount/check", c -> {
            store.user(c.text("userId"));
            return Backend.json().set("chongzhis", ChongzhiService.items(available(c.integer("gameId")), true));
        });
        backend.route("scaccount/submit/order", c -> {
            store.user(c.text("userId"));
            int gameId = available(c.integer("gameId"));
            ObjectNode account = Backend.json();
            account.put("scAccountId", store.newOrderId()).set("game", store.game(gameId));
            account.put("price", ChongzhiService.price(gameId, true, c.node("chongzhiContents"))).putNull("gameAccount")
                    .put("updateTime", Store.now()).putNull("lockTime").put("state", "unpay").putNull("comment")
                    .putNull("appeal");
            accounts.add(0, account);
            owners.put(account.get("scAccountId").asText(), c.text("userId"));
            return Backend.json().put("scAccountId", account.get("scAccountId").asText());
        });
        backend.route("scaccount/pay", c -> {
            User user = store.user(c.text("userId"));
            ObjectNode account = account(c.text("scAccountId"), user.id);
            if (!"unpay".equals(account.get("state").asText())) {
                throw Backend.refuse(52);
            }
            return ChongzhiService.pay(store, user, c.node("pay"), account.get("price").asDouble(), "cz",
                    account.get("scAccountId").asText(), "sc", () -> {
                        account.put("state", "paydone").put("updateTime", Store.now()).putObject("gameAccount")
                                .put("gameAccountId", nextAccount++)
                                .put("gameAccount", "sc" + account.path("game").path("gameId").asInt() + random.nextInt(1000000))
                                .put("gamePassword", String.format("%06d", random.nextInt(1000000)))
                                .put("gameServer", "0").putNull("serverName").putNull("gameRoleName").putNull("extPhoneNum");
                    });
        });
        backend.route("scaccount/user/list", c -> {
            store.user(c.text("userId"));
            List<ObjectNode> mine = new ArrayList<>();
            for (ObjectNode account : accounts) {
                String state = account.get("state").asText();
                if (c.text("userId").equals(owners.get(account.get("scAccountId").asText())) && !"unpay".equals(state)
                        && !"revoke".equals(state) && KaijuService.tab(c.text("type"), state, "paydone", "wait")) {
                    mine.add(account);
                }
            }
            return Backend.json().set("scAccounts", ChongzhiService.page(mine, c.integer("page"), c.integer("size")));
        });
        backend.route("scaccount/push/role", c -> {
            ObjectNode account = paid(c.text("scAccountId"), store.user(c.text("userId")).id);
            ((ObjectNode) account.get("gameAccount")).put("gameRoleName", c.text("roleName"))
                    .put("gameServer", String.valueOf(c.integer("server"))).put("serverName", c.text("serverName"));
            if ("paydone".equals(account.get("state").asText())) {
                account.put("state", "wait");
            }
            return Backend.json().set("scAccount", account.put("updateTime", Store.now()));
        });
        backend.route("scaccount/comment", c -> {
            ObjectNode account = paid(c.text("scAccountId"), store.user(c.text("userId")).id);
            if (!"done".equals(account.get("state").asText())) {
                throw Backend.refuse(52);
            }
            account.put("state", "confirmed").putObject("comment").put("commentId", String.valueOf(nextComment++))
                    .put("evaluation", c.text("evaluation")).put("comments", c.text("comments"))
                    .put("createTime", Store.now());
            return Backend.json().set("scAccount", account);
        });
        backend.route("scaccount/appeal", c -> {
            ObjectNode account = paid(c.text("scAccountId"), store.user(c.text("userId")).id);
            if (account.get("appeal").isNull()) {
                account.set("appeal", KaijuService.appeal(store, c.text("description")));
            }
            return Backend.json().set("scAccount", account);
        });
    }

    /** The game id when it takes top-ups and has a first-charge account left, else refusal 52. */
    private int available(int gameId) {
        ObjectNode game = store.game(gameId);
        int sold = 0;
        for (ObjectNode account : accounts) {
            if (account.path("game").path("gameId").asInt() == gameId && !"unpay".equals(account.get("state").asText())) {
                sold++;
            }
        }
        if (game == null || !game.path("allowedCz").asBoolean() || sold >= STOCK) {
            throw Backend.refuse(52);
        }
        return gameId;
    }

    private ObjectNode account(String scAccountId, String userId) {
        for (ObjectNode account : accounts) {
            if (account.get("scAccountId").asText().equals(scAccountId) && (userId == null
                    || userId.equals(owners.get(scAccountId)))) {
                return account;
            }
        }
        throw Backend.refuse(52);
    }

    private ObjectNode paid(String scAccountId, String userId) {
        ObjectNode account = account(scAccountId, userId);
        if ("unpay".equals(account.get("state").asText())) {
            throw Backend.refuse(52);
        }
        return account;
    }

    /** The operator charges an account whose role was sent: wait -> done. */
    public static void advance(String scAccountId) throws Exception {
        Backend backend = Backend.startOnce();
        synchronized (backend.store) {
            ObjectNode account = backend.service(ScService.class).account(scAccountId, null);
            if ("wait".equals(account.get("state").asText())) {
                account.put("state", "done").put("updateTime", Store.now());
            }
        }
    }
}
