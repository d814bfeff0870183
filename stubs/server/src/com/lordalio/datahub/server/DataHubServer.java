/*
 * The replacement for the DataHub REST server and its chat socket (a stand-in: the real server can't be had). It serves
 * the app's URL paths (res/values/server.xml) under /api/, /datahub/ and /file/ on http://127.0.0.1 and the chat
 * socket, on the ports that the app's settings (src/main/res/values/server.xml) name, from the JSON files of stubs/server/data (system property datahub.data names another
 * folder). It checks logins against its users, issues and checks tokens (they expire after datahub.tokenMinutes, 60 by
 * default) and does the work of each request on its data, which it keeps in memory until reset().
 *
 * Alone: mvn test-compile exec:exec@server. In tests: start() (once per JVM; later calls do nothing), reset(),
 * expireTokens(), broadcast(json), setAppVersion(version, type), stop(). It keeps no JVM alive but main's.
 */
package com.lordalio.datahub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.lordalio.datahub.server.DataStore.b;
import static com.lordalio.datahub.server.DataStore.i;
import static com.lordalio.datahub.server.DataStore.in;
import static com.lordalio.datahub.server.DataStore.s;

public class DataHubServer {
    public static final int HTTP_PORT = setting("name=\"service_url\"[^>]*>http://127\\.0\\.0\\.1:(\\d+)/");
    public static final int CHAT_PORT = setting("name=\"chat_socket_port\">(\\d+)<");
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // requests that need no "Authorization: Bearer <token>"; a logout also ends a session whose token has expired
    private static final List<String> OPEN = List.of("account/login", "account/refresh", "account/forgotpassword", "settings", "account/changepassword", "account/register", "account/logout");

    private static HttpServer _http;
    private static ChatSocket _chat;
    private static DataStore _store;
    // access token → {user ID, expiry in ms}; refresh token → user ID
    private static final Map<String, long[]> _tokens = new HashMap<>();
    private static final Map<String, Integer> _refreshTokens = new HashMap<>();

