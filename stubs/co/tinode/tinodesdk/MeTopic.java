/*
 * Stand-in for the Tinode chat SDK's me topic MeTopic (not served): the signed-in
 * user's own topic, whose subscriptions are the user's topics (kept by the client and its store
 * as they arrive) and whose description is the user's public card.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.Credential;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.Subscription;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeTopic extends Topic {

    /** Events of the me topic; onContUpdated and onError are not raised by this stand-in. */
    public static class MeListener<DP> extends Topic.Listener<DP> {
        public void onContUpdated(String contact) {
        }

        public void onError(Exception err) {
        }

        /** The account's credentials. */
        public void onCredUpdated(Credential[] cred) {
        }
    }

    public static class MetaGetBuilder extends Topic.MetaGetBuilder {
        MetaGetBuilder(Topic topic) {
            super(topic);
        }

        /** The credentials. */
        public MetaGetBuilder withCred() {
            with("cred");
            return this;
        }
    }

    MeTopic(Tinode tinode) {
        super(tinode, "me");
    }

    @Override
    public MetaGetBuilder getMetaGetBuilder() {
        return new MetaGetBuilder(this);
    }

    @Override
    void onSub(Subscription<Object, PrivateType> sub) {
        if (sub.topic == null) {
            return;
        }
        Topic topic = tinode.newTopic(sub.topic, null);
        topic.pub = sub.pub;
        topic.priv = sub.priv;
        topic.seq = sub.seq;
        topic.touched = sub.touched.getTime();
        topic.mode = sub.mode;
        if (tinode.store != null) {
            tinode.store.topicUpdate(topic);
        }
    }

    @Override
    void onMeta(JSONObject meta) {
        JSONArray list = meta.optJSONArray("cred");
        if (list == null || !(listener instanceof MeListener)) {
            return;
        }
        Credential[] cred = new Credential[list.length()];
        for (int i = 0; i < cred.length; i++) {
            JSONObject o = list.optJSONObject(i);
            cred[i] = new Credential(o.optString("meth"), o.optString("val"));
            cred[i].done = o.optBoolean("done");
        }
        ((MeListener<?>) listener).onCredUpdated(cred);
    }
}
