/*
 * Stand-in for the Tinode chat SDK's p2p topic (not served), under the name a: the conversation of
 * the signed-in user with one other user, named by that user's id.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.ServerMessage;

public class a extends Topic {

    a(h_2 tinode, String name) {
        super(tinode, name);
    }

    /** Sets or clears the user's archive flag (private "arch") on this topic. */
    public PromisedReply<ServerMessage> u1(boolean arch) {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("set", h_2.json("topic", name, "desc", h_2.json("private", h_2.json("arch", arch))), true);
            priv.put("arch", arch);
            return msg;
        });
    }

    public boolean isArchived() {
        return Boolean.TRUE.equals(priv.get("arch"));
    }
}
