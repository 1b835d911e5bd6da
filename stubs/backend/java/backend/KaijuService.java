// Backend stand-in for .../PortalWebApp/kaiju/* (KaijuService): game accounts listed for sale by a seller, the market
// (list/sup), buying (the listing is held for the buyer as "unpay"), paying, the seller's and the buyer's lists,
// revoke, delete, comment, appeal, pinning to the top. Bodies are KaijuRequestContext; replies carry KaijuOrder keys.
// Also holds the payment and list helpers DailianService shares.
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class KaijuService implements Backend.Service {
    /** Charged from the wallet for each pin after an order's first. */
    static final double TOP_FEE = 1;

    /** A listing: state new, unpay (held for buyerId), done (paid), confirmed (rated) or revoke. */
    static class Order {
        String orderId, sellerId, buyerId, description, images, bindings, transactionCode, evaluation, comment;
        String state = "new", createTime = Store.now();
        ObjectNode game, gameAccount, appeal;
        double price;
        int gameId, tops;
        long topTime;
    }

    private final List<Order> orders = new ArrayList<>();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("kaiju/order/publish", c -> {
            User user = store.user(c.text("userId"));
            ObjectNode game = store.game(c.integer("gameId"));
            if (game == null || !game.path("allowedKj").asBoolean()) {
                throw Backend.refuse(42);
            }
            if (c.number("price") > 5000) {
                throw Backend.refuse(28);
            }
            Order order = new Order();
            order.gameAccount = account(c.node("gameAccount"));
            String name = order.gameAccount.path("gameAccount").asText();
            Order other = holder(c.integer("gameId"), name);
            if (other != null) {
                throw Backend.refuse(other.sellerId.equals(user.id) ? 45 : 91);
            }
            if (backend.service(DailianService.class).holds(c.integer("gameId"), name, null)) {
                throw Backend.refuse(75);
            }
            order.orderId = store.newOrderId();
            order.sellerId = user.id;
            order.game = game;
            order.gameId = c.integer("gameId");
            order.description = c.text("description");
            order.images = blank(c.text("images"));
            order.bindings = c.text("bindings");
            order.transactionCode = c.text("transactionCode");
            order.price = Store.money(c.number("price"));
            orders.add(0, order);
            return one(order, user.id);
        });
        backend.route("kaiju/list/sup", c -> {
            JsonNode filter = c.body.path("superKaijuFilter");
            String state = filter.path("transactionStateFilter").asText(null);
            int gameId = filter.path("game").path("gameId").asInt();
            double min = filter.path("minPrice").asDouble(), max = filter.path("maxPrice").asDouble();
            List<Order> found = new ArrayList<>();
            for (Order o : orders) {
                boolean keywords = true;
                for (JsonNode keyword : filter.path("keywords")) {
                    keywords &= o.description != null && o.description.contains(keyword.asText());
                }
                if ((state == null ? o.state.matches("new|done|confirmed") : "new".equals(state) ? o.state.equals("new")
                        : o.state.matches("done|confirmed")) && (gameId == 0 || o.gameId == gameId) && keywords
                        && (!filter.path("hasImage").asBoolean() || o.images != null) && o.price >= min
                        && (max <= 0 || o.price <= max)) {
                    found.add(o);
                }
            }
            String direction = filter.path("priceDirection").asText("");
            found.sort(direction.equals("asc") ? Comparator.comparingDouble(o -> o.price)
                    : direction.equals("desc") ? Comparator.comparingDouble((Order o) -> o.price).reversed()
                    : Comparator.comparingLong((Order o) -> o.topTime).reversed());
            return list(found, filter.path("page").asInt(), filter.path("size").asInt(), o -> view(o, c.text("userId")));
        });
        backend.route("kaiju/order/buy", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (order.sellerId.equals(user.id)) {
                throw Backend.refuse(76);
            }
            if (!(order.state.equals("unpay") && user.id.equals(order.buyerId))) {
                if (!order.state.equals("new")) {
                    throw Backend.refuse(order.state.equals("revoke") ? 102 : order.state.equals("unpay") ? 46 : 51);
                }
                for (Order other : orders) {
                    if (other.state.equals("unpay") && user.id.equals(other.buyerId)) {
                        throw Backend.refuse(101);
                    }
                }
                order.state = "unpay";
                order.buyerId = user.id;
                store.message(order.sellerId, "账号已被下单", "您出售的账号（订单" + order.orderId + "）已被下单，等待买家付款。");
            }
            return one(order, user.id);
        });
        backend.route("kaiju/order/pay", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (!order.state.equals("unpay") || !user.id.equals(order.buyerId)) {
                throw Backend.refuse(52);
            }
            if (external(c.node("pay"))) {
                return signed(user, c.node("pay"), order.orderId, "kj");
            }
            store.pay(user, c.node("pay"), order.price, "kj", order.orderId, "kj");
            order.state = "done";
            store.message(order.sellerId, "账号已售出", "您出售的账号（订单" + order.orderId + "）买家已付款，请联系客服完成交易。");
            return Backend.paymentReply(user);
        });
        backend.route("kaiju/list/submit", c -> mine(c, o -> o.sellerId, "new", "unpay"));
        backend.route("kaiju/list/buy", c -> mine(c, o -> o.buyerId, "unpay"));
        backend.route("kaiju/revoke", c -> {
            Order order = order(c.text("orderId"));
            if (!order.sellerId.equals(store.user(c.text("userId")).id) || !order.state.matches("new|unpay")) {
                throw Backend.refuse(52);
            }
            if (order.state.equals("unpay")) {
                throw Backend.refuse(46);
            }
            order.state = "revoke";
            return Backend.json();
        });
        backend.route("kaiju/delete", c -> {
            Order order = order(c.text("orderId"));
            if (!order.state.equals("unpay") || !store.user(c.text("userId")).id.equals(order.buyerId)) {
                throw Backend.refuse(52);
            }
            order.state = "new";
            order.buyerId = null;
            return Backend.json();
        });
        backend.route("kaiju/comment", c -> {
            Order order = order(c.text("orderId"));
            if (!order.state.equals("done")) {
                throw Backend.refuse(52);
            }
            order.state = "confirmed";
            order.evaluation = c.text("score");
            order.comment = c.text("comment");
            store.credit(store.user(order.sellerId), order.price, "kjok", order.orderId);
            return one(order, order.buyerId);
        });
        backend.route("kaiju/appeal", c -> {
            Order order = order(c.text("orderId"));
            if (!order.state.matches("done|confirmed") || order.appeal != null) {
                throw Backend.refuse(52);
            }
            order.appeal = appeal(store, c.text("description"));
            return one(order, order.buyerId);
        });
        backend.route("kaiju/get", c -> one(order(c.text("orderId")), c.text("userId")));
        backend.route("kaiju/top/first", c -> Backend.json().put("isFirst", pinnable(c).tops == 0));
        backend.route("kaiju/top", c -> {
            Order order = pinnable(c);
            if (order.tops > 0) {
                store.debit(store.user(order.sellerId), TOP_FEE, "orderTopFee", order.orderId);
            }
            order.tops++;
            order.topTime = System.currentTimeMillis();
            return Backend.json();
        });
    }

    /** The open listing (new, held or paid, not yet rated) that sells that account of that game, or null. */
    Order holder(int gameId, String account) {
        for (Order o : orders) {
            if (o.gameId == gameId && o.gameAccount.path("gameAccount").asText().equals(account)
                    && o.state.matches("new|unpay|done")) {
                return o;
            }
        }
        return null;
    }

    private Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        throw Backend.refuse(52);
    }

    /** top/first and top: the seller (password checked) and a listing still for sale. */
    private Order pinnable(Backend.Call c) {
        User user = store.auth(c.text("userId"), c.text("password"));
        Order order = order(c.text("orderId"));
        if (!order.sellerId.equals(user.id) || !order.state.equals("new")) {
            throw Backend.refuse(52);
        }
        return order;
    }

    /** list/submit and list/buy: the user's orders on the tab in "type", newest first, paged by page and size. */
    private ObjectNode mine(Backend.Call c, Function<Order, String> owner, String... unfinished) {
        String userId = store.user(c.text("userId")).id;
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            if (userId.equals(owner.apply(o)) && !o.state.equals("revoke")
                    && tab(c.text("type"), o.state, unfinished)) {
                found.add(o);
            }
        }
        return list(found, c.integer("page"), c.integer("size"), o -> view(o, userId));
    }

    private ObjectNode one(Order order, String userId) {
        ObjectNode data = Backend.json();
        data.set("order", view(order, userId));
        return data;
    }

    /** The KaijuOrder keys: the account for the seller and, once paid, the buyer; the private code for the seller. */
    private ObjectNode view(Order o, String userId) {
        boolean mine = o.sellerId.equals(userId);
        ObjectNode node = Backend.json();
        node.put("orderId", o.orderId).put("description", o.description).put("price", o.price).put("images", o.images)
                .put("state", o.state).put("createTime", o.createTime).put("submitbyme", mine)
                .put("transactionCode", mine ? o.transactionCode : null).put("bindings", o.bindings)
                .put("gameServer", o.gameAccount.path("gameServer").asText(null))
                .put("serverName", o.gameAccount.path("serverName").asText(null));
        node.set("game", o.game);
        node.set("gameAccount", mine || o.buyerId != null && o.buyerId.equals(userId)
                && o.state.matches("done|confirmed") ? o.gameAccount : null);
        node.set("appeal", o.appeal);
        return node;
    }

    // ---- shared with DailianService ----

    /** "My orders" tabs: Unpay, Unfinished (the given states), Finished (done, confirmed), New; All: every one. */
    static boolean tab(String type, String state, String... unfinished) {
        switch (String.valueOf(type)) {
            case "Unpay":
                return state.equals("unpay");
            case "Unfinished":
                return Arrays.asList(unfinished).contains(state);
            case "Finished":
                return state.equals("done") || state.equals("confirmed");
            case "New":
                return state.equals("new");
            default:
                return true;
        }
    }

    /** {"orders": [...]}: the 1-based page (size 15 when none is given) of the found orders, each as view gives it. */
    static <T> ObjectNode list(List<T> found, int page, int size, Function<T, ObjectNode> view) {
        size = size > 0 ? size : 15;
        ObjectNode data = Backend.json();
        ArrayNode rows = data.putArray("orders");
        for (int i = Math.max(page - 1, 0) * size; i < found.size() && rows.size() < size; i++) {
            rows.add(view.apply(found.get(i)));
        }
        return data;
    }

    /** A GameAccount with only its model's keys. */
    static ObjectNode account(JsonNode given) {
        ObjectNode account = Backend.json();
        JsonNode from = given == null ? Backend.json() : given;
        account.put("gameAccountId", from.path("gameAccountId").asInt());
        for (String key : new String[]{"extPhoneNum", "gameAccount", "gamePassword", "gameServer", "gameRoleName",
                "serverName"}) {
            account.put(key, from.path(key).asText(null));
        }
        return account;
    }

    static ObjectNode appeal(Store store, String description) {
        ObjectNode appeal = Backend.json();
        appeal.put("appealId", store.newOrderId()).put("appealstate", "new").put("description", description)
                .put("createTime", Store.now());
        return appeal;
    }

    static String blank(String images) {
        return images == null || images.isEmpty() ? null : images;
    }

    /** The Pay body asks for Alipay or WeChat. */
    static boolean external(JsonNode pay) {
        return pay != null && pay.path("extPayWay").isTextual() && pay.path("extPay").asDouble() > 0;
    }

    /**
     * The PAYMENT REPLY for Alipay / WeChat: the order string their SDK takes (WeChat: the PayReq keys as JSON).
     * Nothing is paid here; the order stays unpaid until it is.
     */
    static ObjectNode signed(User user, JsonNode pay, String orderId, String subject) {
        ObjectNode data = Backend.paymentReply(user);
        String total = String.format(Locale.ROOT, "%.2f", pay.path("extPay").asDouble());
        if (pay.path("extPayWay").asText().equals("weixin")) {
            ObjectNode request = Backend.json();
            // The real WeChat PayReq carries the merchant's app and partner ids and a signature
            // computed over these keys. Here the ids are fixed to "backend" and "sign" holds only
            // the formatted total, so the WeChat SDK would not accept this request.
            request.put("appid", "backend").put("partnerid", "backend").put("prepayid", orderId)
                    .put("package", "Sign=WXPay").put("noncestr", orderId.substring(0, 16))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", total);
            data.put("signResponseContent", request.toString());
        } else {
            // A real Alipay order string also carries the merchant's partner and seller ids and a
            // signature with its sign_type. Here it has only the order id, subject and total, so
            // it suits only code that reads those three fields back.
            data.put("signResponseContent", "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\""
                    + total + "\"");
        }
        return data;
    }
}
