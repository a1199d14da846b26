/*
 * Stand-in for the Tinode chat SDK's model.MsgServerInfo (not served): a notice about a topic
 * (read, received, typing). The HTTP stand-in server sends none.
 */
package co.tinode.tinodesdk.model;

public class MsgServerInfo {
    public String topic;
    public String from;
    public String what;
    public int seq;
}
