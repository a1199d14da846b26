/*
 * Stand-in for the Tinode chat SDK's model.MsgServerPres (not served): a presence notice (online,
 * offline, updated). The HTTP stand-in server sends none.
 */
package co.tinode.tinodesdk.model;

public class MsgServerPres {
    public String topic;
    public String src;
    public String what;
}
