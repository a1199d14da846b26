/*
 * Stand-in for the Tinode chat SDK's Topic (not served), with the API the app calls: one chat
 * topic of the signed-in user. Its calls go through the client (Tinode) to the chat part of the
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
     * sends no info or presence notices, so onInfo and onPres are not called.
     */
    public static class Listener<DP> {
        public void onInfo(MsgServerInfo info) {
        }

        public void onMetaSub(Subscription<DP, PrivateType> sub) {
        }

        public void onMetaDesc(Description<DP, PrivateType> desc) {
        }

        public void onMetaTags(String[] tags) {
        }

        public void onPres(MsgServerPres pres) {
        }

        /** After the subscriptions of a reply. */
        public void onSubsUpdated() {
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
        public MetaGetBuilder withDesc() {
            return with("desc");
        }

        /** The subscriptions. */
        public MetaGetBuilder withSub() {
            return with("sub");
        }

        /** Messages newer than those held here, at most limit of them (0: the server's default). */
        public MetaGetBuilder withLaterData(int limit) {
            data = Tinode.json("since", topic.lastSeq() + 1, "limit", limit);
            return with("data");
        }

        /** Deleted messages (the server deletes none). */
        public MetaGetBuilder withDel() {
            return with("del");
        }

        public MetaGetBuilder withTags() {
            return with("tags");
        }

        public JSONObject build() {
            return Tinode.json("what", what.toString(), "data", data);
        }
    }

    final Tinode tinode;
    final String name;
    volatile boolean attached;
    volatile Object pub;
    volatile PrivateType priv = new PrivateType();
    volatile String mode;
    volatile int seq;
    volatile long touched;
    volatile Listener listener;
    private final TreeMap<Integer, MsgServerData> messages = new TreeMap<>();

    Topic(Tinode tinode, String name) {
        this.tinode = tinode;
        this.name = name;
    }

    public static TopicType getTopicTypeByName(String name) {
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

    public MetaGetBuilder getMetaGetBuilder() {
        return new MetaGetBuilder(this);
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
    public boolean isAttached() {
        return attached;
    }

    /** Owner of the topic. */
    public boolean isOwner() {
        return mode != null && mode.indexOf('O') >= 0;
    }

    /** The user has a subscription to this topic (known from the server). */
    public boolean isSubscribed() {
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
    public PromisedReply<ServerMessage> subscribe(MetaSetDesc<?, ?> set, JSONObject get) {
        return tinode.run(() -> subscribeNow(set, get));
    }

    /** Subscribes, fetching the description, subscriptions and new messages. */
    public PromisedReply<ServerMessage> subscribe() {
        MetaGetBuilder get = getMetaGetBuilder();
        get.withDesc();
        get.withSub();
        get.withLaterData(0);
        return subscribe(null, get.build());
    }

    /** Fetches get without subscribing. */
    public PromisedReply<ServerMessage> getMeta(JSONObject get) {
        return tinode.run(() -> apply(tinode.call("get", Tinode.json("topic", name, "get", get), true)));
    }

    /** Leaves (detaches); the subscription stays. */
    public PromisedReply<ServerMessage> leave() {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("leave", Tinode.json("topic", name), true);
            attached = false;
            return msg;
        });
    }

    /** Publishes content, subscribing first if not attached. */
    public PromisedReply<ServerMessage> publish(Drafty content) {
        return tinode.run(() -> {
            if (!attached) {
                subscribeNow(null, getMetaGetBuilder().withDesc().build());
            }
            ServerMessage msg = tinode.call("pub", Tinode.json("topic", name, "content", Tinode.json("txt", content.txt)), true);
            received(new MsgServerData(name, tinode.getMyId(), msg.ctrl.params.optInt("seq"),
                    new Date(msg.ctrl.params.optLong("ts")), content));
            return msg;
        });
    }

    /**
     * Changes an access mode: "+JP", "-JP" or a whole mode such as "JRWPA"; uid null (the only use
     * in the app) is the user's own mode, which without J blocks the topic.
     */
    public PromisedReply<ServerMessage> updateMode(String uid, String update) {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("set", Tinode.json("topic", name, "sub", Tinode.json("user", uid, "mode", update)), true);
            mode = mode(msg.ctrl.params, mode);
            return msg;
        });
    }

    ServerMessage subscribeNow(MetaSetDesc<?, ?> set, JSONObject get) throws Exception {
        ServerMessage msg = tinode.call("sub", Tinode.json("topic", name, "get", get,
                "set", set == null ? null : Tinode.json("desc", tinode.desc(set))), true);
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
                pub = tinode.pub(desc.opt("public"), this instanceof MeTopic);
                priv = Tinode.priv(desc.optJSONObject("private"));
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
                    listener.onMetaDesc(d);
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
                    sub.priv = Tinode.priv(o.optJSONObject("private"));
                    sub.seq = o.optInt("seq");
                    sub.touched = new Date(o.optLong("touched"));
                    sub.mode = mode(o, null);
                    onSub(sub);
                    if (listener != null) {
                        listener.onMetaSub(sub);
                    }
                }
                if (listener != null) {
                    listener.onSubsUpdated();
                }
            }
            JSONArray tags = meta.optJSONArray("tags");
            if (tags != null && listener != null) {
                String[] list = new String[tags.length()];
                for (int i = 0; i < list.length; i++) {
                    list[i] = tags.optString(i);
                }
                listener.onMetaTags(list);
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
