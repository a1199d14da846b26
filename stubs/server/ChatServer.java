/*
 * Chat part of the stand-in server: stands in for the chat server that the app's chat SDK talks to
 * (its client is the co.tinode.tinodesdk stand-in in stubs/). It keeps in memory the accounts,
 * sign-in tokens, p2p topics keyed by their two users, their messages numbered by seq, and each
 * member's private data (the "arch" archive flag) and access mode (a mode without J blocks).
 *
 * Protocol: POST <prefix>/<op> with a JSON object; the reply (HTTP 200) is a JSON object
 * {"ctrl": {"code", "text", "topic", "params"}, "meta": {...}, "data": [...]}; a code of 300 or more
 * is a refusal, params.what then names the field at fault. Every op but hi, acc and login needs
 * "token" (from acc or login). Topics are named as the user sees them: "me", or the other user's id.
 *   hi     {apikey}                                     -> 201
 *   acc    {apikey, scheme:"basic", secret:"login:password", login:bool, tags:[..],
 *           desc:{public}, cred:[{meth:"email", val}]}  -> 201 params {user, token if login}
 *                                                          409 what "auth" (login taken) / "email"
 *   login  {apikey, scheme:"basic"|"token", secret}     -> 200 params {user, token}; 401
 *   sub    {token, topic, set:{desc:{public (me) | private}}, get:{what:"desc sub data tags cred",
 *           data:{since, limit}}}                       -> 200, or 201 when the p2p topic is made;
 *           subscribing gives the subscriber J and P back (lifts the own block); params {acs:{mode}}
 *   get    like sub, without subscribing                -> 200; 404 for an unknown topic
 *   set    {token, topic, desc:{public (me) | private (merged, null removes)},
 *           sub:{mode:"+JP" | "-JP" | "JRWPA"}}         -> 200 params {acs:{mode}}
 *   pub    {token, topic, content}                      -> 202 params {seq, ts}; 403 when blocked
 *   leave  {token, topic}                               -> 200
 *   logout {token}                                      -> 200
 * meta.desc: {public, private, seq, touched, acs:{mode}}; meta.sub of "me": the user's topics,
 * newest first, {topic, public, private, seq, touched, acs:{mode}}; meta.sub of a p2p topic: its
 * two members {user, public, acs:{mode}}; data: [{topic, from, seq, ts, content}], the newest
 * "limit" (default 24) with seq >= since.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatServer implements HttpHandler {

    static final String DEFAULT_MODE = "JRWPA";
    static final int DEFAULT_LIMIT = 24;

    static class User {
        String id;
        String passwordHash;
        String email;
        JsonObject pub = new JsonObject();
        JsonArray tags = new JsonArray();
    }

    static class Member {
        String mode = DEFAULT_MODE;
        JsonObject priv = new JsonObject();
    }

    static class P2p {
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        long touched = System.currentTimeMillis();
    }

    static class Fail extends RuntimeException {
        final int code;
        final String what;

        Fail(int code, String text, String what) {
            super(text);
            this.code = code;
            this.what = what;
        }
    }

    private final String apiKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> byLogin = new HashMap<>();
    private final Map<String, String> byEmail = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, P2p> topics = new HashMap<>();

    /** apiKey: the key clients must send, or null to take any. */
    public ChatServer(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Serves the chat protocol on server under prefix (e.g. "/chat"). */
    public void mount(HttpServer server, String prefix) {
        server.createContext(prefix, this);
    }

    /** Adds an account (e.g. a seeded user's), uid null for a new id; returns its id. */
    public synchronized String addUser(String uid, String login, String password, String fullName, String email) {
        JsonObject pub = new JsonObject();
        pub.addProperty("fn", fullName);
        return createUser(uid, login, password, pub, email).id;
    }

    /** Runs on its own: ChatServer [port [prefix [apikey]]], on the loopback interface. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String prefix = args.length > 1 ? args[1] : "/chat";
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new ChatServer(args.length > 2 ? args[2] : null).mount(http, prefix);
        http.start();
        System.out.println("chat server at http://localhost:" + http.getAddress().getPort() + prefix);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            synchronized (this) {
                // Each op arrives as its own POST, named by the last segment of the path, and the
                // request is a bare JSON object. Tinode's server instead takes its messages over a
                // websocket or long polling, each wrapped in an object keyed by the op name, such
                // as {"hi": {...}}.
                reply = dispatch(path.substring(path.lastIndexOf('/') + 1),
                        body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (Fail f) {
            JsonObject params = new JsonObject();
            if (f.what != null) {
                params.addProperty("what", f.what);
            }
            reply = ctrl(f.code, f.getMessage(), null, params);
        } catch (RuntimeException e) {
            reply = ctrl(400, "malformed", null, new JsonObject());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject dispatch(String op, JsonObject req) {
        switch (op) {
            case "hi":
                checkKey(req);
                // The hi reply here has empty params, while Tinode's server puts its version and
                // build there.
                return ctrl(201, "created", null, new JsonObject());
            case "acc":
                checkKey(req);
                return account(req);
            case "login":
                checkKey(req);
                return login(req);
            default:
                break;
        }
        User me = users.get(tokens.get(str(req, "token")));
        if (me == null) {
            throw new Fail(401, "authentication required", null);
        }
        String name = str(req, "topic");
        switch (op) {
            case "sub":
                return topicReply(me, name, req, true);
            case "get":
                return topicReply(me, name, req, false);
            case "set":
                return set(me, name, req);
            case "pub":
                return publish(me, name, req);
            case "leave":
                if (!"me".equals(name)) {
                    topic(me, name);
                }
                // Leave changes nothing here except the 404 for an unknown topic, so the member
                // keeps its mode and the topic stays in the user's "me" subscriptions. Tinode's
                // server detaches the session from the topic, and unsubscribes the user when the
                // request asks for it.
                return ctrl(200, "ok", name, new JsonObject());
            case "logout":
                tokens.remove(str(req, "token"));
                return ctrl(200, "ok", null, new JsonObject());
            default:
                throw new Fail(404, "not found", null);
        }
    }

    private JsonObject account(JsonObject req) {
        String[] secret = secret(req);
        if (byLogin.containsKey(secret[0])) {
            throw new Fail(409, "duplicate credential", "auth");
        }
        String email = null;
        JsonArray cred = req.has("cred") ? req.getAsJsonArray("cred") : new JsonArray();
        for (JsonElement c : cred) {
            if ("email".equals(str(c.getAsJsonObject(), "meth"))) {
                email = str(c.getAsJsonObject(), "val");
            }
        }
        if (email != null && byEmail.containsKey(email.toLowerCase(Locale.ROOT))) {
            throw new Fail(409, "duplicate credential", "email");
        }
        JsonObject desc = obj(req, "desc");
        User user = createUser(null, secret[0], secret[1], desc == null ? null : obj(desc, "public"), email);
        if (req.has("tags")) {
            user.tags = req.getAsJsonArray("tags");
        }
        JsonObject params = new JsonObject();
        params.addProperty("user", user.id);
        if (req.has("login") && req.get("login").getAsBoolean()) {
            params.addProperty("token", newToken(user.id));
        }
        return ctrl(201, "created", null, params);
    }

    private JsonObject login(JsonObject req) {
        String scheme = str(req, "scheme");
        String uid;
        if ("token".equals(scheme)) {
            uid = tokens.get(str(req, "secret"));
        } else if ("basic".equals(scheme)) {
            String[] secret = secret(req);
            uid = byLogin.get(secret[0]);
            if (uid != null && !users.get(uid).passwordHash.equals(hash(secret[1]))) {
                uid = null;
            }
        } else {
            throw new Fail(400, "unknown authentication scheme", "auth");
        }
        if (uid == null) {
            throw new Fail(401, "authentication failed", null);
        }
        JsonObject params = new JsonObject();
        params.addProperty("user", uid);
        // In this stub the login params carry only user and token; Tinode's server also sends the
        // token's expiry time.
        params.addProperty("token", newToken(uid));
        return ctrl(200, "ok", null, params);
    }

    private JsonObject topicReply(User me, String name, JsonObject req, boolean join) {
        JsonObject set = obj(req, "set");
        JsonObject setDesc = set == null ? null : obj(set, "desc");
        if ("me".equals(name)) {
            if (setDesc != null && obj(setDesc, "public") != null) {
                me.pub = obj(setDesc, "public");
            }
            return meta(ctrl(200, "ok", name, new JsonObject()), me, null, name, obj(req, "get"));
        }
        User peer = name == null ? null : users.get(name);
        if (peer == null || peer == me) {
            throw new Fail(404, "not found", null);
        }
        String key = key(me.id, peer.id);
        P2p topic = topics.get(key);
        boolean created = false;
        if (topic == null) {
            if (!join) {
                throw new Fail(404, "not found", null);
            }
            topic = new P2p();
            topic.members.put(me.id, new Member());
            topic.members.put(peer.id, new Member());
            topics.put(key, topic);
            created = true;
        }
        Member member = topic.members.get(me.id);
        if (join) {
            member.mode = change(member.mode, "+JP");
            if (setDesc != null) {
                merge(member.priv, obj(setDesc, "private"));
            }
        }
        return meta(ctrl(created ? 201 : 200, created ? "created" : "ok", name, acs(member)), me, topic, name, obj(req, "get"));
    }

    private JsonObject set(User me, String name, JsonObject req) {
        JsonObject desc = obj(req, "desc");
        if ("me".equals(name)) {
            if (desc != null && obj(desc, "public") != null) {
                me.pub = obj(desc, "public");
            }
            return ctrl(200, "ok", name, new JsonObject());
        }
        Member member = topic(me, name).members.get(me.id);
        if (desc != null) {
            merge(member.priv, obj(desc, "private"));
        }
        JsonObject sub = obj(req, "sub");
        if (sub != null) {
            String user = str(sub, "user");
            if (user != null && !user.equals(me.id)) {
                throw new Fail(403, "permission denied", null);
            }
            member.mode = change(member.mode, str(sub, "mode"));
        }
        return ctrl(200, "ok", name, acs(member));
    }

    private JsonObject publish(User me, String name, JsonObject req) {
        P2p topic = topic(me, name);
        for (Map.Entry<String, Member> m : topic.members.entrySet()) {
            String mode = m.getValue().mode;
            if (mode.indexOf('J') < 0 || (m.getKey().equals(me.id) && mode.indexOf('W') < 0)) {
                throw new Fail(403, "permission denied", null);
            }
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("from", me.id);
        msg.addProperty("seq", topic.messages.size() + 1);
        // ts is stored and returned as epoch milliseconds, a number, while Tinode's server writes
        // timestamps as RFC 3339 strings.
        msg.addProperty("ts", System.currentTimeMillis());
        msg.add("content", req.get("content"));
        topic.messages.add(msg);
        topic.touched = msg.get("ts").getAsLong();
        JsonObject params = new JsonObject();
        params.add("seq", msg.get("seq"));
        params.add("ts", msg.get("ts"));
        return ctrl(202, "accepted", name, params);
    }

    /** Adds to reply the parts of the topic that get asks for. */
    private JsonObject meta(JsonObject reply, User me, P2p topic, String name, JsonObject get) {
        String what = get == null ? "" : " " + str(get, "what") + " ";
        JsonObject meta = new JsonObject();
        if (what.contains(" desc ")) {
            JsonObject desc = new JsonObject();
            if (topic == null) {
                desc.add("public", me.pub);
            } else {
                Member member = topic.members.get(me.id);
                desc.add("public", users.get(name).pub);
                desc.add("private", member.priv);
                desc.addProperty("seq", topic.messages.size());
                desc.addProperty("touched", topic.touched);
                desc.add("acs", acs(member).get("acs"));
            }
            meta.add("desc", desc);
        }
        if (what.contains(" sub ")) {
            JsonArray subs = new JsonArray();
            if (topic == null) {
                List<Map.Entry<String, P2p>> mine = new ArrayList<>();
                for (Map.Entry<String, P2p> t : topics.entrySet()) {
                    if (t.getValue().members.containsKey(me.id)) {
                        mine.add(t);
                    }
                }
                mine.sort((x, y) -> Long.compare(y.getValue().touched, x.getValue().touched));
                for (Map.Entry<String, P2p> t : mine) {
                    String peer = t.getKey().startsWith(me.id + ":") ? t.getKey().substring(me.id.length() + 1)
                            : t.getKey().substring(0, t.getKey().indexOf(':'));
                    Member member = t.getValue().members.get(me.id);
                    JsonObject sub = acs(member);
                    sub.addProperty("topic", peer);
                    sub.add("public", users.get(peer).pub);
                    sub.add("private", member.priv);
                    sub.addProperty("seq", t.getValue().messages.size());
                    sub.addProperty("touched", t.getValue().touched);
                    subs.add(sub);
                }
            } else {
                for (Map.Entry<String, Member> m : topic.members.entrySet()) {
                    JsonObject sub = acs(m.getValue());
                    sub.addProperty("user", m.getKey());
                    sub.add("public", users.get(m.getKey()).pub);
                    subs.add(sub);
                }
            }
            meta.add("sub", subs);
        }
        if (topic == null && what.contains(" tags ")) {
            meta.add("tags", me.tags);
        }
        if (topic == null && what.contains(" cred ") && me.email != null) {
            JsonObject cred = new JsonObject();
            cred.addProperty("meth", "email");
            cred.addProperty("val", me.email);
            cred.addProperty("done", true);
            JsonArray list = new JsonArray();
            list.add(cred);
            meta.add("cred", list);
        }
        if (meta.size() > 0) {
            reply.add("meta", meta);
        }
        if (topic != null && what.contains(" data ")) {
            JsonObject query = obj(get, "data");
            int since = query != null && query.has("since") ? query.get("since").getAsInt() : 1;
            int limit = query != null && query.has("limit") && query.get("limit").getAsInt() > 0
                    ? query.get("limit").getAsInt() : DEFAULT_LIMIT;
            int from = Math.max(Math.max(since, 1) - 1, topic.messages.size() - limit);
            JsonArray data = new JsonArray();
            for (JsonObject msg : topic.messages.subList(Math.min(from, topic.messages.size()), topic.messages.size())) {
                JsonObject copy = msg.deepCopy();
                copy.addProperty("topic", name);
                data.add(copy);
            }
            reply.add("data", data);
        }
        return reply;
    }

    private User createUser(String uid, String login, String password, JsonObject pub, String email) {
        User user = new User();
        user.id = uid != null ? uid : "usr" + randomString(8);
        user.passwordHash = hash(password);
        if (pub != null) {
            user.pub = pub;
        }
        if (email != null && !email.isEmpty()) {
            user.email = email;
            byEmail.put(email.toLowerCase(Locale.ROOT), user.id);
        }
        users.put(user.id, user);
        byLogin.put(login, user.id);
        return user;
    }

    /** The p2p topic of me with the user called name, which must exist. */
    private P2p topic(User me, String name) {
        P2p topic = name == null || !users.containsKey(name) ? null : topics.get(key(me.id, name));
        if (topic == null) {
            throw new Fail(404, "not found", null);
        }
        return topic;
    }

    private void checkKey(JsonObject req) {
        if (apiKey != null && !apiKey.equals(str(req, "apikey"))) {
            throw new Fail(401, "invalid API key", null);
        }
    }

    /** "login:password" of a basic secret. */
    private static String[] secret(JsonObject req) {
        String secret = str(req, "secret");
        int colon = secret == null ? -1 : secret.indexOf(':');
        if (colon <= 0) {
            throw new Fail(400, "malformed", "auth");
        }
        return new String[]{secret.substring(0, colon), secret.substring(colon + 1)};
    }

    private String newToken(String uid) {
        String token = randomString(32);
        tokens.put(token, uid);
        return token;
    }

    private String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
    }

    /** Applies "+JP", "-JP" (or both in turn) to mode; anything else is a whole new mode. */
    static String change(String mode, String update) {
        if (update == null || update.isEmpty()) {
            return mode;
        }
        if (update.charAt(0) != '+' && update.charAt(0) != '-') {
            return update;
        }
        StringBuilder out = new StringBuilder(mode);
        boolean add = true;
        for (char c : update.toCharArray()) {
            int at = out.indexOf(String.valueOf(c));
            if (c == '+' || c == '-') {
                add = c == '+';
            } else if (add && at < 0) {
                out.append(c);
            } else if (!add && at >= 0) {
                out.deleteCharAt(at);
            }
        }
        return out.toString();
    }

    /** Puts each key of update into priv; a null value removes the key. */
    private static void merge(JsonObject priv, JsonObject update) {
        if (update == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : update.entrySet()) {
            if (e.getValue().isJsonNull()) {
                priv.remove(e.getKey());
            } else {
                priv.add(e.getKey(), e.getValue());
            }
        }
    }

    private static JsonObject acs(Member member) {
        JsonObject acs = new JsonObject();
        acs.addProperty("mode", member.mode);
        JsonObject o = new JsonObject();
        o.add("acs", acs);
        return o;
    }

    /**
     * The ctrl built here has no id echoing the request's id and no ts, while Tinode's server
     * sends both.
     */
    private static JsonObject ctrl(int code, String text, String topic, JsonObject params) {
        JsonObject ctrl = new JsonObject();
        ctrl.addProperty("code", code);
        ctrl.addProperty("text", text);
        if (topic != null) {
            ctrl.addProperty("topic", topic);
        }
        ctrl.add("params", params);
        JsonObject reply = new JsonObject();
        reply.add("ctrl", ctrl);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
