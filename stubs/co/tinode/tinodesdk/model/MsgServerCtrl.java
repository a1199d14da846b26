/*
 * Stand-in for the Tinode chat SDK's model.MsgServerCtrl (not served): the outcome of a request,
 * an HTTP-like code and text, with its parameters (params.what names the field at fault).
 */
package co.tinode.tinodesdk.model;

import org.json.JSONObject;

public class MsgServerCtrl {
    public String topic;
    public int code;
    public String text;
    public JSONObject params;

    public MsgServerCtrl(JSONObject ctrl) {
        if (ctrl == null) {
            ctrl = new JSONObject();
        }
        topic = ctrl.optString("topic", null);
        code = ctrl.optInt("code", 500);
        text = ctrl.optString("text", "");
        params = ctrl.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
    }
}
