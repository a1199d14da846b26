/*
 * Stands in for the app's web service: every endpoint the app posts to under its base URL, and the
 * images it links to, on the JDK's HttpServer in the same JVM. Data lives in memory, seeded from
 * seed.json next to this file ("img:NAME" there becomes a served PNG). Requests carry the JSON in
 * the form field "param" and replies go back through the app's own EasyGPS cipher. The chat part
 * (ChatServer) is mounted on the same HttpServer.
 */
package server;

import com.multiplatform.helper.EasyGPS;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Server {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    /** Keys of a user that only the user's own replies carry. */
    private static final Set<String> PRIVATE = new LinkedHashSet<>(Arrays.asList("email", "token", "chlogin",
            "chpass", "password", "imei", "wp_id", "recover_conversation", "can_change_gender", "mobile", "os_version", "device_model",
            "device_brand"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final String root;
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    public static Server start(int port) throws Exception {
        return new Server(port);
    }

    private Server(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = Server.class.getResourceAsStream("seed.json");
        if (in == null)
            in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/seed.json"));
        try (InputStream seed = in) {
            db = (JSONObject) resolveImages(new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
        }
        for (String table : new String[]{"actions", "winks", "reports", "support"})
            if (!db.has(table))
                db.put(table, new JSONArray());
        for (JSONObject u : rows("users")) {
            lastId = Math.max(lastId, Integer.parseInt(u.getString("id")));
            for (String[] d : new String[][]{{"state", "1"}, {"discoverable", "1"}, {"private", "0"}, {"chlogin", "u" + u.getString("id")},
                    {"chpass", newSecret()}, {"recover_conversation", "0"}, {"can_change_gender", "0"}, {"created_at", now()}})
                if (!u.has(d[0]))
                    u.put(d[0], d[1]);
        }
        // The chat part, with an account for each seeded user (and the support account) under its chat login.
        ChatServer chat = new ChatServer(null);
        for (JSONObject u : rows("users"))
            u.put("chatid", chat.addUser(u.optString("chatid").isEmpty() ? null : u.getString("chatid"), u.getString("chlogin"),
                    u.getString("chpass"), u.optString("full_name"), u.optString("email")));
        if (settings().optString("admin_chat_id").isEmpty())
            settings().put("admin_chat_id", chat.addUser(null, "support", newSecret(), "Support", ""));
        chat.mount(http, "/chat");
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() {
        return root + "api/";
    }

    public String chatAddress() {
        return root + "chat";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live settings sent in the splash reply (ban flag, update versions, limits); tests may change them. */
    public JSONObject settings() {
        return db.optJSONObject("setting");
    }

    /** A stored table: users, actions, winks, reports, support, notifications, adverts (with views, clicks). */
    public synchronized JSONArray table(String name) throws Exception {
        return new JSONArray(db.getJSONArray(name).toString());
    }

    /** The last code sent by send_verify_email to the address (there is no mail here). */
    public synchronized String lastCode(String email) {
        return codes.get(email.trim().toLowerCase());
    }

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out = new byte[0];
        try {
            Map<String, byte[]> form = form(ex);
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            JSONObject reply;
            String param = form.containsKey("param") ? EasyGPS.decryptWithDefaults(text(form.get("param"))) : "{}";
            if (ex.getRequestHeaders().getFirst("token") == null)
                reply = error(3, "The session token is missing.");
            else if (param == null)
                reply = error(3, "The request could not be read.");
            else
                synchronized (this) {
                    reply = handle(name, new JSONObject(param), form);
                }
            if (reply == null)
                status = 404;
            else
                out = EasyGPS.encryptWithDefaults(reply.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        send(ex, status, "text/plain; charset=utf-8", out);
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null)
            send(ex, 404, "text/plain", new byte[0]);
        else
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private JSONObject handle(String name, JSONObject p, Map<String, byte[]> form) throws Exception {
        JSONObject setting = settings();
        JSONObject me = user(p.optString("user_id"));
        JSONObject other = p.has("second_chat_id") ? find("users", "chatid", p.optString("second_chat_id"))
                : user(p.optString("second_user_id"));
        switch (name) {
            case "splash": {
                JSONObject s = new JSONObject(setting.toString()).put("chat_address", chatAddress());
                JSONObject r = ok().put("privacy", privacyText());
                if (!p.optString("user_id").isEmpty()) {
                    JSONObject e = accountError(me);
                    if (e != null)
                        return e;
                    seen(me, p);
                    r.put("user_info", userOut(me, true));
                }
                return r.put("setting", s);
            }
            case "change_wp_id": {
                JSONObject u = p.optString("wp_user_id").isEmpty() ? null : find("users", "wp_id", p.optString("wp_user_id"));
                return u == null || !live(u) ? error(7, "No account belongs to this legacy id.") : ok().put("user_id", u.getString("id"));
            }
            case "update_chatid":
                if (me == null)
                    return error(7, "User not found.");
                if (p.optString("chatid").isEmpty())
                    return error(3, "The chat id is missing.");
                me.put("chatid", p.getString("chatid"));
                return ok();
            case "get_countries":
                return ok().put("list", db.getJSONArray("countries"));
            case "send_verify_email": {
                String email = p.optString("email").trim().toLowerCase();
                if (!EMAIL.matcher(email).matches())
                    return error(6, "Please enter a valid email address.");
                String code = String.format("%05d", random.nextInt(100000));
                codes.put(email, code);
                return ok();
            }
            case "login": {
                // An email sign-in carries the code mailed to the address; a Google one carries none.
                if (p.has("code") && !p.getString("code").equals(codes.get(p.optString("email").trim().toLowerCase())))
                    return error(11, "The code you entered is not correct.");
                JSONObject u = byEmail(p.optString("email"));
                if (u == null)
                    return error(7, "No account uses this email yet.").put("countries", db.getJSONArray("countries"))
                            .put("post", post("privacy")).put("privacy", privacyText());
                JSONObject e = accountError(u);
                if (e != null)
                    return e;
                // A sign-in from another device brings the conversations back (get_recover_conversation).
                if (!p.optString("imei").equals(u.optString("imei")))
                    u.put("recover_conversation", "1");
                seen(u, p);
                return ok().put("countries", db.getJSONArray("countries")).put("user", userOut(u, true));
            }
            case "register": {
                String email = p.optString("email").trim().toLowerCase();
                if (!EMAIL.matcher(email).matches())
                    return error(6, "Please enter a valid email address.");
                if (byEmail(email) != null)
                    return error(10, "An account with this email already exists.");
                if (p.optString("name").trim().isEmpty())
                    return error(3, "Please enter your name.");
                String id = String.valueOf(++lastId);
                JSONObject u = new JSONObject().put("id", id).put("email", email).put("first_name", p.getString("name").trim())
                        .put("full_name", p.getString("name").trim()).put("state", "1").put("discoverable", "1").put("private", "0")
                        .put("is_verified", "0").put("status", "").put("about", "").put("chatid", "").put("chlogin", "u" + id)
                        .put("chpass", newSecret()).put("recover_conversation", "0").put("can_change_gender", "1").put("created_at", now());
                for (String k : new String[]{"age", "gender", "latitude", "longitude", "country_code", "user_favorite", "register_type"})
                    u.put(k, p.optString(k));
                if (form.containsKey("image1"))
                    u.put("image1", store(id, "image1", form.get("image1")));
                else if ("1".equals(p.optString("is_image_link")))
                    u.put("image1", p.optString("image_link"));
                if (form.containsKey("image_selfie"))
                    u.put("image_selfie", store(id, "selfie", form.get("image_selfie")));
                seen(u, p);
                db.getJSONArray("users").put(u);
                return ok().put("countries", db.getJSONArray("countries")).put("user", userOut(u, true));
            }
            case "update_profile": {
                if (me == null || !live(me))
                    return error(7, "User not found.");
                if (!p.optString("name").trim().isEmpty())
                    me.put("first_name", p.getString("name").trim()).put("full_name", p.getString("name").trim());
                for (String k : new String[]{"age", "country_code", "height", "user_favorite", "education"})
                    if (p.has(k))
                        me.put(k, p.optString(k));
                // Gender can be changed once.
                if (p.has("gender") && !p.optString("gender").equals(me.optString("gender")) && "1".equals(me.optString("can_change_gender")))
                    me.put("gender", p.optString("gender")).put("can_change_gender", "0");
                for (String k : new String[]{"status", "about"})
                    if (p.has(k))
                        me.put(k, unBase64(p.optString(k)));
                for (String k : new String[]{"discoverable", "private"})
                    if (p.has(k))
                        me.put(k, p.optBoolean(k) ? "1" : "0");
                for (int k = 1; k <= 5; k++) {
                    if (form.containsKey("image" + k))
                        me.put("image" + k, store(me.getString("id"), "image" + k, form.get("image" + k)));
                    else if ("1".equals(p.optString("delete_image_" + k)))
                        me.put("image" + k, "");
                    else if (p.has("set_image_link_" + k))
                        me.put("image" + k, p.optString("set_image_link_" + k));
                }
                if (form.containsKey("image_selfie"))
                    me.put("image_selfie", store(me.getString("id"), "selfie", form.get("image_selfie")));
                return ok().put("user", userOut(me, true));
            }
            case "home_page": {
                if (me == null || !live(me))
                    return error(7, "User not found.");
                String id = me.getString("id");
                String lat = p.optString("latitude").isEmpty() ? me.optString("latitude") : p.optString("latitude");
                String lng = p.optString("longitude").isEmpty() ? me.optString("longitude") : p.optString("longitude");
                String last = p.optString("last_user_id", "0");
                JSONArray favs = p.optString("user_favorite").isEmpty() ? new JSONArray() : new JSONArray(p.getString("user_favorite"));
                List<JSONObject> found = new ArrayList<>();
                int limit = p.optInt("limit", setting.optInt("page_size", 20));
                for (JSONObject u : rows("users")) {
                    String uid = u.getString("id");
                    if (!last.isEmpty() && !last.equals("0") && Integer.parseInt(uid) <= Integer.parseInt(last))
                        continue;
                    if (uid.equals(id) || !live(u) || "0".equals(u.optString("discoverable")) || action(id, uid, "1", "2", "4") != null
                            || action(uid, id, "4") != null)
                        continue;
                    if (!matches(p.optString("gender"), u.optString("gender")) || !matches(p.optString("country_code"), u.optString("country_code")))
                        continue;
                    int age = toInt(u.optString("age"), -1);
                    if (age < toInt(p.optString("age_begin"), 0) || age > toInt(p.optString("age_end"), 999))
                        continue;
                    if (favs.length() > 0 && !shareAny(favs, u.optString("user_favorite")))
                        continue;
                    double km = km(lat, lng, u.optString("latitude"), u.optString("longitude"));
                    if (!p.optString("distance").isEmpty() && km >= 0 && km > toInt(p.optString("distance"), Integer.MAX_VALUE))
                        continue;
                    found.add(u);
                }
                if (p.has("limit")) // the map asks for the nearest (unknown positions last); Home pages on by id (last_user_id)
                    found.sort(Comparator.comparingDouble(u -> {
                        double km = km(lat, lng, u.optString("latitude"), u.optString("longitude"));
                        return km < 0 ? Double.MAX_VALUE : km;
                    }));
                JSONArray list = new JSONArray();
                for (JSONObject u : found.subList(0, Math.min(limit, found.size())))
                    list.put(userOut(u, false));
                JSONArray liked = new JSONArray();
                for (JSONObject a : rows("actions"))
                    if (a.getString("second_user_id").equals(id) && a.getString("action_type").equals("1"))
                        liked.put(new JSONObject().put("user_id", a.getString("user_id")));
                return ok().put("list", list).put("liked_list", liked);
            }
            case "set_action": {
                JSONObject e = pairError(me, other);
                if (e != null)
                    return e;
                String a = p.optString("action_id"), id = me.getString("id"), oid = other.getString("id");
                Object match = "";
                switch (a) {
                    case "1":
                    case "2":
                        remove(id, oid, "1", "2");
                        if (a.equals("2"))
                            unmatch(id, oid);
                        add(id, oid, a);
                        if (a.equals("1") && action(oid, id, "1") != null && action(id, oid, "5") == null) {
                            add(id, oid, "5");
                            add(oid, id, "5");
                            match = userOut(other, false);
                        }
                        break;
                    case "4":
                    case "6":
                        remove(id, oid, a);
                        add(id, oid, a);
                        break;
                    case "8":
                        remove(id, oid, "6");
                        break;
                    case "9":
                        unmatch(id, oid);
                        break;
                    case "10":
                        remove(id, oid, "4");
                        break;
                    default:
                        return error(3, "Unknown action.");
                }
                return ok().put("match_user", match);
            }
            case "send_wink":
            case "send_instant_msg": {
                JSONObject e = pairError(me, other);
                if (e != null)
                    return e;
                int limit = setting.optInt(name.equals("send_wink") ? "wink_limit" : "instant_msg_limit", 1);
                long period = setting.optLong("limit_period_sec", 43200) * 1000, now = System.currentTimeMillis(), oldest = now;
                int sent = 0;
                for (JSONObject w : rows("winks"))
                    if (w.getString("user_id").equals(me.getString("id")) && w.getString("kind").equals(name) && now - w.getLong("at") < period) {
                        sent++;
                        oldest = Math.min(oldest, w.getLong("at"));
                    }
                if (sent >= limit)
                    return error(2, "You have reached the limit for now.").put("remain_time_sec", String.valueOf((oldest + period - now + 999) / 1000));
                db.getJSONArray("winks").put(new JSONObject().put("user_id", me.getString("id")).put("second_user_id", other.getString("id"))
                        .put("kind", name).put("at", now).put("created_at", now()));
                return ok();
            }
            case "get_explore": {
                if (me == null || !live(me))
                    return error(7, "User not found.");
                String id = me.getString("id"), type = p.optString("action_type");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject a : rows("actions")) {
                    JSONObject row = new JSONObject(a.toString());
                    if (type.equals("3")) {
                        // Who liked me and has had no answer yet.
                        JSONObject u = user(a.getString("user_id"));
                        if (a.getString("second_user_id").equals(id) && a.getString("action_type").equals("1") && live(u)
                                && action(id, u.getString("id"), "1", "2", "4") == null)
                            found.add(0, row.put("user", userOut(u, false)));
                    } else {
                        JSONObject u = user(a.getString("second_user_id"));
                        if (a.getString("user_id").equals(id) && a.getString("action_type").equals(type) && live(u))
                            found.add(0, row.put("second_user", userOut(u, false)));
                    }
                }
                return ok().put("list", new JSONArray(page(found, p.optInt("offset"), setting.optInt("page_size", 20))));
            }
            case "undo_dislike": {
                JSONObject e = pairError(me, other);
                if (e != null)
                    return e;
                if (action(me.getString("id"), other.getString("id"), "2") == null)
                    return error(2, "There is no dislike to undo.");
                remove(me.getString("id"), other.getString("id"), "2");
                return ok();
            }
            case "get_user_info": {
                // A conversation's user button knows only the other user's chat id ("chatid").
                if (p.optString("second_user_id").isEmpty())
                    other = find("users", "chatid", p.optString("chatid"));
                if (me == null || !live(me))
                    return error(7, "User not found.");
                if (other == null)
                    return error(7, "User not found.");
                if (!live(other))
                    return error(9, "This account has been deleted.");
                JSONArray actions = new JSONArray();
                for (JSONObject a : rows("actions"))
                    if (a.getString("user_id").equals(me.getString("id")) && a.getString("second_user_id").equals(other.getString("id")))
                        actions.put(new JSONObject().put("action_type", a.getString("action_type")));
                return ok().put("user", userOut(other, other == me)).put("actions", actions);
            }
            case "add_report_request": {
                JSONObject e = pairError(me, other);
                if (e != null)
                    return e;
                db.getJSONArray("reports").put(new JSONObject().put("user_id", me.getString("id")).put("second_user_id", other.getString("id"))
                        .put("title", p.optString("report_title")).put("created_at", now()));
                return ok();
            }
            case "get_notifications": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject n : rows("notifications"))
                    if (matches(n.optString("user_id"), p.optString("user_id")) && matches(n.optString("gender"), p.optString("gender"))
                            && matches(n.optString("country_code"), p.optString("country_code"))
                            && matches(n.optString("education"), p.optString("education"))
                            && toInt(p.optString("age"), 0) >= toInt(n.optString("min_age"), 0)
                            && toInt(p.optString("age"), 0) <= toInt(n.optString("max_age"), 999))
                        found.add(0, n);
                return ok().put("list", new JSONArray(page(found, p.optInt("offset"), setting.optInt("page_size", 20))));
            }
            case "get_notification_info": {
                JSONObject n = find("notifications", "id", p.optString("notification_id"));
                return n == null ? error(2, "The notification was not found.") : ok().put("notification", n);
            }
            case "get_advertise": {
                if (p.optString("application_token").isEmpty())
                    return error(3, "The application is unknown.");
                // The app keeps one advertise and shows it on the page the advertise names, so the
                // page it asks from does not narrow the choice. The least recently served one that
                // matches is sent, so the adverts take turns.
                JSONObject best = null;
                for (JSONObject ad : rows("adverts"))
                    if (matches(p.optString("advertise_id"), ad.getString("id"))
                            && targets(ad, p) && (best == null || served(ad) < served(best)))
                        best = ad;
                if (best != null)
                    servedAt.put(best.getString("id"), ++serves);
                return best == null ? error(2, "There is no advertise for you now.") : ok().put("advertise", best);
            }
            case "set_view":
            case "set_click": {
                JSONObject ad = find("adverts", "id", p.optString("advertise_id"));
                if (ad == null)
                    return error(2, "The advertise was not found.");
                String counter = name.equals("set_view") ? "views" : "clicks";
                ad.put(counter, ad.optInt(counter) + 1);
                return ok();
            }
            case "add_support_request":
                if (me == null || !live(me))
                    return error(7, "User not found.");
                if (p.optString("content").trim().isEmpty())
                    return error(3, "Please write your message.");
                db.getJSONArray("support").put(new JSONObject().put("user_id", me.getString("id")).put("title", p.optString("title"))
                        .put("content", p.getString("content")).put("created_at", now()));
                return ok();
            case "delete_user":
                if (me == null || !live(me))
                    return error(7, "User not found.");
                me.put("state", "4").put("delete_reason", p.optString("title")).put("delete_description", p.optString("content"));
                return ok();
            case "get_about":
                return ok().put("post", post("about"));
            case "get_privacy":
                return ok().put("post", post("privacy"));
            case "get_recover_conversation": {
                if (me == null || !live(me))
                    return error(7, "User not found.");
                String id = me.getString("id");
                Set<String> chats = new LinkedHashSet<>();
                for (String table : new String[]{"actions", "winks"})
                    for (JSONObject a : rows(table)) {
                        if (table.equals("actions") && !a.getString("action_type").equals("5"))
                            continue;
                        String with = a.getString("user_id").equals(id) ? a.getString("second_user_id")
                                : a.getString("second_user_id").equals(id) ? a.getString("user_id") : null;
                        JSONObject u = with == null ? null : user(with);
                        if (live(u) && !u.optString("chatid").isEmpty())
                            chats.add(u.getString("chatid"));
                    }
                JSONArray list = new JSONArray();
                for (String c : chats)
                    list.put(new JSONObject().put("chatid", c));
                return ok().put("list", list);
            }
            case "set_recover_complete":
                if (me == null)
                    return error(7, "User not found.");
                me.put("recover_conversation", "0");
                return ok();
            default:
                return null;
        }
    }

    private JSONObject accountError(JSONObject u) throws Exception {
        if (u == null)
            return error(7, "User not found.");
        if (u.optString("state").equals("4"))
            return error(9, "This account has been deleted.");
        if (u.optString("state").equals("2") || u.optString("state").equals("3"))
            return error(8, "This account has been deactivated.");
        return null;
    }

    private JSONObject pairError(JSONObject me, JSONObject other) throws Exception {
        if (me == null || !live(me) || other == null)
            return error(7, "User not found.");
        return live(other) ? null : error(9, "This account has been deleted.");
    }

    /** Records the device and push token the app sends with splash, login and register. */
    private void seen(JSONObject u, JSONObject p) throws Exception {
        for (String k : new String[]{"token", "device", "imei", "os_version", "device_model", "device_brand"})
            if (!p.optString(k).isEmpty())
                u.put(k, p.optString(k));
    }

    /** A user as the app's ResponseParser.parseUser reads it; another user's view leaves out the private keys. */
    private JSONObject userOut(JSONObject u, boolean own) throws Exception {
        JSONObject out = new JSONObject(u.toString());
        if (!own)
            for (String k : PRIVATE)
                out.remove(k);
        out.put("user_id", u.getString("id")).put("image", u.optString("image1"));
        // The app sends status and about Base64-encoded and decodes what it gets.
        for (String k : new String[]{"status", "about"})
            out.put(k, u.optString(k).isEmpty() ? "" : Base64.getEncoder().encodeToString(u.optString(k).getBytes(StandardCharsets.UTF_8)));
        return out;
    }

    private boolean targets(JSONObject ad, JSONObject p) {
        int age = toInt(p.optString("age"), -1);
        if (age >= 0 && (age < toInt(ad.optString("min_age"), 0) || age > toInt(ad.optString("max_age"), 999)))
            return false;
        for (String k : new String[]{"country_code", "education", "gender", "marriage_status", "religion"})
            if (!p.optString(k).isEmpty() && !matches(ad.optString(k), p.optString(k)))
                return false;
        return true;
    }

    /** A blank wanted value matches anything. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.trim().isEmpty() || wanted.trim().equals(value.trim());
    }

    private static boolean shareAny(JSONArray wanted, String favourites) {
        try {
            JSONArray have = new JSONArray(favourites);
            for (int i = 0; i < wanted.length(); i++)
                for (int j = 0; j < have.length(); j++)
                    if (wanted.getString(i).equals(have.getString(j)))
                        return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /** When each advert was last served (a running count), and that count. */
    private final Map<String, Integer> servedAt = new HashMap<>();
    private int serves;

    private int served(JSONObject ad) throws Exception {
        return servedAt.getOrDefault(ad.getString("id"), 0);
    }

    /** The privacy post's text as the app shows it (its HTML spaces as plain ones). */
    private String privacyText() throws Exception {
        return post("privacy").getString("content").replace("&nbsp;", " ");
    }

    /** Great-circle distance in km, or -1 when a position is unknown. */
    private static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1, dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return -1;
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static List<JSONObject> page(List<JSONObject> all, int offset, int size) {
        return offset >= all.size() ? new ArrayList<>() : all.subList(Math.max(0, offset), Math.min(all.size(), offset + size));
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(a.optJSONObject(i));
        return list;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject o : rows(table))
            if (!value.isEmpty() && value.equals(o.optString(key)))
                return o;
        return null;
    }

    private JSONObject user(String id) {
        return find("users", "id", id);
    }

    /** The account of an email; deleted accounts no longer count, so the address can register again. */
    private JSONObject byEmail(String email) {
        for (JSONObject u : rows("users"))
            if (live(u) && u.optString("email").equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    private static boolean live(JSONObject u) {
        return u != null && !u.optString("state").equals("4");
    }

    private JSONObject action(String from, String to, String... types) {
        for (JSONObject a : rows("actions"))
            if (a.optString("user_id").equals(from) && a.optString("second_user_id").equals(to) && Arrays.asList(types).contains(a.optString("action_type")))
                return a;
        return null;
    }

    private void add(String from, String to, String type) throws Exception {
        db.getJSONArray("actions").put(new JSONObject().put("user_id", from).put("second_user_id", to).put("action_type", type).put("created_at", now()));
    }

    private void remove(String from, String to, String... types) {
        JSONArray a = db.optJSONArray("actions");
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject o = a.optJSONObject(i);
            if (o.optString("user_id").equals(from) && o.optString("second_user_id").equals(to) && Arrays.asList(types).contains(o.optString("action_type")))
                a.remove(i);
        }
    }

    private void unmatch(String a, String b) {
        remove(a, b, "5");
        remove(b, a, "5");
    }

    private JSONObject post(String name) {
        return db.optJSONObject("posts").optJSONObject(name);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "true");
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("result", "false").put("error_code", String.valueOf(code)).put("error_message", message);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String newSecret() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String unBase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    /** Keeps an uploaded image and returns its URL. */
    private String store(String userId, String slot, byte[] data) {
        String name = "u" + userId + "-" + slot + "-" + newSecret() + ".jpg";
        files.put(name, data);
        return root + "files/" + name;
    }

    /** Turns every "img:NAME" in the seed into the URL of a generated PNG. */
    private Object resolveImages(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (String k : new ArrayList<>(o.keySet()))
                o.put(k, resolveImages(o.get(k)));
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++)
                a.put(i, resolveImages(a.get(i)));
        } else if (value instanceof String && ((String) value).startsWith("img:")) {
            String name = ((String) value).substring(4) + ".png";
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.fillOval(20, 12, 24, 24);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            files.put(name, png.toByteArray());
            return root + "files/" + name;
        }
        return value;
    }

    /** The form fields and file parts of a request, urlencoded or multipart. */
    private static Map<String, byte[]> form(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        if (type.startsWith("multipart/")) {
            byte[] sep = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0 && at + sep.length + 1 < body.length && body[at + sep.length] != '-') {
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                int next = indexOf(body, sep, head);
                if (head < 0 || next < 0)
                    break;
                Matcher m = PART_NAME.matcher(new String(body, at, head - at, StandardCharsets.UTF_8));
                if (m.find())
                    parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
                at = next;
            }
        } else {
            for (String pair : text(body).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    parts.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
