/*
 * Stand-in for the Tinode chat SDK's Topic (not served), under the member names the app calls: one
 * chat topic of the signed-in user. Its calls go through the client (h_2) to the chat part of the
 * stand-in server; what the replies carry (description, subscriptions, messages) is kept here and
 * handed to the topic's Listener on the client's thread.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.Description;
import co.tinode.tinodesdk.model.Drafty;
import co.tinode.tinodesdk.model.MetaSetDesc;
import co.tinode.tinodesdk.model.MsgServerData;
import co.tinode.tinodesdk.model.MsgServerInfo;
import co.tinode.tinodesdk.model.MsgServerPres;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.ServerMessage;
import co.tinode.tinodesdk.model.Subscription;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class Topic {

    public enum TopicType { ME, FND, GRP, P2P, UNKNOWN }

    /**
     * Topic events, each a no-op until overridden, called on the client's thread. The HTTP server
     * sends no info or presence notices, so d and k are not called.
     */
    public static class Listener<DP> {
        public void d(MsgServerInfo info) {
        }

        public void h(Subscription<DP, PrivateType> sub) {
        }

        public void g(Description<DP, PrivateType> desc) {
        }

        public void i(String[] tags) {
        }

        public void k(MsgServerPres pres) {
        }

        /** After the subscriptions of a reply. */
        public void l() {
        }

        public void onData(MsgServerData data) {
        }
    }

    /** Builds the query of a subscribe: which parts of the topic to fetch. */
    public static class MetaGetBuilder {
        final Topic topic;
        final StringBuilder what = new StringBuilder();
        JSONObject data;

        MetaGetBuilder(Topic topic) {
            this.topic = topic;
        }

        MetaGetBuilder with(String part) {
            what.append(what.length() == 0 ? "" : " ").append(part);
            return this;
        }

        /** The description. */
        public MetaGetBuilder f() {
            return with("desc");
        }

        /** The subscriptions. */
        public MetaGetBuilder k() {
            return with("sub");
        }

        /** Messages newer than those held here, at most limit of them (0: the server's default). */
        public MetaGetBuilder i(int limit) {
            data = h_2.json("since", topic.lastSeq() + 1, "limit", limit);
            return with("data");
        }

        /** Deleted messages (the server deletes none). */
        public MetaGetBuilder d() {
            return with("del");
        }

        public MetaGetBuilder n() {
            return with("tags");
        }

        public JSONObject a() {
            return h_2.json("what", what.toString(), "data", data);
        }
    }

    public static class p extends MetaGetBuilder {
        p(Topic topic) {
            super(topic);
        }
    }

    final h_2 tinode;
    final String name;
    volatile boolean attached;
    volatile Object pub;
    volatile PrivateType priv = new PrivateType();
    volatile String mode;
    volatile int seq;
    volatile long touched;
    volatile Listener listener;
    private final TreeMap<Integer, MsgServerData> messages = new TreeMap<>();

    Topic(h_2 tinode, String name) {
        this.tinode = tinode;
        this.name = name;
    }

    public static TopicType G(String name) {
        if (name == null) {
            return TopicType.UNKNOWN;
        }
        if (name.equals("me")) {
            return TopicType.ME;
        }
        if (name.equals("fnd")) {
            return TopicType.FND;
        }
        if (name.startsWith("usr") || name.startsWith("p2p")) {
            return TopicType.P2P;
        }
        return name.startsWith("grp") || name.startsWith("new") ? TopicType.GRP : TopicType.UNKNOWN;
    }

    public p s() {
        return new p(this);
    }

    public String getName() {
        return name;
    }

    /** The public card: of the other user in a p2p topic, of the user in the me topic. */
    public Object getPub() {
        return pub;
    }

    /** Time of the last message (ms). */
    public long getTouched() {
        return touched;
    }

    public void setListener(Listener<?> listener) {
        this.listener = listener;
    }

    /** Attached: subscribed in this session. */
    public boolean M() {
        return attached;
    }

    /** Owner of the topic. */
    public boolean X() {
        return mode != null && mode.indexOf('O') >= 0;
    }

    /** The user has a subscription to this topic (known from the server). */
    public boolean v() {
        return mode != null;
    }

    /** Subscribed and not blocked by the user (own mode has J). */
    public boolean isJoiner() {
        return mode != null && mode.indexOf('J') >= 0;
    }

    /** The messages held, in seq order. */
    public synchronized List<MsgServerData> getMessages() {
        return new ArrayList<>(messages.values());
    }

    synchronized int lastSeq() {
        return messages.isEmpty() ? 0 : messages.lastKey();
    }

    /** Subscribes (joins: a block by the user is lifted), setting set if given, fetching get. */
    public PromisedReply<ServerMessage> c1(MetaSetDesc<?, ?> set, JSONObject get) {
        return tinode.run(() -> subscribe(set, get));
    }

    /** Subscribes, fetching the description, subscriptions and new messages. */
    public PromisedReply<ServerMessage> b1() {
        MetaGetBuilder get = s();
        get.f();
        get.k();
        get.i(0);
        return c1(null, get.a());
    }

    /** Fetches get without subscribing. */
    public PromisedReply<ServerMessage> getMeta(JSONObject get) {
        return tinode.run(() -> apply(tinode.call("get", h_2.json("topic", name, "get", get), true)));
    }

    /** Leaves (detaches); the subscription stays. */
    public PromisedReply<ServerMessage> e0() {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("leave", h_2.json("topic", name), true);
            attached = false;
            return msg;
        });
    }

    /** Publishes content, subscribing first if not attached. */
    public PromisedReply<ServerMessage> s0(Drafty content) {
        return tinode.run(() -> {
            if (!attached) {
                subscribe(null, s().f().a());
            }
            ServerMessage msg = tinode.call("pub", h_2.json("topic", name, "content", h_2.json("txt", content.txt)), true);
            received(new MsgServerData(name, tinode.Z(), msg.ctrl.params.optInt("seq"),
                    new Date(msg.ctrl.params.optLong("ts")), content));
            return msg;
        });
    }

    /**
     * Changes an access mode: "+JP", "-JP" or a whole mode such as "JRWPA"; uid null (the only use
     * in the app) is the user's own mode, which without J blocks the topic.
     */
    public PromisedReply<ServerMessage> o1(String uid, String update) {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("set", h_2.json("topic", name, "sub", h_2.json("user", uid, "mode", update)), true);
            mode = mode(msg.ctrl.params, mode);
            return msg;
        });
    }

    ServerMessage subscribe(MetaSetDesc<?, ?> set, JSONObject get) throws Exception {
        ServerMessage msg = tinode.call("sub", h_2.json("topic", name, "get", get,
                "set", set == null ? null : h_2.json("desc", tinode.desc(set))), true);
        attached = true;
        mode = mode(msg.ctrl.params, mode);
        return apply(msg);
    }

    /** Takes in what a reply carries and tells the listener. */
    @SuppressWarnings("unchecked")
    ServerMessage apply(ServerMessage msg) {
        JSONObject meta = msg.meta;
        if (meta != null) {
            JSONObject desc = meta.optJSONObject("desc");
            if (desc != null) {
                pub = tinode.pub(desc.opt("public"), this instanceof f_2);
                priv = h_2.priv(desc.optJSONObject("private"));
                seq = desc.optInt("seq", seq);
                touched = desc.optLong("touched", touched);
                mode = mode(desc, mode);
                Description<Object, PrivateType> d = new Description<>();
                d.pub = pub;
                d.priv = priv;
                d.seq = seq;
                d.touched = new Date(touched);
                d.mode = mode;
                if (listener != null) {
                    listener.g(d);
                }
            }
            JSONArray subs = meta.optJSONArray("sub");
            if (subs != null) {
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject o = subs.optJSONObject(i);
                    Subscription<Object, PrivateType> sub = new Subscription<>();
                    sub.user = o.optString("user", null);
                    sub.topic = o.optString("topic", null);
                    sub.pub = tinode.pub(o.opt("public"), false);
                    sub.priv = h_2.priv(o.optJSONObject("private"));
                    sub.seq = o.optInt("seq");
                    sub.touched = new Date(o.optLong("touched"));
                    sub.mode = mode(o, null);
                    onSub(sub);
                    if (listener != null) {
                        listener.h(sub);
                    }
                }
                if (listener != null) {
                    listener.l();
                }
            }
            JSONArray tags = meta.optJSONArray("tags");
            if (tags != null && listener != null) {
                String[] list = new String[tags.length()];
                for (int i = 0; i < list.length; i++) {
                    list[i] = tags.optString(i);
                }
                listener.i(list);
            }
            onMeta(meta);
        }
        if (msg.data != null) {
            for (int i = 0; i < msg.data.length(); i++) {
                JSONObject o = msg.data.optJSONObject(i);
                Object content = o.opt("content");
                received(new MsgServerData(name, o.optString("from"), o.optInt("seq"), new Date(o.optLong("ts")),
                        new Drafty(content instanceof JSONObject ? ((JSONObject) content).optString("txt") : String.valueOf(content))));
            }
        }
        return msg;
    }

    /** A subscription listed in a reply (the me topic keeps them as topics). */
    void onSub(Subscription<Object, PrivateType> sub) {
    }

    /** The rest of a reply's meta (the me topic takes the credentials). */
    void onMeta(JSONObject meta) {
    }

    void received(MsgServerData data) {
        synchronized (this) {
            messages.put(data.seq, data);
            seq = Math.max(seq, data.seq);
            touched = Math.max(touched, data.ts.getTime());
        }
        if (listener != null) {
            listener.onData(data);
        }
    }

    /** The access mode in o.acs, or fallback. */
    static String mode(JSONObject o, String fallback) {
        JSONObject acs = o.optJSONObject("acs");
        return acs == null ? fallback : acs.optString("mode", fallback);
    }
}
