/*
 * Stand-in for the Tinode chat SDK's PromisedReply (not served), under the names the app calls: a
 * reply that comes later. j(listener) runs on success, l(listener) on failure, m(listener) on
 * either; each returns the reply that follows. A listener that returns a reply makes the next one
 * wait for it; one that returns null passes the result on; one that throws fails the next one.
 * Listeners run on the thread that settles the reply (the chat client's thread), or at once on
 * the caller's thread when the reply is settled already.
 */
package co.tinode.tinodesdk;

public class PromisedReply<T> {

    /** Success listener. */
    public static abstract class f_2<U> {
        public abstract PromisedReply<U> a(U result) throws Exception;
    }

    /** Failure listener. */
    public static abstract class d_2<U> {
        public abstract PromisedReply<U> a(Exception err) throws Exception;
    }

    /** Listener run on success and on failure. */
    public static abstract class e_2 {
        public abstract void a() throws Exception;
    }

    public static abstract class SuccessListener<U> extends f_2<U> {
        public abstract PromisedReply<U> onSuccess(U result) throws Exception;

        @Override
        public PromisedReply<U> a(U result) throws Exception {
            return onSuccess(result);
        }
    }

    public static abstract class FailureListener<U> extends d_2<U> {
        public abstract PromisedReply<U> onFailure(Exception err) throws Exception;

        @Override
        public PromisedReply<U> a(Exception err) throws Exception {
            return onFailure(err);
        }
    }

    public static abstract class FinalListener extends e_2 {
        public abstract void onFinally() throws Exception;

        @Override
        public void a() throws Exception {
            onFinally();
        }
    }

    private enum State { WAITING, RESOLVED, REJECTED }

    private State state = State.WAITING;
    private T result;
    private Exception error;
    private f_2<T> success;
    private d_2<T> failure;
    private PromisedReply<T> next;

    public PromisedReply() {
    }

    /** A reply that has succeeded already with result. */
    public PromisedReply(T result) {
        this.result = result;
        state = State.RESOLVED;
    }

    public PromisedReply<T> j(f_2<T> success) {
        return then(success, null);
    }

    public PromisedReply<T> l(d_2<T> failure) {
        return then(null, failure);
    }

    public void m(final e_2 fin) {
        then(new f_2<T>() {
            @Override
            public PromisedReply<T> a(T result) throws Exception {
                fin.a();
                return null;
            }
        }, new d_2<T>() {
            @Override
            public PromisedReply<T> a(Exception err) throws Exception {
                fin.a();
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

    private PromisedReply<T> then(f_2<T> success, d_2<T> failure) {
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
                ret = success == null ? null : success.a(result);
            } else if (failure != null) {
                ret = failure.a(error);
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
            ret.then(new f_2<T>() {
                @Override
                public PromisedReply<T> a(T r) {
                    next.resolve(r);
                    return null;
                }
            }, new d_2<T>() {
                @Override
                public PromisedReply<T> a(Exception e) {
                    next.reject(e);
                    return null;
                }
            });
        } catch (IllegalStateException e) {
            next.reject(e);
        }
    }
}
