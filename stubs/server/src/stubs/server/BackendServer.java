// Stand-in for the app's backend (account kit server, API server, pay server and file host):
// a small in-memory HTTP server on this machine that speaks the protocol the app's code implies.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts on 127.0.0.1 and sets the system properties welretra.backend (its base URL) and
 * welretra.backend.rsa (the modulus of its handshake key), which point the app at it. A restart in
 * the same JVM binds the port of the earlier run again when it is free, so URLs the app already
 * computed stay valid.
 */
public class BackendServer {
    public static final String PROPERTY = "welretra.backend";
    public static final String RSA_PROPERTY = "welretra.backend.rsa";

    /** What a route does with one request; the return value becomes the reply's data. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A reply with a non-zero resultcode. */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A session opened by the account kit's handshake; the app's API shares it. */
    public static class Session {
        public final String id;
        final SecretKeySpec key;
        public String deviceId = "";
        public long userId;

        Session(String id, byte[] key) {
            this.id = id;
            this.key = new SecretKeySpec(key, "AES");
        }

        byte[] crypt(int mode, byte[] data) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, new IvParameterSpec(key.getEncoded(), 0, 16));
            return cipher.doFinal(data);
        }
    }

    /** One request as the handlers see it. */
    public class Call {
        public final String path;
        public final int actionId;
        public final JsonObject body;
        public final Session session;
        final String accessToken;
        /** A v2 request's JSON body as sent (an object, a list or a string), else null. */
        public JsonElement payload;
        /** A v2 request's body bytes and content type (multipart uploads). */
        public byte[] raw;
        public String contentType;

        Call(String path, int actionId, JsonObject body, Session session, String accessToken) {
            this.path = path;
            this.actionId = actionId;
            this.body = body;
            this.session = session;
            this.accessToken = accessToken;
        }

        public String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public long l(String key) {
            String v = s(key).trim();
            if (v.isEmpty()) return 0;
            try {
                return new java.math.BigDecimal(v).longValue();
            } catch (NumberFormatException e) {
                return "true".equalsIgnoreCase(v) ? 1 : 0;
            }
        }

        public int i(String key) {
            return (int) l(key);
        }

        public boolean has(String key) {
            return body.has(key) && !body.get(key).isJsonNull();
        }

        public int pageIndex() {
            return Math.max(1, has("pageindex") ? i("pageindex") : 1);
        }

        public int pageSize() {
            int size = i("pagesize");
            return size > 0 ? size : 20;
        }

        /** The signed-in user: by access token, else the user who signed in on this session. */
        public Store.User user() {
            Store.User user = store.byToken(accessToken);
            if (user == null && session != null) user = store.users.get(session.userId);
            return user;
        }

        public Store.User me() {
            Store.User user = user();
            if (user == null) {
                throw new ApiError(accessToken == null || accessToken.isEmpty() ? 4001 : 7, "not logged in");
            }
            return user;
        }

        public Store store() {
            return store;
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> v2routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService executor;
    private KeyPair rsa;
    private PayApi pay;

    private static BackendServer running;

    /**
     * The server of this class loader: started once, then shared by every caller until stop(). Each
     * call points welretra.backend and welretra.backend.rsa at it (another class loader's server may
     * have set them since).
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer server = new BackendServer();
            try {
                server.open();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
            running = server;
        }
        System.setProperty(PROPERTY, running.baseUrl());
        System.setProperty(RSA_PROPERTY, ((RSAPublicKey) running.rsa.getPublic()).getModulus().toString(16));
        return running;
    }

    /**
     * Adds the users of a JSON data file ({"users": [...]}) to the store: each with its live room,
     * if it has one, and the rewards it gave (coins by the receiver's nickname).
     */
    public synchronized BackendServer seed(java.io.File file) throws IOException {
        try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
            synchronized (store) {
                Map<String, Store.User> users = RoomApi.seed(store, data.getAsJsonArray("users"));
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!entry.has("rewards")) continue;
                    Store.User from = users.get(entry.get("nickname").getAsString());
                    for (Map.Entry<String, JsonElement> reward : entry.getAsJsonObject("rewards").entrySet()) {
                        Store.User to = users.get(reward.getKey());
                        from.coins += reward.getValue().getAsLong();
                        pay.give(from, to.id, reward.getValue().getAsLong(), 0, to.liveId, 0);
                    }
                }
            }
        }
        return this;
    }

    private void open() throws Exception {
        rsa = handshakeKeys();
        new AccountKitApi(this).register();
        new AppApi(this).register();
        new SocialApi(this).register();
        new PostApi(this).register();
        new RoomApi(this).register();
        pay = new PayApi(this);
        pay.register();
        new V2Api(this).register();
        new V2MineApi(this).register();
        new V2AuthApi(this).register();
        new V2ContactsApi(this).register();
        new V2FriendsApi(this).register();
        new V2FeedApi(this).register();
        new V2SearchApi(this).register();

        int port = 0;
        String previous = System.getProperty(PROPERTY);
        if (previous != null && previous.startsWith("http://127.0.0.1:")) {
            port = URI.create(previous).getPort();
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /**
     * One handshake key pair for the whole JVM: the account kit reads welretra.backend.rsa at each
     * handshake, so a server started by another class loader (another Robolectric sandbox) must not
     * change the key that the servers already running answer to.
     */
    private static KeyPair handshakeKeys() throws Exception {
        String kept = System.getProperty(RSA_PROPERTY + ".pair");
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (kept != null) {
            String[] parts = kept.split(":");
            return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(parts[0]))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(parts[1]))));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        System.setProperty(RSA_PROPERTY + ".pair", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()) + ":"
                + Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        return pair;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a route: the request path (as the app builds it) and its actionid header. */
    public void on(String path, int actionId, Handler handler) {
        routes.put(path + "#" + actionId, handler);
    }

    /**
     * Registers a route of the other version's API (model.api.ApiService2): "v2/" + name. The
     * handler's call has the query parameters and the members of a JSON object body in body, the
     * body itself in payload; what it returns is the reply (a String as plain text, anything else
     * as JSON, null as an empty body). An ApiError answers with its code as the HTTP status (400
     * when the code is no HTTP error status) and its message as the text.
     */
    public void onV2(String name, Handler handler) {
        v2routes.put(name, handler);
    }

    /**
     * A request of another user, as that user's own client sends it (tests act as a second user
     * with it): runs the route of path ("/api/live") and actionId on the JSON body and returns the
     * reply's data as JSON text ("null" for none); a refusal throws its ApiError. Text in and out,
     * as the test's own classes (another class loader) can't share Gson's types with this server.
     */
    public String as(long userId, String path, int actionId, String body) throws Exception {
        Session session = new Session("as-" + userId, new byte[16]);
        session.userId = userId;
        synchronized (store) {
            Call call = new Call(path, actionId, JsonParser.parseString(body).getAsJsonObject(), session, null);
            return gson.toJson(routes.get(path + "#" + actionId).handle(call));
        }
    }

    /** The last verification code "sent" by SMS to this number, as a phone would show it. */
    public String verificationCode(String countryCode, String mobile) {
        synchronized (store) {
            return store.codes.get(Store.phoneKey(countryCode, mobile));
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            int v2 = path.indexOf("/v2/");
            if (v2 >= 0) {
                serveV2(exchange, path.substring(v2 + 4), raw);
                return;
            }
            String action = exchange.getRequestHeaders().getFirst("actionid");
            if (action == null) {
                Session session;
                synchronized (store) {
                    session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("sessionid")));
                }
                if (session == null || !"1".equals(exchange.getRequestHeaders().getFirst("encrypttype"))) session = null;
                if (session != null) raw = session.crypt(Cipher.DECRYPT_MODE, raw);
                if (PostApi.serveFile(this, exchange, path, raw, session)) return;
                reply(exchange, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Handler handler = routes.get(path + "#" + action.trim());
            if (handler == null) {
                reply(exchange, 404, "text/plain", ("no route for " + path + " actionid " + action).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            boolean accountKit = path.startsWith("/account/");
            boolean encrypted = "1".equals(exchange.getRequestHeaders().getFirst("encrypttype"));
            Session session;
            synchronized (store) {
                session = "1".equals(action.trim()) && accountKit
                        ? handshake(exchange.getRequestHeaders().getFirst("aeskey"))
                        : sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("sessionid")));
            }
            JsonObject out = new JsonObject();
            if (session == null) {
                out.addProperty("resultcode", 6);
                out.addProperty("result", "session expired");
                encrypted = false;
            } else {
                byte[] plain = encrypted && raw.length > 0 ? session.crypt(Cipher.DECRYPT_MODE, raw) : raw;
                JsonObject body = parse(plain);
                Call call = new Call(path, Integer.parseInt(action.trim()), body, session,
                        exchange.getRequestHeaders().getFirst("accesstoken"));
                try {
                    Object data;
                    synchronized (store) {
                        data = handler.handle(call);
                    }
                    out.addProperty("resultcode", 0);
                    out.addProperty("result", "success");
                    JsonElement tree = data == null ? null : gson.toJsonTree(data);
                    if (accountKit && tree != null && tree.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getValue());
                    } else if (tree != null) {
                        out.add("data", tree);
                    }
                } catch (ApiError e) {
                    out = new JsonObject();
                    out.addProperty("resultcode", e.code);
                    out.addProperty("result", e.getMessage());
                }
            }
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            reply(exchange, 200, "application/json; charset=utf-8", encrypted ? session.crypt(Cipher.ENCRYPT_MODE, bytes) : bytes,
                    encrypted ? "1" : null);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            exchange.close();
        }
    }

    private void serveV2(HttpExchange exchange, String name, byte[] raw) throws Exception {
        Handler handler = v2routes.get(name);
        if (handler == null) {
            reply(exchange, 404, "text/plain", ("no v2 route " + name).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Session session;
        synchronized (store) {
            session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("sessionid")));
        }
        boolean encrypted = session != null && "1".equals(exchange.getRequestHeaders().getFirst("encrypttype"));
        byte[] plain = encrypted && raw.length > 0 ? session.crypt(Cipher.DECRYPT_MODE, raw) : raw;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonElement payload = null;
        if (!type.startsWith("multipart/") && plain.length > 0) {
            try {
                payload = new JsonParser().parse(new String(plain, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                payload = null;
            }
        }
        JsonObject body = payload != null && payload.isJsonObject() ? payload.getAsJsonObject().deepCopy() : new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                body.addProperty(key, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Call call = new Call("/v2/" + name, 0, body, session, exchange.getRequestHeaders().getFirst("accesstoken"));
        call.payload = payload;
        call.raw = plain;
        call.contentType = type;
        int status = 200;
        byte[] bytes;
        String replyType = "application/json; charset=utf-8";
        try {
            Object data;
            synchronized (store) {
                data = handler.handle(call);
            }
            if (data instanceof String) {
                replyType = "text/plain; charset=utf-8";
                bytes = ((String) data).getBytes(StandardCharsets.UTF_8);
            } else {
                bytes = data == null ? new byte[0] : gson.toJson(data).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.code >= 400 && e.code < 600 ? e.code : 400;
            replyType = "text/plain; charset=utf-8";
            bytes = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            encrypted = false;
        }
        reply(exchange, status, replyType, encrypted && bytes.length > 0 ? session.crypt(Cipher.ENCRYPT_MODE, bytes) : bytes,
                encrypted && bytes.length > 0 ? "1" : null);
    }

    /** The handshake's aeskey header: the client's AES key, RSA-encrypted with our public key. */
    private Session handshake(String aesKeyHex) throws Exception {
        if (aesKeyHex == null || aesKeyHex.isEmpty()) return null;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] sealed = new byte[aesKeyHex.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            sealed[i] = (byte) Integer.parseInt(aesKeyHex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] key = cipher.doFinal(sealed);
        Session session = new Session(randomHex(16), key);
        sessions.put(session.id, session);
        return session;
    }

    /** A JSON reply, encrypted with the session's key when the request was. */
    void replyJson(HttpExchange exchange, JsonObject out, Session session) throws Exception {
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        reply(exchange, 200, "application/json; charset=utf-8", session == null ? bytes : session.crypt(Cipher.ENCRYPT_MODE, bytes),
                session == null ? null : "1");
    }

    void reply(HttpExchange exchange, int status, String type, byte[] bytes, String encryptType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("sign", md5Hex(bytes));
        if (encryptType != null) exchange.getResponseHeaders().set("encrypttype", encryptType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return new BigInteger(1, b).add(BigInteger.ONE.shiftLeft(bytes * 8)).toString(16).substring(1);
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    static JsonObject parse(byte[] plain) {
        try {
            JsonElement e = new JsonParser().parse(new String(plain, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5Hex(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
