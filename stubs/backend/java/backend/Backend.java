/*
 * Stands in for the platform's backend (every https://<host>:8443/<contextRoot>/... the app calls). Not part of the app.
 *
 * How a service joins: write backend/XxxService.java implementing Backend.Service; its register(backend) calls
 * backend.route("kaiju/order/publish", call -> ...) once per path. A path is the URL path after the context root
 * (WebApp, PortalWebApp, api, ImageApp, ...), with or without its trailing slash. Services named in SERVICES below
 * are loaded when their class exists, so adding a service needs no edit here beyond its name in that list.
 * A handler returns the reply's "data" (a Jackson node, a Map or a bean; json() gives an empty object) and the
 * reply goes out as HTTP 200 {"state":0,"data":...}; throw refuse(state) for {"state":state,"data":{}}.
 * Calls run one at a time (single dispatcher thread, under the store's lock), so handlers need no locking.
 *
 * Helpers: call.text/integer/number/bool/node read the JSON body; call.fields/call.files hold a multipart upload.
 * store.user(id) (refuses 1), store.auth(id, md5) (1/4), store.byPhone(phone), store.pay(user, payNode, total,
 * forType, orderId, orderType) (coupon + wallet, refuses 22/24/31), store.credit/debit(user, amount, orderType,
 * orderId), store.message(userId, title, content), store.coupon(userId, type, price, minPay, days),
 * store.game(gameId) (Game JSON with its platform fields, or null), store.newOrderId(), Store.now();
 * user.json(), userReply(user) = {"user":...}, paymentReply(user) = {"user":...,"signResponseContent":null};
 * service(XxxService.class) gives another registered service. Files: store.images (uploads, served by GET).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String[] SERVICES = {"UserService", "UploadService", "GameService", "AdvertisementService",
            "NotificationService", "FeedbackService", "KaijuService", "DailianService", "ChongzhiService",
            "ScService", "CouponService", "TixianService", "WalletDetailService", "FocusService", "MessageService"};

    public static final ObjectMapper MAPPER = new ObjectMapper();

    public interface Service {
        void register(Backend backend);
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static class Refusal extends RuntimeException {
        public final int state;

        Refusal(int state) {
            super("state " + state, null, false, false);
            this.state = state;
        }
    }

    public static Refusal refuse(int state) {
        return new Refusal(state);
    }

    public static ObjectNode json() {
        return MAPPER.createObjectNode();
    }

    public static ObjectNode userReply(Store.User user) {
        ObjectNode data = json();
        data.set("user", user.json());
        return data;
    }

    public static ObjectNode paymentReply(Store.User user) {
        ObjectNode data = userReply(user);
        data.putNull("signResponseContent");
        return data;
    }

    /** One request: the context root, the path after it, the JSON body or the multipart parts. */
    public static class Call {
        public final String root, path, method;
        public JsonNode body = json();
        public final Map<String, String> fields = new HashMap<>();
        public final List<Upload> files = new ArrayList<>();

        Call(String root, String path, String method) {
            this.root = root;
            this.path = path;
            this.method = method;
        }

        public JsonNode node(String name) {
            JsonNode node = body.get(name);
            return node == null || node.isNull() ? null : node;
        }

        public String text(String name) {
            JsonNode node = node(name);
            return node == null ? null : node.asText();
        }

        public int integer(String name) {
            JsonNode node = node(name);
            return node == null ? 0 : node.asInt();
        }

        public double number(String name) {
            JsonNode node = node(name);
            return node == null ? 0 : node.asDouble();
        }

        public boolean bool(String name) {
            JsonNode node = node(name);
            return node != null && node.asBoolean();
        }
    }

    public static class Upload {
        public final String field, fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private HttpsServer server;

    public Backend() {
        store = new Store(new File(System.getProperty("backend.images", "target/backend/images")),
                new File(System.getProperty("backend.assets", "src/main/assets")));
        for (String name : SERVICES) {
            Class<?> type;
            try {
                type = Class.forName("backend." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Service service = (Service) type.getDeclaredConstructor().newInstance();
                services.put(type, service);
                service.register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    public void route(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type));
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public void start() throws Exception {
        char[] password = System.getProperty("backend.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"),
                Integer.getInteger("backend.port", 8443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.start();
        System.out.println("backend serving https://127.0.0.1:" + server.getAddress().getPort()
                + " (services " + services.keySet().size() + ", routes " + routes.size() + ")");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String full = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            int slash = full.indexOf('/');
            Call call = new Call(slash < 0 ? full : full.substring(0, slash), slash < 0 ? "" : full.substring(slash + 1),
                    exchange.getRequestMethod());
            Handler handler = routes.get(trim(call.path));
            if (handler == null) {
                File file = new File(store.images, call.path);
                if (call.path.isEmpty() || call.path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
                }
                return;
            }
            byte[] bytes = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(call, bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (bytes.length > 0) {
                call.body = MAPPER.readTree(bytes);
            }
            ObjectNode reply = json();
            synchronized (store) {
                try {
                    Integer refusal = refusals.remove(trim(call.path));
                    if (refusal != null) {
                        throw refuse(refusal);
                    }
                    reply.put("state", 0);
                    reply.set("data", MAPPER.valueToTree(handler.handle(call)));
                } catch (Refusal refusal) {
                    reply.put("state", refusal.state);
                    reply.set("data", json());
                }
            }
            if (withoutData) {
                reply.remove("data");
            }
            System.out.println("backend: " + call.method + " /" + full + " -> state " + reply.get("state"));
            send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private static void multipart(Call call, byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersStart = start + mark.length + 2;
            int next = indexOf(body, mark, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if (fileName != null) {
                    call.files.add(new Upload(name, fileName, content));
                } else if (name != null) {
                    call.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the one backend of a JVM, for tests (reached through the system class loader) and for main ----

    private static Backend running;

    public static synchronized Backend startOnce() throws Exception {
        if (running == null) {
            Backend backend = new Backend();
            backend.start();
            running = backend;
        }
        return running;
    }

    /** The last SMS code made for a phone, or null. */
    public static String lastCode(String phone) {
        synchronized (running.store) {
            Store.Code code = running.store.codes.get(phone);
            return code == null ? null : code.code;
        }
    }

    /** An operator's decision on a pending ID check ("review") or upgrade ("review_sup") of the user with that phone. */
    public static void review(String phone, boolean pass) {
        synchronized (running.store) {
            running.store.review(running.store.byPhone(phone), pass);
        }
    }

    /** Money a bank transfer puts into the wallet of the user with that phone (a wallet top-up, "wcz"). */
    public static void credit(String phone, double amount) {
        synchronized (running.store) {
            running.store.credit(running.store.byPhone(phone), amount, "wcz", null);
        }
    }

    /** For tests: the next call of that path (after the context root) is refused with that state. */
    public static void refuseNext(String path, int state) {
        synchronized (running.store) {
            running.refusals.put(path, state);
        }
    }

    private static volatile boolean withoutData;

    /** While on, every reply leaves out its "data" (a reply the app must take as a failure). */
    public static void replyWithoutData(boolean on) {
        withoutData = on;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
    }
}
