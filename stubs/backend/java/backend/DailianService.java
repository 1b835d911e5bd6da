// Backend stand-in for .../PhoneGameBoxWebApp/dailian/* (DailianService): power-levelling requests submitted and paid
// by one user, listed in the order hall, accepted by a dailian (deposit for "yajin" orders), marked done, confirmed
// and rated by the submitter (the receiver is paid then), revoked, appealed. Bodies are DailianRequestContext;
// replies carry DailianOrder keys. Payment, list and account helpers come from KaijuService.
package backend;

import backend.Store.User;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class DailianService implements Backend.Service {
    /** An order: state unpay, new (paid, in the hall), handling (accepted), done, confirmed (rated) or revoke. */
    static class Order {
        String orderId, submitterId, receiverId, title, content, dltype, startTime, endTime, dlStartTime, images;
        String extractionCode, acceptTime, evaluation, comments, state = "unpay", createTime = Store.now();
        ObjectNode game, gameAccount, appeal, comment;
        double price, guranteeFee, paid, deposit;
        int gameId;

        /** What the submitter pays: the base price raised by 10 % per level for sup..sup9 orders. */
        double total() {
            return Store.money(price * (!dltype.startsWith("sup") ? 1
                    : dltype.equals("sup") ? 1.1 : 1.1 + 0.1 * Integer.parseInt(dltype.substring(3))));
        }
    }

    private final List<Order> orders = new ArrayList<>();
    private Store store;

    @Override
    public void register(Backend backend) {
        store = backend.store;
        backend.route("dailian/submit", c -> {
            User user = store.user(c.text("userId"));
            ObjectNode game = store.game(c.integer("gameId"));
            if (game == null || !game.path("allowedDl").asBoolean()) {
                throw Backend.refuse(42);
            }
            if (millis(c.text("endTime")) <= Math.max(System.currentTimeMillis(), millis(c.text("startTime")))) {
                throw Backend.refuse(53);
            }
            Order order = new Order();
            order.gameAccount = KaijuService.account(c.node("gameAccount"));
            order.gameId = c.integer("gameId");
            free(backend, order);
            order.orderId = store.newOrderId();
            order.submitterId = user.id;
            order.game = game;
            order.title = c.text("title");
            order.content = c.text("content");
            order.dltype = c.text("dlType");
            order.startTime = c.text("startTime");
            order.endTime = c.text("endTime");
            order.price = Store.money(c.number("price"));
            order.guranteeFee = Store.money(c.number("guranteeFee"));
            order.images = KaijuService.blank(c.text("images"));
            order.extractionCode = c.text("extractionCode");
            orders.add(0, order);
            return one(order, user.id);
        });
        backend.route("dailian/pay", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (!order.submitterId.equals(user.id) || !order.state.equals("unpay")) {
                throw Backend.refuse(52);
            }
            if (millis(order.endTime) <= System.currentTimeMillis()) {
                throw Backend.refuse(53);
            }
            free(backend, order);
            if (KaijuService.external(c.node("pay"))) {
                return KaijuService.signed(user, c.node("pay"), order.orderId, "dl");
            }
            order.paid = store.pay(user, c.node("pay"), order.total(), "dl", order.orderId, "dl");
            order.state = "new";
            user.dlSubmit++;
            store.message(user.id, "代练订单已发布", "您的代练订单（" + order.orderId + "）已付款，等待代练接单。");
            return Backend.paymentReply(user);
        });
        backend.route("dailian/list", c -> {
            JsonNode filter = c.body.path("dailianFilter");
            String state = filter.path("transactionStateFilter").asText(null), type = filter.path("dltype").asText(null);
            int gameId = filter.path("gameid").asInt();
            List<Order> found = new ArrayList<>();
            for (Order o : orders) {
                if (o.state.matches(state == null ? "new|handling|done|confirmed" : state.equals("new") ? "new"
                        : "handling|done|confirmed") && (gameId == 0 || o.gameId == gameId) && (type == null
                        || (type.equals("sup") ? o.dltype.startsWith("sup") : o.dltype.equals(type)))) {
                    found.add(o);
                }
            }
            String direction = filter.path("priceDirection").asText("");
            if (!direction.isEmpty()) {
                found.sort(direction.equals("desc") ? Comparator.comparingDouble(Order::total).reversed()
                        : Comparator.comparingDouble(Order::total));
            }
            return KaijuService.list(found, filter.path("page").asInt(), filter.path("size").asInt(),
                    o -> view(o, c.text("userId")));
        });
        backend.route("dailian/handle", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (order.submitterId.equals(user.id)) {
                throw Backend.refuse(76);
            }
            if (!order.state.equals("new")) {
                throw Backend.refuse(order.state.matches("handling|done|confirmed") ? 46 : 52);
            }
            if (millis(order.endTime) <= System.currentTimeMillis()) {
                throw Backend.refuse(53);
            }
            String level = "review_sup".equals(user.dlType) ? user.dlTypeOld : user.dlType;
            if (level.equals("no") || level.equals("review")) {
                throw Backend.refuse(70);
            }
            if (order.dltype.startsWith("sup")) {
                if (level.equals("no_sup")) {
                    throw Backend.refuse(72);
                }
                if (rank(level) < rank(order.dltype)) {
                    throw Backend.refuse(92);
                }
            }
            if (order.dltype.equals("yajin")) {
                if (KaijuService.external(c.node("pay"))) {
                    return KaijuService.signed(user, c.node("pay"), order.orderId, "dlhandle");
                }
                order.deposit = store.pay(user, c.node("pay"), order.guranteeFee, "dl", order.orderId, "dlhandle");
            }
            order.state = "handling";
            order.receiverId = user.id;
            order.acceptTime = Store.now();
            order.dlStartTime = c.text("dlStartTime") == null ? order.startTime : c.text("dlStartTime");
            store.message(order.submitterId, "代练订单已被接单",
                    "您的代练订单（" + order.orderId + "）已被接单，开始时间 " + order.dlStartTime + "。");
            return Backend.paymentReply(user);
        });
        backend.route("dailian/done", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (!user.id.equals(order.receiverId) || !order.state.equals("handling")) {
                throw Backend.refuse(52);
            }
            order.state = "done";
            user.dlDone++;
            store.message(order.submitterId, "代练已完成", "您的代练订单（" + order.orderId + "）已完成，请确认并评价。");
            return one(order, user.id);
        });
        backend.route("dailian/list/submit", c -> mine(c, o -> o.submitterId));
        backend.route("dailian/list/accept", c -> mine(c, o -> o.receiverId));
        backend.route("dailian/revoke", c -> {
            User user = store.user(c.text("userId"));
            Order order = order(c.text("orderId"));
            if (!order.submitterId.equals(user.id) || order.state.equals("revoke")) {
                throw Backend.refuse(52);
            }
            if (!order.state.matches("unpay|new")) {
                throw Backend.refuse(46);
            }
            if (order.paid > 0) {
                store.credit(user, order.paid, "dlrevoke", order.orderId);
            }
            order.state = "revoke";
            return Backend.json();
        });
        backend.route("dailian/comment", c -> {
            Order order = order(c.text("orderId"));
            if (!order.state.equals("done")) {
                throw Backend.refuse(52);
            }
            User receiver = store.user(order.receiverId);
            order.state = "confirmed";
            order.evaluation = c.text("evaluation");
            order.comments = c.text("comments");
            order.comment = Backend.json();
            order.comment.put("commentId", store.newOrderId()).put("evaluation", order.evaluation)
                    .put("comments", order.comments).put("createTime", Store.now());
            if ("good".equals(order.evaluation)) {
                receiver.dlGood++;
            }
            store.credit(receiver, order.total(), "dlok", order.orderId);
            if (order.deposit > 0) {
                store.credit(receiver, order.deposit, "dlyj", order.orderId);
            }
            return one(order, order.submitterId);
        });
        backend.route("dailian/appeal", c -> {
            Order order = order(c.text("orderId"));
            if (!order.state.matches("handling|done|confirmed") || order.appeal != null) {
                throw Backend.refuse(52);
            }
            order.appeal = KaijuService.appeal(store, c.text("description"));
            return one(order, order.submitterId);
        });
        backend.route("dailian/get", c -> one(order(c.text("orderId")), c.text("userId")));
    }

    /** Whether another paid, not yet finished order (new or handling) puts that account of that game in levelling. */
    boolean holds(int gameId, String account, Order except) {
        for (Order o : orders) {
            if (o != except && o.gameId == gameId && o.gameAccount.path("gameAccount").asText().equals(account)
                    && o.state.matches("new|handling")) {
                return true;
            }
        }
        return false;
    }

    /** submit and pay: the order's game account must not be on sale (74) nor in another open order (73). */
    private void free(Backend backend, Order order) {
        String account = order.gameAccount.path("gameAccount").asText();
        if (backend.service(KaijuService.class).holder(order.gameId, account) != null) {
            throw Backend.refuse(74);
        }
        if (holds(order.gameId, account, order)) {
            throw Backend.refuse(73);
        }
    }

    /** A dailian level: sup 0, sup1..sup9 1..9, anything below -1. */
    private static int rank(String level) {
        return level.equals("sup") ? 0 : level.startsWith("sup") ? Integer.parseInt(level.substring(3)) : -1;
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            throw Backend.refuse(53);
        }
    }

    private Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        throw Backend.refuse(52);
    }

    /** list/submit and list/accept: the user's orders on the tab in "type", newest first, paged by dailianFilter. */
    private ObjectNode mine(Backend.Call c, Function<Order, String> owner) {
        String userId = store.user(c.text("userId")).id;
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            if (userId.equals(owner.apply(o)) && !o.state.equals("revoke")
                    && KaijuService.tab(c.text("type"), o.state, "new", "handling")) {
                found.add(o);
            }
        }
        JsonNode filter = c.body.path("dailianFilter");
        return KaijuService.list(found, filter.path("page").asInt(), filter.path("size").asInt(), o -> view(o, userId));
    }

    private ObjectNode one(Order order, String userId) {
        ObjectNode data = Backend.json();
        data.set("order", view(order, userId));
        return data;
    }

    /** The DailianOrder keys; the game account goes to the submitter and, once accepted, the receiver. */
    private ObjectNode view(Order o, String userId) {
        boolean mine = o.submitterId.equals(userId);
        ObjectNode node = Backend.json();
        node.put("orderId", o.orderId).put("title", o.title).put("content", o.content).put("dltype", o.dltype)
                .put("startTime", o.startTime).put("endTime", o.endTime).put("dlStartTime", o.dlStartTime)
                .put("createTime", o.createTime).put("acceptTime", o.acceptTime).put("price", o.price)
                .put("guranteeFee", o.guranteeFee).put("images", o.images).put("state", o.state)
                .put("extractionCode", o.extractionCode).put("submitbyme", mine).put("evaluation", o.evaluation)
                .put("comments", o.comments);
        node.set("game", o.game);
        node.set("gameAccount", mine || o.receiverId != null && o.receiverId.equals(userId) ? o.gameAccount : null);
        node.set("appeal", o.appeal);
        node.set("comment", o.comment);
        return node;
    }
}
