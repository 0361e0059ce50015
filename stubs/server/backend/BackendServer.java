// Stand-in for the app's backend, for runs and tests on this machine: REST on the JDK's HttpServer,
// the app's five sockets on Java-WebSocket, all state in memory. Replies that the real service would
// have an AI write are composed plainly from the user's own input and the stored data.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RND = new Random();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static BackendServer shared;

    public final JsonObject data = JsonParser.parseString(Data.JSON).getAsJsonObject();
    public final Account account = new Account(this);
    public final Rights rights = new Rights(this);
    public final Questionnaire questionnaire = new Questionnaire(this);
    public final Consult consult = new Consult(this);
    public final Chat chat = new Chat(this);
    public final Evaluation evaluation = new Evaluation(this);
    public final Room room = new Room(this);
    String restBase, socketBase;
    final Map<String, Route> routes = new HashMap<>();

    interface Route { JsonObject handle(Req q) throws Exception; }

    /** Starts one server on free ports (or the ports given) and prints the value for -Dlycat.backend. */
    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.backendSetting());
    }

    /**
     * The one server of this JVM, started on first use; sets the system property lycat.backend that
     * net.HttpManager reads. If that property is already set and this class holds no server (another
     * class loader, e.g. another Robolectric sandbox, started it), no second server is started.
     */
    public static BackendServer shared() {
        synchronized (System.class) {
            if (shared != null) return shared;
            if (System.getProperty("lycat.backend") != null)
                throw new IllegalStateException("lycat.backend is set but no server was started by this class loader; "
                        + "keep package backend out of the Robolectric sandbox so that all tests share one class");
            try {
                BackendServer s = new BackendServer();
                s.start(0, 0);
                System.setProperty("lycat.backend", s.backendSetting());
                return shared = s;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** "REST base,socket base", the value for -Dlycat.backend. */
    public String backendSetting() {
        return restBase + "," + socketBase;
    }

    void start(int restPort, int socketPort) throws Exception {
        System.setProperty("java.awt.headless", "true");
        InetAddress lo = InetAddress.getLoopbackAddress();
        String host = lo.getHostAddress().contains(":") ? "[" + lo.getHostAddress() + "]" : lo.getHostAddress();
        account.routes();
        rights.routes();
        questionnaire.routes();
        consult.routes();
        chat.routes();
        evaluation.routes();
        room.routes();
        new Almanac(this).routes();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, restPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        restBase = "http://" + host + ":" + http.getAddress().getPort();
        CountDownLatch up = new CountDownLatch(1);
        Exception[] failed = {null};
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress(lo, socketPort)) {
            @Override public void onOpen(WebSocket c, ClientHandshake h) {
                c.setAttachment(h.getResourceDescriptor());
                if (path(c).startsWith("/chatroom/socket")) synchronized (BackendServer.this) { room.onOpen(c, query(URI.create(h.getResourceDescriptor()).getRawQuery())); }
            }
            @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {
                synchronized (BackendServer.this) { room.onClose(c); }
            }
            @Override public void onMessage(WebSocket c, String text) {
                JsonObject m;
                try { m = JsonParser.parseString(text).getAsJsonObject(); } catch (Exception e) { return; }
                if (m.has("heartbeat") && m.get("heartbeat").getAsBoolean()) return;
                String p = path(c);
                try {
                    synchronized (BackendServer.this) {
                        if (p.startsWith("/customer/chat")) chat.onMessage(c, m);
                        else if (p.startsWith("/evaluation/socket")) evaluation.onMessage(c, m);
                        else if (p.startsWith("/chatroom/socket")) room.onMessage(c, m);
                        else if (p.startsWith("/questionnaire/generate-result")) questionnaire.onMessage(c, m);
                        else if (p.startsWith("/consult/chat")) consult.onMessage(c, m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(WebSocket c, Exception e) {
                log("socket error: " + e);
                if (c == null) {
                    failed[0] = e;
                    up.countDown();
                }
            }
            @Override public void onStart() { up.countDown(); }
        };
        ws.setReuseAddr(true);
        ws.start();
        up.await();
        if (failed[0] != null) {
            http.stop(0);
            ((ExecutorService) http.getExecutor()).shutdown();
            throw failed[0];
        }
        socketBase = "ws://" + host + ":" + ws.getPort();
    }

    static String path(WebSocket c) {
        String d = c.getAttachment();
        return d == null ? "" : d;
    }

    void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("static/")) {
                out = picture(path);
                type = "image/png";
            } else if (path.startsWith("article/")) {
                out = questionnaire.article(path.substring(8)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("upload/") && account.uploads.containsKey(path.substring(7))) {
                out = account.uploads.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                Req q = new Req(ex, path);
                Route r = routes.get(path);
                JsonObject reply;
                synchronized (this) {
                    reply = r == null ? fail(404, "接口不存在: " + path) : r.handle(q);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(500, "服务出错: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** One HTTP request: path, query, JSON body (empty object if none), raw body and token. */
    static class Req {
        final String path;
        final Map<String, String> query;
        final String token;
        final String contentType;
        final byte[] raw;
        final JsonObject body;
        Account.User user;

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            query = query(ex.getRequestURI().getRawQuery());
            String t = ex.getRequestHeaders().getFirst("Authorization");
            token = t == null ? "" : t.trim();
            contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            try (InputStream in = ex.getRequestBody()) { raw = in.readAllBytes(); }
            JsonObject b = new JsonObject();
            if (contentType.contains("json") && raw.length > 0) {
                try { b = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject(); } catch (Exception ignored) { }
            }
            body = b;
        }

        String q(String k) {
            String v = query.get(k);
            return v == null ? "" : v;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** No Authorization needed. */
    void open(String path, Route r) { routes.put(path, r); }

    /** A user's token is needed: a missing or unknown one gets 100008. */
    void auth(String path, Route r) {
        routes.put(path, q -> (q.user = account.byToken(q.token)) == null ? fail(100008, "登录已失效，请重新登录") : r.handle(q));
    }

    /** Guests (empty token) are served; a token that is set but unknown gets 100008. */
    void guest(String path, Route r) {
        routes.put(path, q -> (q.user = account.byToken(q.token)) == null && !q.token.isEmpty() ? fail(100008, "登录已失效，请重新登录") : r.handle(q));
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }

    static JsonObject ok(Object data) {
        return obj("code", 200, "msg", "success", "data", data == null ? new JsonObject() : data);
    }

    static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg, "data", new JsonObject());
    }

    /** The text of a field ("" if missing or null); objects and arrays as their JSON text. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try { return (int) Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    // ---- sockets ----

    static void send(WebSocket c, JsonObject frame) {
        if (c != null && c.isOpen()) c.send(frame.toString());
    }

    /**
     * Streams text as the app's parsers read it: frames of head + {message: chunk, is_end: false},
     * then one frame of head + {message: whole text, is_end: true} + end (end's fields win).
     */
    static void stream(WebSocket c, JsonObject head, String text, JsonObject end) {
        int n = text.codePointCount(0, text.length());
        for (int i = 0; i < n; i += 8) {
            JsonObject f = head.deepCopy();
            f.addProperty("message", text.substring(text.offsetByCodePoints(0, i), text.offsetByCodePoints(0, Math.min(n, i + 8))));
            f.addProperty("is_end", false);
            send(c, f);
        }
        JsonObject f = head.deepCopy();
        f.addProperty("message", text);
        f.addProperty("is_end", true);
        for (Map.Entry<String, JsonElement> e : end.entrySet()) f.add(e.getKey(), e.getValue());
        send(c, f);
    }

    // ---- small things ----

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    /** The first max characters of s, with "…" if cut. */
    static String clip(String s, int max) {
        s = s.trim();
        return s.codePointCount(0, s.length()) <= max ? s : s.substring(0, s.offsetByCodePoints(0, max)) + "…";
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** /static/NAME.png: a plain picture whose colour comes from its name (covers of the catalogue). */
    static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = path.hashCode();
        g.setColor(new Color(0x808080 | (h & 0x7f7f7f)));
        g.fillRect(0, 0, 240, 160);
        g.setColor(new Color(0xffffff & ~h | 0xc0c0c0));
        g.fillOval(70, 30, 100, 100);
        g.dispose();
        return png(img);
    }

    String staticUrl(String name) {
        return restBase + "/static/" + name + ".png";
    }
}
