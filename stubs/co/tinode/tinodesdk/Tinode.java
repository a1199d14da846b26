/*
 * Stand-in for the Tinode chat SDK's client Tinode (not served), with the API the app calls. It
 * talks to the chat part of the stand-in server (stubs/server/ChatServer.java) over HTTP: each call
 * is one POST of a JSON object to <chat address>/<op>, sent in order on one background thread as
 * the real client sends over its one connection. Replies and failures come through PromisedReply
 * on that thread: ServerResponseException when the server refuses, NotConnectedException when it
 * cannot be reached or connect() has not connected yet.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.Credential;
import co.tinode.tinodesdk.model.MetaSetDesc;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.ServerMessage;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class Tinode {

    private static final int TIMEOUT_MS = 15000;

    private final String appName;
    final Storage store;
    private final Gson gson = new Gson();
    private final Map<String, Topic> topics = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-client");
        t.setDaemon(true);
        return t;
    });

    private volatile String base;
    private volatile String apiKey;
    private volatile boolean connected;
    private volatile String token;
    private volatile String myUid;
    private volatile String autoLoginToken;
    private volatile String os;
    private volatile String lang;
    private volatile String deviceToken;
    private volatile Class<?> pubType;
    private volatile Class<?> mePubType;

    /**
     * listener: the connection event listener of the real client; the app passes none.
     */
    public Tinode(String appName, String apiKey, Storage store, Object listener) {
        this.appName = appName;
        this.apiKey = apiKey;
        this.store = store;
        if (store != null) {
            myUid = store.getMyUid();
            for (String name : store.topicNames()) {
                newTopic(name, null);
            }
        }
    }

    /** OS version, sent in the user agent. */
    public void setOsString(String os) {
        this.os = os;
    }

    /** Class of the public part of topics (the private part is always PrivateType here). */
    public void setDefaultTypeOfMetaPacket(Class<?> pub, Class<?> priv) {
        pubType = pub;
    }

    /** Class of the public part of the me topic (the user's own card). */
    public void setMeTypeOfMetaPacket(Class<?> pub) {
        mePubType = pub;
    }

    /** Class of the public part of search results: the app runs no searches, so it is unused. */
    public void setFndTypeOfMetaPacket(Class<?> pub) {
    }

    public void setLanguage(String lang) {
        this.lang = lang;
    }

    /** Push token of the device, sent with the next hello. */
    public void setDeviceToken(String token) {
        deviceToken = token;
    }

    /**
     * Connects to the chat server at host ("host:port/path" or a full URL), then signs in with the
     * token given to setAutoLoginToken if not signed in yet. background: presence flag of the real client, unused.
     */
    public PromisedReply<ServerMessage> connect(String host, String key, boolean tls, boolean background) {
        String url = host == null ? "" : host.trim();
        if (!url.contains("://")) {
            url = (tls ? "https://" : "http://") + url;
        }
        base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        if (key != null) {
            apiKey = key;
        }
        return run(() -> {
            ServerMessage msg = call("hi", json("ver", "0.16", "ua", appName + " (Android " + os + ")",
                    "lang", lang, "dev", deviceToken, "apikey", apiKey), false);
            connected = true;
            if (token == null && autoLoginToken != null) {
                try {
                    signedIn(call("login", json("scheme", "token", "secret", autoLoginToken, "apikey", apiKey), true));
                } catch (ServerResponseException e) {
                    autoLoginToken = null;
                }
            }
            return msg;
        });
    }

    /** Signs in with login and password; a client that is signed in already answers at once. */
    public PromisedReply<ServerMessage> loginBasic(String login, String password) {
        if (token != null) {
            return new PromisedReply<>((ServerMessage) null);
        }
        return run(() -> signedIn(call("login", json("scheme", "basic", "secret", login + ":" + password,
                "apikey", apiKey), true)));
    }

    /** Creates an account; signs in as it when login is true. */
    public PromisedReply<ServerMessage> createAccountBasic(String login, String password, boolean login2, String[] tags,
                                          MetaSetDesc<?, ?> desc, Credential[] cred) {
        return run(() -> {
            JSONArray creds = new JSONArray();
            if (cred != null) {
                for (Credential c : cred) {
                    creds.put(json("meth", c.meth, "val", c.val));
                }
            }
            ServerMessage msg = call("acc", json("scheme", "basic", "secret", login + ":" + password,
                    "login", login2, "tags", tags == null ? null : new JSONArray(Arrays.asList(tags)),
                    "desc", desc == null ? null : desc(desc), "cred", creds, "apikey", apiKey), true);
            return login2 ? signedIn(msg) : msg;
        });
    }

    /** Token to sign in with on the next connect. */
    public void setAutoLoginToken(String token) {
        autoLoginToken = token;
    }

    /** Token of the current sign-in, or null. */
    public String getAuthToken() {
        return token;
    }

    /** The signed-in user's id (kept in the store across restarts), or null. */
    public String getMyId() {
        return myUid;
    }

    /** The me topic if there is one. */
    public MeTopic getMeTopic() {
        return (MeTopic) topics.get("me");
    }

    /** The me topic, made if there is none. */
    public MeTopic getOrCreateMeTopic() {
        return (MeTopic) newTopic("me", null);
    }

    /** A known topic, or null. */
    public Topic getTopic(String name) {
        return topics.get(name);
    }

    /** The topic of that name, made (and known from now on) if there is none: me, p2p or other. */
    public Topic newTopic(String name, Topic.Listener<?> listener) {
        synchronized (topics) {
            Topic topic = topics.get(name);
            if (topic == null) {
                Topic.TopicType type = Topic.getTopicTypeByName(name);
                topic = type == Topic.TopicType.ME ? new MeTopic(this)
                        : type == Topic.TopicType.P2P ? new ComTopic(this, name) : new Topic(this, name);
                topics.put(name, topic);
            }
            if (listener != null) {
                topic.setListener(listener);
            }
            return topic;
        }
    }

    /** The known topics. */
    public List<Topic> getTopics() {
        synchronized (topics) {
            return new ArrayList<>(topics.values());
        }
    }

    /** Signs out: forgets the user, the token and the topics, and closes the connection. */
    public void logout() {
        final String old = token;
        token = null;
        myUid = null;
        autoLoginToken = null;
        topics.clear();
        if (store != null) {
            store.logout();
        }
        if (old != null && connected) {
            try {
                io.execute(() -> {
                    try {
                        call("logout", json("token", old), false);
                    } catch (Exception ignored) {
                    }
                });
            } catch (RejectedExecutionException ignored) {
            }
        }
        connected = false;
        io.shutdown();
    }

    private ServerMessage signedIn(ServerMessage msg) {
        JSONObject params = msg.ctrl.params;
        if (params.has("token")) {
            token = params.optString("token");
            myUid = params.optString("user");
            if (store != null) {
                store.setMyUid(myUid);
            }
        }
        return msg;
    }

    /** Runs task on the client's thread; its result or failure settles the reply. */
    PromisedReply<ServerMessage> run(Callable<ServerMessage> task) {
        final PromisedReply<ServerMessage> reply = new PromisedReply<>();
        try {
            io.execute(() -> {
                ServerMessage msg;
                try {
                    msg = task.call();
                } catch (Exception e) {
                    reply.reject(e);
                    return;
                }
                reply.resolve(msg);
            });
        } catch (RejectedExecutionException e) {
            reply.reject(new NotConnectedException("Chat client closed", e));
        }
        return reply;
    }

    /** One request, on the client's thread; the signed-in token goes with it. */
    ServerMessage call(String op, JSONObject body, boolean needConnected) throws Exception {
        if (needConnected && !connected) {
            throw new NotConnectedException("Not connected to the chat server", null);
        }
        if (!body.has("token") && token != null) {
            body.put("token", token);
        }
        JSONObject reply;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + op).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            connected = false;
            throw new NotConnectedException("Chat server unreachable: " + e.getMessage(), e);
        }
        ServerMessage msg = new ServerMessage(reply);
        if (msg.ctrl.code >= 300) {
            throw new ServerResponseException(msg.ctrl.code, msg.ctrl.text, msg.ctrl.params.optString("what", null));
        }
        return msg;
    }

    /**
     * The public part of a reply as the class the app registered (setDefaultTypeOfMetaPacket, or
     * setMeTypeOfMetaPacket for the me topic).
     */
    Object pub(Object json, boolean me) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        Class<?> type = me && mePubType != null ? mePubType : pubType;
        return gson.fromJson(json.toString(), type != null ? type : Object.class);
    }

    static PrivateType priv(JSONObject json) {
        PrivateType priv = new PrivateType();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!json.isNull(key)) {
                    priv.put(key, json.opt(key));
                }
            }
        }
        return priv;
    }

    JSONObject desc(MetaSetDesc<?, ?> desc) throws JSONException {
        return json("public", desc.pub == null ? null : new JSONObject(gson.toJson(desc.pub)),
                "private", desc.priv == null ? null : new JSONObject(gson.toJson(desc.priv)));
    }

    /** A JSON object of name, value pairs; null values are left out. */
    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
