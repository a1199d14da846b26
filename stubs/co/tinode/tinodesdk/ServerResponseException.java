/*
 * Stand-in for the Tinode chat SDK's ServerResponseException (not served): the chat server refused
 * a request; getCode() is its code (401, 403, 404, 409 ...), getReason() the reason (the field at
 * fault, e.g. "auth" or "email", or null).
 */
package co.tinode.tinodesdk;

public class ServerResponseException extends Exception {
    private final int code;
    private final String reason;

    public ServerResponseException(int code, String text, String reason) {
        super(text);
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
