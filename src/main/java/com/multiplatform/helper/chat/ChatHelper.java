package com.multiplatform.helper.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import co.tinode.tinodesdk.NotConnectedException;
import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.ServerResponseException;
import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.a;
import co.tinode.tinodesdk.f_2;
import co.tinode.tinodesdk.h_2;
import co.tinode.tinodesdk.model.Credential;
import co.tinode.tinodesdk.model.Description;
import co.tinode.tinodesdk.model.Drafty;
import co.tinode.tinodesdk.model.MetaSetDesc;
import co.tinode.tinodesdk.model.MsgServerInfo;
import co.tinode.tinodesdk.model.MsgServerPres;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.ServerMessage;
import co.tinode.tinodesdk.model.Subscription;

import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.chat.db.BaseDb;
import com.multiplatform.helper.chat.media.VxCard;

/**
 * Wraps login, registration, subscription checks and sending for chat topics. Callbacks that touch
 * the UI cast the stored context to Activity, so it must be one.
 */
public class ChatHelper {

    SharedPreferences prefs;
    ChatStatusListener listener;
    Context context;

    public ChatHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();
    }

    public interface ChatStatusListener {
        void onRegistered();

        void onSuccess();

        void onError(String field, Exception err);
    }

    public interface ActionCallback {
        void onDone();
    }

    public void openChat(String chatId, Context context, ActionCallback callback) {
        f_2 tinode = TinodeManager.getTinode().X();

        UiUtils.attachMeTopic((Activity) context, tinode, chatId, null, () -> {
            ((Activity) context).runOnUiThread(() -> {
                if (callback != null) {
                    callback.onDone();
                }
            });
        });
    }

    /**
     * Returns false when the topic exists with a type other than a. It creates the topic through
     * F0 if it is not known yet.
     */
    public boolean isSubscribed(String chatId, Context context) {
        h_2 tinode = TinodeManager.getTinode();
        Topic topic = null;
        try {
            topic = (a) tinode.e0(chatId);
        } catch (ClassCastException e) {
            return false;
        }

        if (topic == null) {
            try {
                topic = (a) tinode.F0(chatId, null);
            } catch (ClassCastException e) {
                return false;
            }
        }

        boolean valid = false;
        if (topic != null) {
            valid = topic.v();
        }

        return valid;
    }

    public void setListener(ChatStatusListener listener) {
        this.listener = listener;
    }

    public static class EmptyChatListener extends UiUtils.EventListener {
        @Override
        public void b(String error) {}

        @Override
        public void o(Exception error) {}

        @Override
        public void d(MsgServerInfo info) {}

        @Override
        public void h(Subscription<VxCard, PrivateType> sub) {}

        @Override
        public void g(Description<VxCard, PrivateType> desc) {}

        @Override
        public void i(String[] tags) {}

        @Override
        public void n(Credential[] crd) {}

        @Override
        public void k(MsgServerPres pres) {}

        @Override
        public void l() {}

    }

    /**
     * Connect, then log in, then run post-login setup, in that order. Any failure along the chain
     * reaches the single error handler, which reports an empty field name.
     */
    public void loginUser(final String login, final String email, final String password) {
        final h_2 tinode = TinodeManager.getTinode();
        tinode
                .D(AppConfig.getChatUrl(context), AppConfig.apiToken, false, false)
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage msg) {
                        return tinode.w0(login, password);
                    }
                })
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage msg) {
                        // Runs on the reply thread, not the UI thread. Only the listener call is
                        // posted to the UI.
                        tinode.U0(tinode.O());
                        UiUtils.onLoginSuccess((Activity) context, new Button(context), tinode.Z());
                        ((Activity) context).runOnUiThread(() -> {
                            notifySuccess();
                        });
                        return null;
                    }

                    private void notifySuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                })
                .l(new PromisedReply.d_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(Exception err) {
                        ((Activity) context).runOnUiThread(() -> {
                            notifyError(err);
                        });
                        return null;
                    }

                    private void notifyError(Exception err) {
                        if (listener != null) {
                            listener.onError("", err);
                        }
                    }
                });
    }

    public void registerUser(String login, String email, String name, String password) {
        final h_2 tinode = TinodeManager.getTinode();
        tinode.D(AppConfig.getChatUrl(context), AppConfig.apiToken, false, false)
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage result) {
                        final VxCard vc = new VxCard(name, null);
                        return tinode.E(login, password, true, null,
                                new MetaSetDesc<>(vc, null),
                                Credential.append(null, new Credential("email", email)));
                    }
                })
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage result) {
                        ((Activity) context).runOnUiThread(() -> {
                            notifySuccess(tinode);
                        });

                        return null;
                    }

                    private void notifySuccess(h_2 tinode) {
                        tinode.U0(tinode.O());

                        if (listener != null) {
                            listener.onRegistered();
                        }

                    }

                })
                .l(new PromisedReply.d_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(Exception err) {
                        // Once the Activity is finishing or destroyed, nothing is reported, so no
                        // UI is posted to a dead screen.
                        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            return null;
                        }
                        ((Activity) context).runOnUiThread(() -> {
                            notifyError(err);
                        });

                        // A server error can produce two callbacks: a generic onError with "",
                        // then one tagged "email", "auth" or "" when the server names a field.
                        if (err instanceof ServerResponseException) {
                            String reason = ((ServerResponseException) err).b();
                            if (reason != null) {
                                ((Activity) context).runOnUiThread(() -> {
                                    notifyServerError(reason, err);
                                });
                            }
                        }
                        return null;
                    }

                    private void notifyError(Exception err) {
                        if (listener != null) {
                            listener.onError("", err);
                        }
                    }

                    private void notifyServerError(String reason, Exception err) {
                        switch (reason) {
                            case "email":
                                if (listener != null) {
                                    listener.onError("email", err);
                                }
                                break;
                            case "auth":
                                if (listener != null) {
                                    listener.onError("auth", err);
                                }
                                break;
                            default:
                                if (listener != null) {
                                    listener.onError("", err);
                                }
                                break;
                        }
                    }

                });
    }

    /**
     * Subscribes if needed and queues the draft. It returns true whenever a topic was obtained,
     * before the send completes. Errors in the subscribe setup are swallowed so the send is still
     * attempted.
     */
    public boolean sendDraft(Drafty content, String chatId, Context context) {
        h_2 tinode = TinodeManager.getTinode();
        Topic topic = null;
        try {
            topic = (a) tinode.e0(chatId);
        } catch (ClassCastException e) {
            return false;
        }

        if (topic == null) {
            try {
                topic = (a) tinode.F0(chatId, null);
            } catch (ClassCastException e) {
                return false;
            }
        }

        try {
            Topic.p getQuery = topic.s();
            getQuery.f();
            getQuery.k();
            // Passes 0 to i() on the subscribe builder. n() is added only when topic.X() holds.
            getQuery.i(0);
            getQuery.d();
            if (topic.X()) {
                getQuery.n();
            }
            topic.c1(null, getQuery.a())
                    .j(new PromisedReply.f_2<ServerMessage>() {
                        @Override
                        public PromisedReply<ServerMessage> a(ServerMessage msg) {
                            if (msg.ctrl.code == 303) {
                                // Redirection.
                            }
                            return null;
                        }
                    })
                    .l(new PromisedReply.d_2<ServerMessage>() {
                        @Override
                        public PromisedReply<ServerMessage> a(Exception err) {
                            if (err instanceof NotConnectedException) {
                            } else if (err instanceof ServerResponseException) {
                                ServerResponseException sre = (ServerResponseException) err;
                                int code = sre.a();

                                switch (code) {
                                    case 404:
                                        break;
                                    case 409:
                                        break;
                                }
                            }
                            return null;
                        }
                    })
                    .m(new PromisedReply.e_2() {
                        @Override
                        public void a() {
                        }
                    });
        } catch (Exception e) {}
        if (topic != null) {
            PromisedReply promise = topic.s0(content);
            // The topic is saved to the local store right after the send is queued, without
            // waiting for the server reply.
            BaseDb.getInstance().getStore().Q(topic);
            promise.j(new PromisedReply.f_2<ServerMessage>() {
                @Override
                public PromisedReply<ServerMessage> a(ServerMessage msg) {
                    return null;
                }
            }).l(new UiUtils.ToastFailureListener((Activity) context)).m(new PromisedReply.e_2() {
                @Override
                public void a() {
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Throws immediately if the topic is not known, since e0 results are cast and used without a
     * null check. Failures are shown as a toast on the UI thread.
     */
    public void archiveTopic(final String name, final boolean arch) {
        a topic = (a) TinodeManager.getTinode().e0(name);
        topic.u1(arch)
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage result) {

                        return null;
                    }
                })
                .l(new PromisedReply.d_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(Exception err) {

                        ((Activity) context).runOnUiThread(
                                () -> {
                                    notifyError(err);
                                });
                        return null;
                    }
                    private void notifyError(Exception err) {
                        Toast.makeText(context, R.string.action_failed, Toast.LENGTH_SHORT).show();
                        Log.w("ChatHelper", "Archiving failed", err);
                    }
                });
    }

}
