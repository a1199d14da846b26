/*
 * Stand-in for the Tinode chat SDK's PromisedReply (not served), with the API the app calls: a
 * reply that comes later. thenApply(listener) runs on success, thenCatch(listener) on failure,
 * thenFinally(listener) on either; each returns the reply that follows. A listener that returns a
 * reply makes the next one wait for it; one that returns null passes the result on; one that
 * throws fails the next one. Listeners run on the thread that settles the reply (the chat
 * client's thread), or at once on the caller's thread when the reply is settled already.
 */
package co.tinode.tinodesdk;

public class PromisedReply<T> {

    /** Success listener. */
    public static abstract class SuccessListener<U> {
        public abstract PromisedReply<U> onSuccess(U result) throws Exception;
    }

    /** Failure listener. */
    public static abstract class FailureListener<U> {
        public abstract PromisedReply<U> onFailure(Exception err) throws Exception;
    }

    /** Listener run on success and on failure. */
    public static abstract class FinalListener {
        public abstract void onFinally() throws Exception;
    }

    private enum State { WAITING, RESOLVED, REJECTED }

    private State state = State.WAITING;
    private T result;
    private Exception error;
    private SuccessListener<T> success;
    private FailureListener<T> failure;
    private PromisedReply<T> next;

    public PromisedReply() {
    }

    /** A reply that has succeeded already with result. */
    public PromisedReply(T result) {
        this.result = result;
        state = State.RESOLVED;
    }

    public PromisedReply<T> thenApply(SuccessListener<T> success) {
        return then(success, null);
    }

    public PromisedReply<T> thenCatch(FailureListener<T> failure) {
        return then(null, failure);
    }

    public void thenFinally(final FinalListener fin) {
        then(new SuccessListener<T>() {
            @Override
            public PromisedReply<T> onSuccess(T result) throws Exception {
                fin.onFinally();
                return null;
            }
        }, new FailureListener<T>() {
            @Override
            public PromisedReply<T> onFailure(Exception err) throws Exception {
                fin.onFinally();
                return null;
            }
        });
    }

    public void resolve(T result) {
        settle(State.RESOLVED, result, null);
    }

    public void reject(Exception err) {
        settle(State.REJECTED, null, err);
    }

    private PromisedReply<T> then(SuccessListener<T> success, FailureListener<T> failure) {
        PromisedReply<T> following = new PromisedReply<>();
        boolean settled;
        synchronized (this) {
            if (next != null) {
                throw new IllegalStateException("A reply can be followed only once");
            }
            this.success = success;
            this.failure = failure;
            next = following;
            settled = state != State.WAITING;
        }
        if (settled) {
            fire();
        }
        return following;
    }

    private void settle(State outcome, T result, Exception err) {
        synchronized (this) {
            if (state != State.WAITING) {
                return;
            }
            state = outcome;
            this.result = result;
            error = err;
            if (next == null) {
                return;
            }
        }
        fire();
    }

    private void fire() {
        PromisedReply<T> ret;
        try {
            if (state == State.RESOLVED) {
                ret = success == null ? null : success.onSuccess(result);
            } else if (failure != null) {
                ret = failure.onFailure(error);
            } else {
                next.reject(error);
                return;
            }
        } catch (Exception e) {
            next.reject(e);
            return;
        }
        if (ret == null) {
            next.resolve(state == State.RESOLVED ? result : null);
            return;
        }
        try {
            ret.then(new SuccessListener<T>() {
                @Override
                public PromisedReply<T> onSuccess(T r) {
                    next.resolve(r);
                    return null;
                }
            }, new FailureListener<T>() {
                @Override
                public PromisedReply<T> onFailure(Exception e) {
                    next.reject(e);
                    return null;
                }
            });
        } catch (IllegalStateException e) {
            next.reject(e);
        }
    }
}
