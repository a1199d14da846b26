/*
 * Stand-in for the Tinode chat SDK's model.Drafty (not served): the text of a chat message. This
 * stand-in keeps plain text (no inline formatting); on the wire it is {"txt": text}.
 */
package co.tinode.tinodesdk.model;

public class Drafty {
    public String txt;

    public Drafty(String txt) {
        this.txt = txt;
    }

    public static Drafty parse(String content) {
        return new Drafty(content == null ? "" : content);
    }

    @Override
    public String toString() {
        return txt;
    }
}
