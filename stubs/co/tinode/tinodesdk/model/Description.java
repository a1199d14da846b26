/*
 * Stand-in for the Tinode chat SDK's model.Description (not served): a topic as the signed-in
 * user sees it (public card, own private data, last message seq, last change, own access mode).
 */
package co.tinode.tinodesdk.model;

import java.util.Date;

public class Description<DP, DR> {
    public DP pub;
    public DR priv;
    public int seq;
    public Date touched;
    public String mode;
}
