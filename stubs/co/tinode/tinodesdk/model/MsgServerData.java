/*
 * Stand-in for the Tinode chat SDK's model.MsgServerData (not served): one message of a topic.
 */
package co.tinode.tinodesdk.model;

import java.util.Date;

public class MsgServerData {
    public String topic;
    public String from;
    public int seq;
    public Date ts;
    public Drafty content;

    public MsgServerData(String topic, String from, int seq, Date ts, Drafty content) {
        this.topic = topic;
        this.from = from;
        this.seq = seq;
        this.ts = ts;
        this.content = content;
    }
}
