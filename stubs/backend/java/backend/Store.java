// Shared in-memory state of the backend stand-in (users, SMS codes, wallet and ledger, system messages, coupons,
// the game catalogue) and the helpers services use on it. Callers hold the store's lock (Backend does).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class Store {
    public static class User {
        public String id, phone, password, qq, nick, avatar, dlType = "no", dlTypeOld;
        public String walletPassword, idCardFile;
        public boolean isPasswordSet;
        public double totalMoney;
        /** Dailian statistics for dailian/ability: orders finished as receiver, those rated good, orders published. */
        public int dlDone, dlGood, dlSubmit;
        public long upgradeTime;
        public final List<Entry> ledger = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();

        public ObjectNode json() {
            ObjectNode node = Backend.json();
            node.put("id", id).put("phone", phone).put("qq", qq).put("nick", nick).put("avatar", avatar)
                    .put("dlType", dlType).put("dlTypeOld", dlTypeOld).put("totalMoney", totalMoney)
                    .put("isPasswordSet", isPasswordSet);
            return node;
        }
    }

    /** A wallet movement: orderType (cz, dl, kj, kjok, dlok, ...), payWay, signed total, coupon discount, epoch ms. */
    public static class Entry {
        public String orderType, payWay, orderId;
        public double total, discount;
        public long createTime = System.currentTimeMillis();

        public ObjectNode json() {
            ObjectNode node = Backend.json();
            node.put("orderType", orderType).put("payWay", payWay).put("total", total).put("discount", discount)
                    .put("createTime", createTime);
            return node;
        }
    }

    public static class Message {
        public int messageId;
        public String title, content, createTime = now();
        public boolean read;

        public ObjectNode json() {
            ObjectNode node = Backend.json();
            node.put("messageId", messageId).put("title", title).put("content", content)
                    .put("createTime", createTime).put("read", read);
            return node;
        }
    }

    public static class Coupon {
        public String myCouponId, type, startTime, endTime, lockTime, lockedFor;
        public double price, minPay;
        public boolean isused;

        public ObjectNode json() {
            ObjectNode node = Backend.json();
            node.put("myCouponId", myCouponId).put("type", type).put("isused", isused).put("startTime", startTime)
                    .put("endTime", endTime).put("price", price).put("minPay", minPay).put("lockTime", lockTime);
            return node;
        }
    }

    static class Code {
        String code, purpose;
        long time;
        boolean used;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    /** Uploaded file name -> uploader's user id (null when the upload names none). */
    public final Map<String, String> uploads = new HashMap<>();
    public final Map<Integer, ObjectNode> games = new LinkedHashMap<>();
    public int gameVersion = 1;
    public final File images;
    private final Random random = new Random();
    private int nextUser = 10001, nextMessage = 1, nextCoupon = 1;

    Store(File images, File assets) {
        this.images = images;
        images.mkdirs();
        loadGames(assets);
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public String newOrderId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- users ----

    public User user(String id) {
        User user = id == null ? null : users.get(id);
        if (user == null) {
            throw Backend.refuse(1);
        }
        return user;
    }

    public User auth(String id, String password) {
        User user = user(id);
        if (!user.password.equals(password)) {
            throw Backend.refuse(4);
        }
        return user;
    }

    public User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    User addUser(String phone, String password) {
        User user = new User();
        user.id = String.valueOf(nextUser++);
        user.phone = phone;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    /** Operator's decision: "review" becomes "no_sup" or back to "no"; "review_sup" the next level or the old one. */
    void review(User user, boolean pass) {
        if ("review".equals(user.dlType)) {
            user.dlType = pass ? "no_sup" : "no";
            message(user.id, pass ? "实名认证通过" : "实名认证未通过", pass ? "您已成为代练" : "请重新上传身份证照片");
        } else if ("review_sup".equals(user.dlType)) {
            String old = user.dlTypeOld;
            user.dlType = !pass ? old : "no_sup".equals(old) ? "sup" : "sup".equals(old) ? "sup1"
                    : "sup" + (Integer.parseInt(old.substring(3)) + 1);
            message(user.id, pass ? "代练升级通过" : "代练升级未通过", pass ? "您的代练等级已提升" : "您的代练等级未变");
        }
    }

    // ---- SMS codes (no gateway: printed on the console) ----

    void sendCode(String phone, String purpose) {
        Code last = codes.get(phone);
        if (last != null && System.currentTimeMillis() - last.time < 60000) {
            throw Backend.refuse(92);
        }
        Code code = new Code();
        code.code = String.format("%04d", random.nextInt(10000));
        code.purpose = purpose;
        code.time = System.currentTimeMillis();
        codes.put(phone, code);
        System.out.println("backend: SMS to " + phone + " (" + purpose + "): " + code.code);
    }

    void checkCode(String phone, String purpose, String given) {
        Code code = codes.get(phone);
        if (code == null || !code.purpose.equals(purpose)) {
            throw Backend.refuse(11);
        }
        if (code.used || !code.code.equals(given)) {
            throw Backend.refuse(10);
        }
        if (System.currentTimeMillis() - code.time > 10 * 60000) {
            throw Backend.refuse(12);
        }
        code.used = true;
    }

    // ---- wallet ----

    public void checkWalletPassword(User user, String password, int refusal) {
        if (!user.isPasswordSet || !user.walletPassword.equals(password)) {
            throw Backend.refuse(refusal);
        }
    }

    /**
     * Takes payment of total for an order from the Pay body {walletPay, walletPassword, extPayWay, extPay,
     * myCouponId}: the coupon (of forType or "all", unused, unexpired, minPay reached) first, the rest from the
     * wallet. External payment cannot be made here and is refused with 31 (unpaid), as is a sum that does not add
     * up; 22 wrong wallet password, 24 not enough money. Returns the amount taken from the wallet.
     */
    public double pay(User user, JsonNode pay, double total, String forType, String orderId, String orderType) {
        if (pay == null || pay.isNull()) {
            throw Backend.refuse(31);
        }
        Coupon coupon = null;
        double discount = 0;
        String couponId = pay.path("myCouponId").isTextual() ? pay.get("myCouponId").asText() : null;
        if (couponId != null) {
            for (Coupon c : user.coupons) {
                if (c.myCouponId.equals(couponId)) {
                    coupon = c;
                }
            }
            if (coupon == null || coupon.isused || coupon.endTime.compareTo(now()) < 0 || total < coupon.minPay
                    || !(coupon.type.equals(forType) || coupon.type.equals("all"))
                    || (coupon.lockedFor != null && orderId != null && !coupon.lockedFor.equals(orderId))) {
                throw Backend.refuse(31);
            }
            discount = Math.min(coupon.price, total);
        }
        double walletPay = money(pay.path("walletPay").asDouble());
        if (pay.path("extPayWay").isTextual() && pay.path("extPay").asDouble() > 0
                || Math.abs(walletPay - money(total - discount)) > 0.005) {
            throw Backend.refuse(31);
        }
        if (walletPay > 0) {
            checkWalletPassword(user, pay.path("walletPassword").asText(null), 22);
            if (user.totalMoney + 0.005 < walletPay) {
                throw Backend.refuse(24);
            }
        }
        if (coupon != null) {
            coupon.isused = true;
        }
        user.totalMoney = money(user.totalMoney - walletPay);
        entry(user, orderType, -walletPay, discount, orderId);
        return walletPay;
    }

    public void credit(User user, double amount, String orderType, String orderId) {
        user.totalMoney = money(user.totalMoney + amount);
        entry(user, orderType, amount, 0, orderId);
    }

    public void debit(User user, double amount, String orderType, String orderId) {
        if (user.totalMoney + 0.005 < amount) {
            throw Backend.refuse(24);
        }
        user.totalMoney = money(user.totalMoney - amount);
        entry(user, orderType, -amount, 0, orderId);
    }

    private void entry(User user, String orderType, double total, double discount, String orderId) {
        Entry entry = new Entry();
        entry.orderType = orderType;
        entry.payWay = "internal";
        entry.total = money(total) + 0.0;
        entry.discount = money(discount);
        entry.orderId = orderId;
        user.ledger.add(0, entry);
    }

    // ---- system messages and coupons ----

    public Message message(String userId, String title, String content) {
        Message message = new Message();
        message.messageId = nextMessage++;
        message.title = title;
        message.content = content;
        user(userId).messages.add(0, message);
        return message;
    }

    public Coupon coupon(String userId, String type, double price, double minPay, int days) {
        Coupon coupon = new Coupon();
        coupon.myCouponId = "c" + nextCoupon++;
        coupon.type = type;
        coupon.price = price;
        coupon.minPay = minPay;
        coupon.startTime = now();
        coupon.endTime = time(System.currentTimeMillis() + days * 86400000L);
        user(userId).coupons.add(coupon);
        return coupon;
    }

    // ---- game catalogue, read from the app's assets platform.xml and game.xml ----

    /** The game's JSON as the app's Game model reads it (platform fields flat), a copy, or null. */
    public ObjectNode game(int gameId) {
        ObjectNode game = games.get(gameId);
        return game == null ? null : game.deepCopy();
    }

    private void loadGames(File assets) {
        Map<String, Map<String, String>> platforms = new HashMap<>();
        for (Map<String, String> row : rows(new File(assets, "platform.xml"))) {
            platforms.put(row.get("platform_id"), row);
        }
        for (Map<String, String> row : rows(new File(assets, "game.xml"))) {
            Map<String, String> platform = platforms.get(row.get("platform_id_fk"));
            ObjectNode game = Backend.json();
            game.put("gameId", Integer.parseInt(row.get("game_id").trim())).put("gameName", row.get("game_name"))
                    .put("icon", row.get("icon")).put("allowedCz", "1".equals(row.get("allowed_cz")))
                    .put("allowedDl", "1".equals(row.get("allowed_dl"))).put("allowedKj", "1".equals(row.get("allowed_kj")))
                    .put("gameTags", row.get("game_tags")).put("kaijuHot", "1".equals(row.get("is_kj_hot")))
                    .put("dailianHot", "1".equals(row.get("is_dailian_hot")));
            if (platform != null) {
                game.put("platformId", Integer.parseInt(platform.get("platform_id").trim()))
                        .put("platformName", platform.get("platform_name")).put("device", platform.get("device"));
            }
            games.put(game.get("gameId").asInt(), game);
            if (row.get("icon") != null) {
                placeholder(row.get("icon"));
            }
        }
        System.out.println("backend: " + games.size() + " games, version " + gameVersion);
    }

    private List<Map<String, String>> rows(File file) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!file.isFile()) {
            System.out.println("backend: no " + file);
            return rows;
        }
        try {
            org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            NodeList version = document.getElementsByTagName("version");
            if (version.getLength() > 0) {
                gameVersion = Integer.parseInt(version.item(0).getTextContent().trim());
            }
            NodeList rowNodes = document.getElementsByTagName("row");
            for (int i = 0; i < rowNodes.getLength(); i++) {
                Map<String, String> row = new HashMap<>();
                NodeList fields = ((Element) rowNodes.item(i)).getElementsByTagName("field");
                for (int j = 0; j < fields.getLength(); j++) {
                    Element field = (Element) fields.item(j);
                    row.put(field.getAttributes().item(0).getNodeValue(), field.getTextContent());
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new IllegalStateException(file.toString(), e);
        }
        return rows;
    }

    /** Writes a plain coloured PNG under images/name when no such file is there (catalogue icons, adverts). */
    public void placeholder(String name) {
        File file = new File(images, name);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, x > 10 && x < 110 && y > 10 && y < 110 ? color.getRGB() : 0xffffff);
            }
        }
        try {
            ImageIO.write(image, "png", file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
