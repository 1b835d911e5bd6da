// Backend stand-in for .../api/chongzhi/* (ChongzhiService): top-up items per game (allowedCz games), the game account
// a user last topped up per game, and top-up orders (unpay -pay-> new -operator-> handling -> done -comment->
// confirmed; unpay -revoke-> revoke). Bodies are ChongzhiRequestContext; replies {"order"} / {"orders"} (ChongzhiOrder).
// Also helpers for ScService and WalletDetailService: items, price, payment (wallet, or KaijuService.signed), paging.
// Tests play the operator with ChongzhiService.advance(orderId).
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChongzhiService implements Backend.Service {
    private Store store;
    /** Orders, newest first, as the app's ChongzhiOrder reads them; orderId -> user id. */
    private final List<ObjectNode> orders = new ArrayList<>();
    private final Map<String, String> owners = new HashMap<>();
    /** "userId/gameId" -> the GameAccount last used for that game. */
    private final Map<String, ObjectNode> accounts = new HashMap<>();
    private int nextAccount = 1;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("chongzhi/request", c -> {
            store.user(c.text("userId"));
            ObjectNode game = store.game(c.integer("gameId"));
            if (game == null || !game.path("allowedCz").asBoolean()) {
                throw Backend.refuse(94);
            }
            ObjectNode data = Backend.json();
            data.set("chongzhis", items(c.integer("gameId"), false));
            ObjectNode account = accounts.get(c.text("userId") + "/" + c.integer("gameId"));
            if (account != null) {
                data.set("gameaccount", account);
            }
            return data;
        });
        backend.route("chongzhi/submit", c -> {
            store.user(c.text("userId"));
            ObjectNode game = store.game(c.integer("gameId"));
            if (game == null || !game.path("allowedCz").asBoolean()) {
                throw Backend.refuse(42);
            }
            JsonNode given = c.node("gameAccount");
            if (given == null || given.path("gameAccount").asText("").trim().isEmpty()
                    || given.path("gamePassword").asText("").isEmpty() || given.path("gameServer").asText("").isEmpty()
                    || given.path("gameRoleName").asText("").trim().isEmpty()) {
                throw Backend.refuse(94);
            }
            double price = price(c.integer("gameId"), false, c.node("chongzhiContents"));
            ObjectNode account = Backend.json();
            int id = given.path("gameAccountId").asInt();
            account.put("gameAccountId", id != 0 ? id : nextAccount++);
            for (String key : new String[]{"gameAccount", "gamePassword", "gameServer", "serverName", "gameRoleName",
                    "extPhoneNum"}) {
                account.put(key, given.path(key).asText(null));
            }
            accounts.put(c.text("userId") + "/" + c.integer("gameId"), account);
            ObjectNode order = Backend.json();
            order.put("orderId", store.newOrderId()).put("price", price).set("game", game);
            order.set("gameAccount", account.deepCopy());
            order.put("rest", c.text("rest")).put("state", "unpay").putNull("appeal").put("createTime", Store.now())
                    .putNull("doneTime");
            orders.add(0, order);
            owners.put(order.get("orderId").asText(), c.text("userId"));
            return Backend.json().set("order", order);
        });
        backend.route("chongzhi/pay", c -> {
            User user = store.user(c.text("userId"));
            ObjectNode order = order(c.text("chongzhiOrderId"), user.id, "unpay");
            return pay(store, user, c.node("pay"), order.get("price").asDouble(), "cz", order.get("orderId").asText(),
                    "cz", () -> order.put("state", "new"));
        });
        backend.route("chongzhi/order/list", c -> {
            store.user(c.text("userId"));
            List<ObjectNode> mine = new ArrayList<>();
            for (ObjectNode order : orders) {
                if (c.text("userId").equals(owners.get(order.get("orderId").asText()))
                        && !"revoke".equals(order.get("state").asText())
                        && KaijuService.tab(c.text("type"), order.get("state").asText(), "new", "handling")) {
                    mine.add(order);
                }
            }
            return Backend.json().set("orders", page(mine, c.integer("page"), c.integer("size")));
        });
        backend.route("chongzhi/revoke", c -> {
            order(c.text("chongzhiOrderId"), store.user(c.text("userId")).id, "unpay").put("state", "revoke");
            return Backend.json();
        });
        // The app's ChongzhiOrder has no comment: the comment only confirms the order.
        backend.route("chongzhi/comment", c -> Backend.json().set("order",
                order(c.text("chongzhiOrderId"), null, "done").put("state", "confirmed")));
        backend.route("chongzhi/appeal", c -> {
            ObjectNode order = order(c.text("chongzhiOrderId"), null, null);
            if (order.get("state").asText().matches("unpay|revoke")) {
                throw Backend.refuse(52);
            }
            if (order.get("appeal").isNull()) {
                order.set("appeal", KaijuService.appeal(store, c.text("description")));
            }
            return Backend.json().set("order", order);
        });
    }

    /** The order with that id (of that user unless null, in that state unless null), or refusal 52. */
    private ObjectNode order(String orderId, String userId, String state) {
        for (ObjectNode order : orders) {
            if (order.get("orderId").asText().equals(orderId)
                    && (userId == null || userId.equals(owners.get(orderId)))
                    && (state == null || state.equals(order.get("state").asText()))) {
                return order;
            }
        }
        throw Backend.refuse(52);
    }

    /** An operator's next step on a paid top-up order: new -> handling -> done. */
    public static void advance(String orderId) throws Exception {
        Backend backend = Backend.startOnce();
        synchronized (backend.store) {
            ObjectNode order = backend.service(ChongzhiService.class).order(orderId, null, null);
            if ("new".equals(order.get("state").asText())) {
                order.put("state", "handling");
            } else if ("handling".equals(order.get("state").asText())) {
                order.put("state", "done").put("doneTime", Store.now());
            }
        }
    }

    // ---- shared with ScService and WalletDetailService ----

    /** A game's top-up items (Chongzhi JSON): plain ones at 95%, first-charge ones (sc) at half price. */
    static ArrayNode items(int gameId, boolean sc) {
        ArrayNode items = Backend.MAPPER.createArrayNode();
        int[] prices = sc ? new int[]{6, 30, 68, 128} : new int[]{6, 30, 68, 128, 328, 648};
        float discount = sc ? 0.5f : 0.95f;
        for (int i = 0; i < prices.length; i++) {
            items.addObject().put("chongzhiId", (sc ? "sc" : "cz") + gameId + "-" + i)
                    .put("curPrice", (float) Math.ceil(prices[i] * discount)).put("origPrice", (float) prices[i])
                    .put("discount", discount).put("description", (sc ? "首充" : "") + prices[i] * 10 + "点券")
                    .put("type", sc ? "sc" : "cz").put("sc", sc);
        }
        return items;
    }

    /** The total of chongzhiContents {chongzhiId: count} at the items' current prices; 52 for an unknown item. */
    static double price(int gameId, boolean sc, JsonNode contents) {
        double total = 0;
        ArrayNode items = items(gameId, sc);
        if (contents == null) {
            throw Backend.refuse(52);
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = contents.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> content = it.next();
            JsonNode item = null;
            for (JsonNode candidate : items) {
                if (candidate.get("chongzhiId").asText().equals(content.getKey())) {
                    item = candidate;
                }
            }
            if (item == null || content.getValue().asInt() < 0) {
                throw Backend.refuse(52);
            }
            total += content.getValue().asInt() * item.get("curPrice").asDouble();
        }
        if (total <= 0) {
            throw Backend.refuse(52);
        }
        return total;
    }

    /**
     * A payment reply for an order: by the Alipay or WeChat SDK, KaijuService.signed (the SDK's order string; the order
     * stays unpaid); otherwise store.pay (coupon and wallet with its password; refusals 22/24/31), then paid runs.
     */
    static ObjectNode pay(Store store, User user, JsonNode pay, double total, String forType, String orderId,
                          String orderType, Runnable paid) {
        if (KaijuService.external(pay)) {
            return KaijuService.signed(user, pay, orderId, orderType);
        }
        store.pay(user, pay, total, forType, orderId, orderType);
        paid.run();
        return Backend.paymentReply(user);
    }

    /** Page (1-based) of size rows. */
    static ArrayNode page(List<ObjectNode> rows, int page, int size) {
        ArrayNode out = Backend.MAPPER.createArrayNode();
        for (int i = Math.max(page - 1, 0) * size; i >= 0 && i < rows.size() && i < Math.max(page, 1) * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
