/*
 * Stand-in for the Tinode chat SDK's model.Subscription (not served): one subscription, either a
 * topic of the signed-in user (topic set) or a member of a topic (user set).
 */
package co.tinode.tinodesdk.model;

import java.util.Date;

public class Subscription<SP, SR> {
    public String user;
    public String topic;
    public SP pub;
    public SR priv;
    public int seq;
    public Date touched;
    public String mode;
}
