/*
 * Stand-in for the Tinode chat SDK's me topic (not served), under the name f_2: the signed-in
 * user's own topic, whose subscriptions are the user's topics (kept by the client and its store
 * as they arrive) and whose description is the user's public card.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.Credential;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.Subscription;

import org.json.JSONArray;
import org.json.JSONObject;

public class f_2 extends Topic {

    /** Events of the me topic; b and o are not raised by this stand-in. */
    public static class b<DP> extends Topic.Listener<DP> {
        public void b(String contact) {
        }

        public void o(Exception err) {
        }

        /** The account's credentials. */
        public void n(Credential[] cred) {
        }
    }

    public static class c_2 extends Topic.p {
        c_2(Topic topic) {
            super(topic);
        }

        /** The credentials. */
        public MetaGetBuilder o() {
            return with("cred");
        }
    }

    f_2(h_2 tinode) {
        super(tinode, "me");
    }

    public void K0(b<?> listener) {
        setListener(listener);
    }

    @Override
    public c_2 s() {
        return new c_2(this);
    }

    @Override
    void onSub(Subscription<Object, PrivateType> sub) {
        if (sub.topic == null) {
            return;
        }
        Topic topic = tinode.F0(sub.topic, null);
        topic.pub = sub.pub;
        topic.priv = sub.priv;
        topic.seq = sub.seq;
        topic.touched = sub.touched.getTime();
        topic.mode = sub.mode;
        if (tinode.store != null) {
            tinode.store.Q(topic);
        }
    }

    @Override
    void onMeta(JSONObject meta) {
        JSONArray list = meta.optJSONArray("cred");
        if (list == null || !(listener instanceof b)) {
            return;
        }
        Credential[] cred = new Credential[list.length()];
        for (int i = 0; i < cred.length; i++) {
            JSONObject o = list.optJSONObject(i);
            cred[i] = new Credential(o.optString("meth"), o.optString("val"));
            cred[i].done = o.optBoolean("done");
        }
        ((b<?>) listener).n(cred);
    }
}
