/*
 * Stand-in for the Tinode chat SDK's NotConnectedException (not served): the chat server cannot
 * be reached, or the client has not connected (Tinode.connect) yet.
 */
package co.tinode.tinodesdk;

public class NotConnectedException extends Exception {
    public NotConnectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
