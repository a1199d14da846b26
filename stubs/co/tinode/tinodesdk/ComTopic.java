/*
 * Stand-in for the Tinode chat SDK's p2p topic ComTopic (not served): the conversation of
 * the signed-in user with one other user, named by that user's id.
 */
package co.tinode.tinodesdk;

import co.tinode.tinodesdk.model.ServerMessage;

public class ComTopic extends Topic {

    ComTopic(Tinode tinode, String name) {
        super(tinode, name);
    }

    /** Sets or clears the user's archive flag (private "arch") on this topic. */
    public PromisedReply<ServerMessage> updateArchived(boolean arch) {
        return tinode.run(() -> {
            ServerMessage msg = tinode.call("set", Tinode.json("topic", name, "desc", Tinode.json("private", Tinode.json("arch", arch))), true);
            priv.put("arch", arch);
            return msg;
        });
    }

    public boolean isArchived() {
        return Boolean.TRUE.equals(priv.get("arch"));
    }
}
