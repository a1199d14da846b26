/*
 * Stand-in for the Tinode chat SDK's model.ServerMessage (not served): one reply of the chat
 * server: its ctrl, and the topic's meta (desc, sub, tags, cred) and data (messages) if asked for.
 */
package co.tinode.tinodesdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMessage {
    public MsgServerCtrl ctrl;
    public JSONObject meta;
    public JSONArray data;

    public ServerMessage(JSONObject reply) {
        ctrl = new MsgServerCtrl(reply.optJSONObject("ctrl"));
        meta = reply.optJSONObject("meta");
        data = reply.optJSONArray("data");
    }
}
