/*
 * Stand-in for the Tinode chat SDK's model.MetaSetDesc (not served): the public and private parts
 * of a topic's or an account's description to be set.
 */
package co.tinode.tinodesdk.model;

public class MetaSetDesc<P, R> {
    public P pub;
    public R priv;

    public MetaSetDesc(P pub, R priv) {
        this.pub = pub;
        this.priv = priv;
    }
}
