/*
 * Stand-in for the platform's API server (not the real one): a loopback HTTP server that takes a
 * JSON-RPC POST {"method", "params", "id"} on any path and answers the SDK's methods from the data
 * it keeps in memory. Answers are HTTP 200 JSON, {"result": ...} or {"error": {code, description}}.
 * Fill the public data before the calls; every call received is kept in calls.
 * As the web server it answers GET /_get_community_button_badge?uid=<session token> (over TLS
 * when built with an SSLContext, as the SDK asks for it with https).
 * It also stands in for the web server's ad pages (/_xpromo_show_*), the analytics collector
 * (/pipes/r.2/bulk_record_stats) and the purchase-step log (/_api_currency_tr).
 * A GET of one of the web screens' paths (PAGES) answers a plain page naming the path, kept in pages.
 * GET /_sdk_debug_auth logs in one of debugAccounts, which then becomes me.
 * Each request is read and answered on a thread of its own pool, so a stalled one holds up no other.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServer {

    public final List<JSONObject> calls = Collections.synchronizedList(new ArrayList<JSONObject>());
    public String me = "1";
    public final Map<String, JSONObject> people = new HashMap<String, JSONObject>();
    public final Map<String, List<String>> friends = new HashMap<String, List<String>>();
    public final Map<String, JSONObject> leaderboards = new HashMap<String, JSONObject>();
    public final Map<String, Map<String, JSONObject>> scores = new HashMap<String, Map<String, JSONObject>>();
    public final Map<String, JSONObject> appdata = new HashMap<String, JSONObject>();
    public final Map<String, Map<String, JSONObject>> textdata = new HashMap<String, Map<String, JSONObject>>();
    public final Map<String, List<String>> blacklist = new HashMap<String, List<String>>();
    public final Set<String> profaneWords = new HashSet<String>();
    public final Set<String> requestTokens = new HashSet<String>();
    public final Map<String, Boolean> notificationsEnabled = new HashMap<String, Boolean>();
    public final Map<String, JSONObject> pushTokens = new HashMap<String, JSONObject>();
    public final List<JSONObject> notifications = new ArrayList<JSONObject>();
    public boolean bankEnabled = true;
    public final Map<String, Integer> balances = new HashMap<String, Integer>();
    /** Users whose purchases are restricted: their balance state is not "enabled". */
    public final Set<String> restricted = new HashSet<String>();
    public final Map<String, JSONObject> items = new HashMap<String, JSONObject>();
    public final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
    public int promotions;
    public final List<String> customEvents = new ArrayList<String>();
    /** Unread community notices by session token. */
    public final Map<String, Integer> badges = new HashMap<String, Integer>();
    /** Key of the store whose receipts /_api_currency_purchase accepts; unset, it accepts none. */
    public PublicKey storeKey;
    /** Receipts recorded by /_api_currency_purchase, by purchase token: the request received. */
    public final Map<String, JSONObject> purchases = new HashMap<String, JSONObject>();
    /** Ad links shown in each frame, keyed by frame_id. */
    public final Map<String, List<String>> adFrames = new HashMap<String, List<String>>();
    /** Every analytics batch posted; the events of the accepted ones. */
    public final List<String> analyticsPosts = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> analyticsEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Statuses the next analytics posts are answered with (a test's call); then 200. */
    public final List<Integer> analyticsStatuses = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<JSONObject> purchaseLog = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Each GET of a web page: its path and Cookie header. */
    public final List<String> pages = Collections.synchronizedList(new ArrayList<String>());
    /** Accounts the debug login takes, by login id: {"password", "user_id"}. */
    public final Map<String, JSONObject> debugAccounts = new HashMap<String, JSONObject>();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private int lastId;

    /** Answers on 127.0.0.1 at a free port until close. */
    public PlatformServer() throws IOException {
        this(null);
    }

    /** The same, over TLS with the given context when it is not null. */
    public PlatformServer(SSLContext tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::exchange);
        server.createContext("/_get_community_button_badge", this::badge);
        server.createContext("/_api_currency_purchase", this::purchase);
        server.createContext("/_sdk_debug_auth", this::debugAuth);
        server.setExecutor(pool);
        server.start();
    }

    /** host:port, the form the SDK's pfApiDomain setting takes. */
    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Thrown by a method to answer with an error. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** The web pages the SDK loads (its initialize report and the login, logout, nickname, dashboard and partial view screens). */
    static final Set<String> PAGES = new HashSet<String>(java.util.Arrays.asList("/_sdk_chk_initialize", "/_sdk_chk_and_auth", "/_sdk_chk2",
            "/_sdk_auth", "/_sdk_remember_me", "/_lg", "/_logout", "/_sdk_logout", "/_sdk_nm_reg", "/_sdk_out",
            "/_dashboard", "/_u", "/_sdk_page_redirect", "/_pf_share_message", "/_pf_friend_request_sender", "/_quick_upgrade_sdk_pf",
            "/_player_inviter"));

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/_xpromo_show_") || path.startsWith("/pipes/") || path.equals("/_api_currency_tr")) {
            try {
                web(exchange, path);
            } catch (JSONException e) {
                reply(exchange, 400, "text/plain", e.getMessage());
            }
            return;
        } else if ("GET".equals(exchange.getRequestMethod())) {
            pages.add(path + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            reply(exchange, PAGES.contains(path) ? 200 : 404, "text/html; charset=utf-8", "<html><body><p>" + path + "</p></body></html>");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject call = new JSONObject(read(exchange.getRequestBody()));
            call.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            calls.add(call);
            answer.put("id", call.opt("id"));
            try {
                synchronized (this) {
                    answer.put("result", answer(call.getString("method"), call.optJSONObject("params")));
                }
            } catch (Failure f) {
                answer.put("error", new JSONObject().put("code", f.code).put("description", f.getMessage()));
            }
        } catch (JSONException e) {
            try {
                answer.put("error", new JSONObject().put("code", 400).put("description", e.getMessage()));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        reply(exchange, 200, "application/json", answer.toString());
    }

    private void badge(HttpExchange exchange) throws IOException {
        String uid = query(exchange, "uid");
        String answer;
        synchronized (this) {
            answer = badges.containsKey(uid) ? "{\"result\":{\"badge\":" + badges.get(uid) + "}}"
                    : "{\"error\":{\"code\":401,\"description\":\"unknown session\"}}";
        }
        reply(exchange, 200, "application/json", answer);
    }

    /** A known login id with its password gets a new token and secret, and its user becomes me; else 401. */
    private void debugAuth(HttpExchange exchange) throws IOException {
        pages.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
        String answer = null;
        synchronized (this) {
            JSONObject account = debugAccounts.get(query(exchange, "debug_login_id"));
            if (account != null && account.optString("password").equals(query(exchange, "debug_login_pw"))) {
                me = account.optString("user_id");
                try {
                    answer = new JSONObject().put("user_id", me).put("oauth_token", UUID.randomUUID().toString())
                            .put("oauth_token_secret", UUID.randomUUID().toString()).toString();
                } catch (JSONException impossible) {
                    throw new IllegalStateException(impossible);
                }
            }
        }
        reply(exchange, answer != null ? 200 : 401, "application/json", answer != null ? answer : "{}");
    }

    /**
     * A store receipt POST {signed_data, signature, ...}: status 0 records it, 200 it was recorded
     * before, 103 the signature is not the store's, 100 it can't be read.
     */
    private void purchase(HttpExchange exchange) throws IOException {
        int status;
        try {
            JSONObject receipt = new JSONObject(read(exchange.getRequestBody()));
            String data = receipt.getString("signed_data");
            String token = new JSONObject(data).getString("purchaseToken");
            synchronized (this) {
                if (!signedByStore(data, receipt.optString("signature"))) {
                    status = 103;
                } else if (purchases.containsKey(token)) {
                    status = 200;
                } else {
                    purchases.put(token, receipt);
                    status = 0;
                }
            }
        } catch (JSONException e) {
            status = 100;
        }
        reply(exchange, 200, "application/json", "{\"status\":" + status + "}");
    }

    private boolean signedByStore(String data, String signature) {
        if (storeKey == null) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(storeKey);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            return false;
        }
    }

    /**
     * An ad page lists the frame's links and tells the SDK whether it has any; a tap on one sends
     * the player out through dismiss_window. Analytics posts and purchase-log records are kept.
     */
    private void web(HttpExchange exchange, String path) throws IOException, JSONException {
        String body = read(exchange.getRequestBody());
        if (path.startsWith("/_xpromo_show_")) {
            List<String> ads = list(adFrames, query(exchange, "frame_id"));
            StringBuilder page = new StringBuilder("<html><body onload=\"location.href='ngcore:///promotion_did_finish_loading#should_open_dialog="
                    + (ads.isEmpty() ? 0 : 1) + "'\">");
            for (String ad : ads) {
                page.append("<a href='ngcore:///dismiss_window#sdk_out=").append(java.net.URLEncoder.encode(ad, "UTF-8"))
                        .append("'>").append(ad).append("</a>");
            }
            reply(exchange, 200, "text/html", page.append("</body></html>").toString());
        } else if (path.equals("/_api_currency_tr")) {
            purchaseLog.add(new JSONObject(body));
            reply(exchange, 200, "application/json", new JSONObject().put("logged", purchaseLog.size()).toString());
        } else {
            analyticsPosts.add(body);
            int status = analyticsStatuses.isEmpty() ? 200 : analyticsStatuses.remove(0);
            if (status < 300) {
                for (String line : body.split("\r\n")) {
                    analyticsEvents.add(new JSONObject(line));
                }
            }
            reply(exchange, status, "application/json", new JSONObject().put("events", analyticsEvents.size()).toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The named query parameter, decoded, or null. */
    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query != null ? query : "").split("&")) {
            if (pair.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private Object answer(String method, JSONObject p) throws JSONException, Failure {
        if (p == null) {
            p = new JSONObject();
        }
        String user = user(p.optString("userId", "@me"));
        String group = p.optString("groupId", "@self");
        String now = Long.toString(System.currentTimeMillis() / 1000);
        switch (method) {
        case "people.get": {
            JSONArray ids = p.optJSONArray("userId");
            if (ids == null && group.equals("@self")) {
                return found(people.get(user), "user " + user);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            List<String> members = ids != null ? strings(ids) : list(friends, user);
            for (String id : members) {
                JSONObject person = people.get(user(id));
                if (person != null && (!"hasApp".equals(p.optString("filterBy")) || person.optBoolean("hasApp"))) {
                    list.add(person);
                }
            }
            return page(list, p);
        }
        case "scores.update": {
            JSONObject board = found(leaderboards.get(p.getString("leaderboardId")), "leaderboard");
            Map<String, JSONObject> boardScores = map(scores, board.getString("id"));
            JSONObject old = boardScores.get(user);
            double value = p.getJSONObject("score").getDouble("value");
            if (old == null || board.optBoolean("allowLowerScore")
                    || (board.optBoolean("reverse") ? value < old.getDouble("value") : value > old.getDouble("value"))) {
                boardScores.put(user, new JSONObject().put("userId", user).put("value", value)
                        .put("displayValue", JSONObject.numberToString(value)));
            }
            return ranked(board, boardScores.get(user));
        }
        case "scores.delete": {
            JSONObject board = found(leaderboards.get(p.getString("leaderboardId")), "leaderboard");
            map(scores, board.getString("id")).remove(user);
            return new JSONObject();
        }
        case "scores.get": {
            JSONObject board = found(leaderboards.get(p.getString("leaderboardId")), "leaderboard");
            Map<String, JSONObject> boardScores = map(scores, board.getString("id"));
            if (group.equals("@self")) {
                return ranked(board, found(boardScores.get(user), "score"));
            }
            List<String> members = group.equals("@friends") ? new ArrayList<String>(list(friends, user)) : null;
            if (members != null) {
                members.add(user);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject score : sorted(board, boardScores)) {
                if (members == null || members.contains(score.getString("userId"))) {
                    list.add(ranked(board, score));
                }
            }
            return page(list, p);
        }
        case "leaderboards.get": {
            Object id = p.opt("leaderboardId");
            if (id instanceof String) {
                return found(leaderboards.get(id), "leaderboard " + id);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String each : id instanceof JSONArray ? strings((JSONArray) id) : new ArrayList<String>(leaderboards.keySet())) {
                if (leaderboards.containsKey(each)) {
                    list.add(leaderboards.get(each));
                }
            }
            return page(list, p);
        }
        case "appdata.get": {
            JSONObject stored = appdata.computeIfAbsent(user, k -> new JSONObject());
            JSONObject values = new JSONObject();
            JSONArray keys = p.optJSONArray("keys");
            for (String key : keys != null ? strings(keys) : keys(stored)) {
                if (stored.has(key)) {
                    values.put(key, stored.get(key));
                }
            }
            return new JSONObject().put("entry", new JSONObject().put(user, values));
        }
        case "appdata.update": {
            JSONObject stored = appdata.computeIfAbsent(user, k -> new JSONObject());
            JSONObject data = p.getJSONObject("data");
            for (String key : keys(data)) {
                stored.put(key, data.get(key));
            }
            return new JSONObject();
        }
        case "appdata.delete":
            for (String key : strings(p.getJSONArray("keys"))) {
                appdata.computeIfAbsent(user, k -> new JSONObject()).remove(key);
            }
            return new JSONObject();
        case "textdata.create": {
            JSONObject record = new JSONObject(p.getJSONObject("textdata").toString());
            record.put("id", Integer.toString(++lastId)).put("groupName", p.getString("textdataGroupName"))
                    .put("writerId", me).put("ownerId", me).put("published", now).put("updated", now);
            map(textdata, record.getString("groupName")).put(record.getString("id"), record);
            return record;
        }
        case "textdata.get": {
            Map<String, JSONObject> groupRecords = map(textdata, p.getString("textdataGroupName"));
            Object id = p.get("textdataId");
            if (!(id instanceof JSONArray)) {
                return found(groupRecords.get(id.toString()), "textdata " + id);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String each : strings((JSONArray) id)) {
                if (groupRecords.containsKey(each)) {
                    list.add(groupRecords.get(each));
                }
            }
            return page(list, p);
        }
        case "textdata.update": {
            JSONObject record = found(map(textdata, p.getString("textdataGroupName")).get(p.getString("textdataId")), "textdata");
            JSONObject changes = p.optJSONObject("textdata");
            for (String key : changes != null ? keys(changes) : new ArrayList<String>()) {
                record.put(key, changes.get(key));
            }
            return record.put("updated", now);
        }
        case "textdata.delete":
            found(map(textdata, p.getString("textdataGroupName")).remove(p.getString("textdataId")), "textdata");
            return new JSONObject();
        case "blacklist.get": {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String target : list(blacklist, user)) {
                if (!p.has("personId") || bare(p.getString("personId")).equals(bare(target))) {
                    list.add(new JSONObject().put("targetId", target));
                }
            }
            return page(list, p);
        }
        case "profanity.check": {
            String text = p.getString("text");
            // "valid" is whether the text is profane, as the SDK's handler reads it.
            boolean valid = false;
            for (String word : profaneWords) {
                valid |= text.contains(word);
            }
            return new JSONObject().put("valid", valid);
        }
        case "accesstoken.authorizeToken":
            if (!requestTokens.remove(p.getString("token"))) {
                throw new Failure(401, "unknown token");
            }
            return new JSONObject().put("verifier", UUID.randomUUID().toString());
        case "remotenotification.getConfig":
            return new JSONObject().put("state", !Boolean.FALSE.equals(notificationsEnabled.get(user)));
        case "remotenotification.updateConfig":
            notificationsEnabled.put(user, p.getJSONObject("config").getBoolean("state"));
            return new JSONObject();
        case "remotenotification.send": {
            JSONObject sent = new JSONObject().put("senderId", me).put("recipientId", p.getString("recipientId"))
                    .put("published", now).put("payload", p.getJSONObject("remoteNotification").getJSONObject("payload"));
            notifications.add(sent);
            return sent;
        }
        case "remotenotification.updateToken":
            pushTokens.put(user, p.getJSONObject("token"));
            return new JSONObject();
        case "bankstatus.get":
            return new JSONObject().put("enabled", bankEnabled);
        case "bankbalance.get":
            return new JSONObject().put("balance", balance())
                    .put("state", !bankEnabled ? "disabled" : restricted.contains(me) ? "restricted" : "enabled");
        case "bankinventory.get":
            return found(items.get(p.getString("itemId")), "item " + p.getString("itemId"));
        case "bankdebit.create": {
            JSONObject t = new JSONObject(p.getJSONObject("transaction").toString());
            JSONArray lines = t.getJSONArray("items");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                line.put("item", found(items.get(line.getJSONObject("item").getString("id")), "item"));
            }
            t.put("id", Integer.toString(++lastId)).put("published", now).put("updated", now).put("state", "new");
            setState(t, p.getJSONObject("transaction").optString("state", "new"));
            transactions.put(t.getString("id"), t);
            return t.getString("id");
        }
        case "bankdebit.get":
            return found(transactions.get(p.getString("transactionId")), "transaction");
        case "bankdebit.update": {
            JSONObject t = found(transactions.get(p.getString("transactionId")), "transaction");
            setState(t, p.getJSONObject("transaction").getString("state"));
            return t.put("updated", now);
        }
        case "promotionCount.get":
            return new JSONObject().put("count", promotions);
        case "app.fireCustomEvent":
            customEvents.add(p.getString("eventId"));
            return new JSONObject();
        default:
            throw new Failure(404, "no method " + method);
        }
    }

    /**
     * Authorizing debits the balance once (refused when it is too low or restricted); canceling an
     * authorized transaction gives the coins back; other states are only recorded.
     */
    private void setState(JSONObject t, String state) throws JSONException, Failure {
        int price = 0;
        JSONArray lines = t.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
            price += lines.getJSONObject(i).getJSONObject("item").getInt("price") * lines.getJSONObject(i).getInt("quantity");
        }
        String old = t.getString("state");
        if (state.equals("authorized") && !old.equals("authorized")) {
            if (!bankEnabled || restricted.contains(me)) {
                throw new Failure(409, "purchases are restricted");
            }
            if (price > balance()) {
                throw new Failure(402, "balance too low");
            }
            balances.put(me, balance() - price);
        } else if (state.equals("canceled") && old.equals("authorized")) {
            balances.put(me, balance() + price);
        }
        t.put("state", state);
    }

    private int balance() {
        Integer balance = balances.get(me);
        return balance != null ? balance : 0;
    }

    private String user(String id) {
        return id.equals("@me") ? me : id;
    }

    /** An id without its region prefix ("jp:6" is 6), as the SDK hands ids to the game. */
    private static String bare(String id) {
        return id.substring(id.indexOf(':') + 1);
    }

    private static <T> T found(T value, String what) throws Failure {
        if (value == null) {
            throw new Failure(404, what + " not found");
        }
        return value;
    }

    private static <T> Map<String, T> map(Map<String, Map<String, T>> maps, String key) {
        return maps.computeIfAbsent(key, k -> new HashMap<String, T>());
    }

    private static List<String> list(Map<String, List<String>> lists, String key) {
        return lists.containsKey(key) ? lists.get(key) : new ArrayList<String>();
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> list = new ArrayList<String>();
        for (Iterator<String> it = object.keys(); it.hasNext();) {
            list.add(it.next());
        }
        return list;
    }

    /** Best first: highest value, or lowest on a reverse board. */
    private static List<JSONObject> sorted(final JSONObject board, Map<String, JSONObject> boardScores) {
        List<JSONObject> list = new ArrayList<JSONObject>(boardScores.values());
        Collections.sort(list, (a, b) -> {
            int order = Double.compare(b.optDouble("value", 0), a.optDouble("value", 0));
            return board.optBoolean("reverse") ? -order : order;
        });
        return list;
    }

    private JSONObject ranked(JSONObject board, JSONObject score) throws JSONException {
        List<JSONObject> list = sorted(board, map(scores, board.getString("id")));
        return new JSONObject(score.toString()).put("rank", list.indexOf(score) + 1);
    }

    /** One page of a list: startIndex counts from 1; a count of 0 (unset) takes the rest. */
    private static JSONObject page(List<JSONObject> list, JSONObject p) throws JSONException {
        int start = Math.max(1, p.optInt("startIndex", 1));
        int count = p.optInt("count") > 0 ? p.optInt("count") : list.size();
        JSONArray entry = new JSONArray();
        for (int i = start - 1; i < list.size() && entry.length() < count; i++) {
            entry.put(list.get(i));
        }
        return new JSONObject().put("entry", entry).put("startIndex", start)
                .put("itemsPerPage", entry.length()).put("totalResults", list.size());
    }
}