    // The ports of the app's settings, read from the working directory (the project's folder).
    private static int setting(String pattern) {
        try {
            String xml = new String(Files.readAllBytes(new File("src/main/res/values/server.xml").toPath()), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile(pattern).matcher(xml);
            if (!matcher.find()) throw new IllegalStateException("no " + pattern + " in server.xml");
            return Integer.parseInt(matcher.group(1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("DataHub replacement server: http://127.0.0.1:" + HTTP_PORT + "/api/, chat socket 127.0.0.1:" + CHAT_PORT + ", data " + dataDir().getAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts the HTTP server and the chat socket on their ports; does nothing when they already run. */
    public static synchronized void start() throws IOException {
        if (_http != null) {
            return;
        }
        _store = new DataStore(dataDir());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        http.createContext("/", DataHubServer::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, false)));
        // started from a daemon thread, the server's own thread is a daemon too
        Thread starter = daemon(http::start, true);
        try {
            starter.join();
            _chat = new ChatSocket(CHAT_PORT);
        } catch (IOException | InterruptedException ex) {
            http.stop(0);
            throw new IOException(ex);
        }
        _http = http;
    }

    static Thread daemon(Runnable r, boolean start) {
        Thread t = new Thread(r, "datahub-server");
        t.setDaemon(true);
        if (start) {
            t.start();
        }
        return t;
    }

    public static synchronized void stop() throws IOException {
        if (_http != null) {
            _http.stop(0);
            _chat.close();
            _http = null;
            synchronized (LOCK) {
                _tokens.clear();
                _refreshTokens.clear();
            }
        }
    }

    /** Reads the data files again: what requests and the socket changed is dropped. Signed-in tokens stay valid. */
    public static void reset() throws IOException {
        synchronized (LOCK) {
            _store.load();
        }
    }

    /** Every token issued so far expires: a request with one is answered 401 with CustomErrorCode 00010. */
    public static void expireTokens() {
        synchronized (LOCK) {
            _tokens.values().forEach(t -> t[1] = 0);
        }
    }

    /** Sends one line to every client of the chat socket, as a message from the other side comes. */
    public static void broadcast(String json) {
        _chat.broadcast(json);
    }

    /** The AppVersion and AppVersionType that the settings request answers (until reset()). */
    public static void setAppVersion(String version, String type) {
        synchronized (LOCK) {
            _store._settings.addProperty("AppVersion", version);
            _store._settings.addProperty("AppVersionType", type);
        }
    }

    /** The FCM key that a user's app registered last, or null. */
    public static String fcmKey(int userId) {
        synchronized (LOCK) {
            return _store._fcmKeys.get(userId);
        }
    }

    static DataStore store() {
        return _store;
    }

    private static File dataDir() {
        return new File(System.getProperty("datahub.data", "stubs/server/data"));
    }

    // region HTTP

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), route = path.replaceFirst("^/(api|datahub|file)/", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.setAttribute("body", body);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            // multipart for the avatar, "null" for mark as read, nothing for a GET
            JsonElement json = route.equals("avatar/upload") || text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            synchronized (LOCK) {
                if (route.matches("Content/images/CNT/\\w+\\.png")) {
                    // country flags, loaded by Glide without a token: one placeholder for every country
                    file(ex, _store.file("flag.png"));
                } else if (route.startsWith("avatar/image/")) {
                    // the URL that the avatar request hands out, loaded by Glide without a token
                    byte[] image = _store._avatars.get(parseId(route.substring(13)));
                    send(ex, image == null ? 404 : 200, image != null && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image == null ? new byte[0] : image);
                } else if (route.equals(path)) {
                    error(ex, 404, "Not found");
                } else if (OPEN.contains(route)) {
                    route(ex, route, query, json, null);
                } else {
                    JsonObject user = signedIn(ex);
                    if (user != null) {
                        route(ex, route, query, json, user);
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException | UnsupportedOperationException ex2) {
            error(ex, 400, ex2.getMessage());
        } catch (Exception ex2) {
            ex2.printStackTrace();
            error(ex, 500, String.valueOf(ex2));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String route, Map<String, String> query, JsonElement json, JsonObject user) throws IOException {
        JsonObject reply = new JsonObject();
        int cust = i(user, "CustomerID");
        switch (route) {
            case "account/login":
                JsonObject u = userByEmail(s(json.getAsJsonObject(), "Login"));
                if (u == null || !s(u, "Password").equals(s(json.getAsJsonObject(), "Password"))) {
                    error(ex, 400, "The e-mail or the password is wrong.");
                    return;
                }
                reply(ex, tokenData(ex, u));
                return;
            case "account/refresh":
                // a refresh token stays valid: the app's request queues (one per base URL) each refresh with it at once
                JsonObject of = _store.byId("users", _refreshTokens.get(String.valueOf(s(json.getAsJsonObject(), "RefreshToken"))));
                if (of == null || in(json.getAsJsonObject(), "CustomerID") != null && i(json.getAsJsonObject(), "CustomerID") != i(of, "CustomerID")) {
                    error(ex, 401, "The session has ended, please sign in again.");
                    return;
                }
                reply(ex, tokenData(ex, of));
                return;
            case "account/forgotpassword":
                reply.addProperty("Success", userByEmail(s(json.getAsJsonObject(), "Email")) != null);
                reply(ex, reply);
                return;
            case "settings":
                reply(ex, _store._settings);
                return;
            case "account/logout":
                _tokens.remove(bearer(ex));
                reply(ex, new JsonPrimitive("ok"));
                return;
            case "account/fcmkey":
                String key = s(json.getAsJsonObject(), "fcmDeviceRegKey");
                if (key != null && !key.isEmpty()) {
                    _store._fcmKeys.put(i(user, "ID"), key);
                }
                reply(ex, new JsonPrimitive(key != null && !key.isEmpty()));
                return;
            case "data/list":
                List<JsonObject> listed = _store.list(json.getAsJsonObject(), user);
                reply(ex, listed == null ? JsonNull.INSTANCE : DataStore.page(listed, json.getAsJsonObject()));
                return;
            case "data/count":
                reply(ex, new JsonPrimitive(_store.list(json.getAsJsonObject(), user).size()));
                return;
            case "data/update":
                reply(ex, _store.update(json.getAsJsonObject(), user));
                return;
            case "data/valuelist":
                reply(ex, _store.valueList(query.get("ValueList")));
                return;
            case "data/monitorstatusnames":
                JsonArray statuses = new JsonArray();
                _store.rows("statuses").forEach(statuses::add);
                reply(ex, statuses);
                return;
            case "notification/markasread":
                _store.markRead(cust, parseId(query.get("id")), "true".equals(query.get("chat")), "true".equals(query.get("notification")));
                reply(ex, new JsonPrimitive("ok"));
                return;
            case "geo/addresses":
                reply(ex, Locations.addresses(_store, json.getAsJsonArray()));
                return;
            case "flightaware":
                reply(ex, Locations.flights(_store, json.getAsJsonArray(), cust));
                return;
            case "airports/timezone":
                reply(ex, Locations.timezones(_store, json.getAsJsonArray()));
                return;
            case "avatar":
                JsonObject owner = _store.byId("users", parseId(query.get("userid")));
                reply.addProperty("ImageURL", owner != null && i(owner, "CustomerID") == cust ? avatarUrl(ex, i(owner, "ID")) : "");
                reply(ex, reply);
                return;
            case "avatar/upload":
                reply(ex, uploadAvatar(ex, cust));
                return;
            case "charges":
                // the charges of an air waybill that has them, code and number as given
                JsonObject awb = _store.byId("awbs", parseId(query.get("airWayBillID")));
                boolean found = awb != null && i(awb, "CustomerID") == cust && awb.has("OrderCharges")
                        && s(awb, "AirWayBillNo").equals(query.getOrDefault("awbNo", s(awb, "AirWayBillNo"))) && s(awb, "AWBCode").equals(query.getOrDefault("awbCode", s(awb, "AWBCode")));
                file(ex, found ? _store.file("charges.pdf") : null);
                return;
            default:
                JsonObject attachment = route.startsWith("attachment/") ? _store.byId("attachments", parseId(route.substring(11))) : null;
                if (attachment != null && _store.ownsParent(cust, attachment) && _store.file(s(attachment, "FileName")).isFile()) {
                    file(ex, _store.file(s(attachment, "FileName")));
                } else if (attachment != null && _store.ownsParent(cust, attachment)) {
                    // listed, its file not uploaded yet: an empty reply, which the app tells as not found
                    send(ex, 200, "application/octet-stream", new byte[0]);
                } else {
                    // also change password and register, which the app does not use
                    error(ex, 404, "Not found");
                }
        }
    }

    // endregion

    // region accounts

    /** The user of the request's bearer token; else null, after answering 401 (with CustomErrorCode 00010 when it expired). */
    private static JsonObject signedIn(HttpExchange ex) throws IOException {
        long[] token = _tokens.get(bearer(ex));
        if (token != null && token[1] < System.currentTimeMillis()) {
            ex.getResponseHeaders().set("CustomErrorCode", "00010");
            send(ex, 401, "application/json; charset=utf-8", "{\"Message\":\"The token has expired.\"}".getBytes(StandardCharsets.UTF_8));
        } else if (token == null) {
            error(ex, 401, "Please sign in.");
        }
        return token == null || token[1] < System.currentTimeMillis() ? null : _store.byId("users", (int) token[0]);
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }

    private static JsonObject userByEmail(String email) {
        return _store.rows("users").stream().filter(u -> email != null && email.trim().equalsIgnoreCase(s(u, "Email"))).findFirst().orElse(null);
    }

    /** New tokens for a user, as TokenDataEx. */
    private static JsonObject tokenData(HttpExchange ex, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        int id = i(u, "ID");
        _tokens.put(token, new long[]{id, System.currentTimeMillis() + Long.getLong("datahub.tokenMinutes", 60) * 60_000});
        _refreshTokens.put(refresh, id);
        JsonObject customer = _store.byId("customers", i(u, "CustomerID")), r = new JsonObject();
        r.addProperty("UserToken", token);
        r.addProperty("RefreshToken", refresh);
        r.add("Email", u.get("Email"));
        r.addProperty("Name", s(u, "FirstName") + " " + s(u, "LastName"));
        r.add("Customer", customer.get("Name"));
        r.add("CustomerLogo", customer.get("Logo"));
        r.addProperty("CustomerID", i(u, "CustomerID"));
        r.addProperty("UserID", id);
        r.add("DataHubStartDate", u.get("DataHubStartDate"));
        r.addProperty("UserType", "Customer");
        r.addProperty("IsConsignee", b(u, "IsConsignee"));
        r.addProperty("TermsAccepted", b(u, "TermsAccepted"));
        r.addProperty("HasUserData", true);
        r.addProperty("ProfileImageUrl", avatarUrl(ex, id));
        r.addProperty("ForceChangePassword", b(u, "ForceChangePassword"));
        r.addProperty("RefKey", 0);
        return r;
    }

    private static String avatarUrl(HttpExchange ex, int userId) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return _store._avatars.containsKey(userId) ? "http://" + (host == null ? "127.0.0.1:" + HTTP_PORT : host) + "/datahub/avatar/image/" + userId : "";
    }

    /** multipart/form-data with the parts userid, image (JPEG bytes, may be absent) and delete ("true"/"false"). */
    private static JsonObject uploadAvatar(HttpExchange ex, int cust) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) {
            throw new IllegalArgumentException("Not multipart/form-data");
        }
        Map<String, String> texts = new HashMap<>();
        byte[] image = null;
        byte[] body = (byte[]) ex.getAttribute("body"), delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            int start = at + delimiter.length + 2, headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = indexOf(body, delimiter, start);
            Matcher part = next < 0 || headersEnd < 0 || headersEnd > next ? null : name.matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (part != null && part.find()) {
                byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                if (part.group(1).equals("image")) {
                    image = value;
                } else {
                    texts.put(part.group(1), new String(value, StandardCharsets.UTF_8).trim());
                }
            }
        }
        JsonObject u = _store.byId("users", texts.containsKey("userid") ? parseId(texts.get("userid")) : null), reply = new JsonObject();
        String message = u == null || i(u, "CustomerID") != cust ? "Unknown user." : "true".equalsIgnoreCase(texts.get("delete")) ? "The profile picture is deleted."
                : image != null && image.length > 0 ? "The profile picture is saved." : "No image was sent.";
        if (message.endsWith("deleted.")) {
            _store._avatars.remove(i(u, "ID"));
        } else if (message.endsWith("saved.")) {
            _store._avatars.put(i(u, "ID"), image);
        }
        reply.addProperty("HasError", !message.startsWith("The profile"));
        reply.addProperty("Message", message);
        return reply;
    }

    // endregion

    // region helpers

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - part.length; k++) {
            for (int j = 0; j < part.length; j++) {
                if (data[k + j] != part[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int parseId(String v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Not a number: " + v);
        }
    }

    private static void reply(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** A 4xx/5xx reply; the app shows its CustomErrorMessage header. Nothing when the reply has already begun. */
    private static void error(HttpExchange ex, int code, String message) {
        try {
            ex.getResponseHeaders().set("CustomErrorMessage", String.valueOf(message));
            JsonObject reply = new JsonObject();
            reply.addProperty("Message", message);
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static void file(HttpExchange ex, File f) throws IOException {
        String n = f == null ? "" : f.getName();
        if (f == null || !f.isFile()) {
            error(ex, 404, "The file was not found.");
        } else {
            send(ex, 200, n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }

    // endregion
}
