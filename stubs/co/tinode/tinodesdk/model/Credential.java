/*
 * Stand-in for the Tinode chat SDK's model.Credential (not served): a way to reach the account
 * (method "email" and its value) given when the account is created.
 */
package co.tinode.tinodesdk.model;

public class Credential {
    public String meth;
    public String val;
    public boolean done;

    public Credential(String meth, String val) {
        this.meth = meth;
        this.val = val;
    }

    /** Returns arr with cred added at its end (a new array; arr may be null). */
    public static Credential[] append(Credential[] arr, Credential cred) {
        Credential[] out = new Credential[arr == null ? 1 : arr.length + 1];
        if (arr != null) {
            System.arraycopy(arr, 0, out, 0, arr.length);
        }
        out[out.length - 1] = cred;
        return out;
    }
}
