/*
 * Wraps calls to the shared Tinode client from TinodeManager. It covers connecting and logging in,
 * connecting and registering, attaching the me topic for a chat, checking a chat topic's
 * subscription, publishing a draft and archiving. The asynchronous operations chain PromisedReply
 * steps and post their results to the UI thread, so the Context given to the constructor, or to
 * the method, must be an Activity. loginUser and registerUser report through the
 * ChatStatusListener set by setListener; with a null listener they stay silent.
 */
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
import co.tinode.tinodesdk.ComTopic;
import co.tinode.tinodesdk.MeTopic;
import co.tinode.tinodesdk.Tinode;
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

public class ChatHelper {

    SharedPreferences prefs;
    /**
     * Read when each reply arrives, not when a call starts, so a listener set just after loginUser
     * or registerUser still receives that call's result.
     */
    ChatStatusListener listener;
    Context context;

    /**
     * The stored context is used by loginUser, registerUser and archiveTopic for
     * AppConfig.getChatUrl, UI-thread posts and toasts.
     */
    public ChatHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();
    }

    /**
     * onRegistered follows a successful registerUser and onSuccess a successful loginUser.
     * onError's field names a failing input such as "email" or "auth", or is empty for a general
     * failure.
     */
    public interface ChatStatusListener {
        void onRegistered();

        void onSuccess();

        void onError(String field, Exception err);
    }

    public interface ActionCallback {
        void onDone();
    }

    /**
     * Uses its context parameter, not the field, both for attaching and for posting the callback.
     * The callback runs on the UI thread when UiUtils.attachMeTopic invokes the given runnable; a
     * null callback is allowed.
     */
    public void openChat(String chatId, Context context, ActionCallback callback) {
        MeTopic tinode = TinodeManager.getTinode().getMeTopic();

        UiUtils.attachMeTopic((Activity) context, tinode, chatId, null, () -> {
            ((Activity) context).runOnUiThread(() -> {
                if (callback != null) {
                    callback.onDone();
                }
            });
        });
    }

    /**
     * Returns false when the topic exists with a type other than ComTopic. It creates the topic
     * through newTopic if it is not known yet.
     */
    public boolean isSubscribed(String chatId, Context context) {
        Tinode tinode = TinodeManager.getTinode();
        Topic topic = null;
        try {
            topic = (ComTopic) tinode.getTopic(chatId);
        } catch (ClassCastException e) {
            return false;
        }

        if (topic == null) {
            try {
                topic = (ComTopic) tinode.newTopic(chatId, null);
            } catch (ClassCastException e) {
                return false;
            }
        }

        // valid stays false only when neither lookup nor creation produced a topic; otherwise the
        // topic's own isSubscribed decides.
        boolean valid = false;
        if (topic != null) {
            valid = topic.isSubscribed();
        }

        return valid;
    }

    public void setListener(ChatStatusListener listener) {
        this.listener = listener;
    }

    /**
     * No-op base for UiUtils.EventListener, so callers can pass a listener that ignores every
     * event or override just the ones they need.
     */
    public static class EmptyChatListener extends UiUtils.EventListener {
        @Override
        public void onContUpdated(String error) {}

        @Override
        public void onError(Exception error) {}

        @Override
        public void onInfo(MsgServerInfo info) {}

        @Override
        public void onMetaSub(Subscription<VxCard, PrivateType> sub) {}

        @Override
        public void onMetaDesc(Description<VxCard, PrivateType> desc) {}

        @Override
        public void onMetaTags(String[] tags) {}

        @Override
        public void onCredUpdated(Credential[] crd) {}

        @Override
        public void onPres(MsgServerPres pres) {}

        @Override
        public void onSubsUpdated() {}

    }

    /**
     * Chains connect, basic login and post-login setup. A failure at any step skips the remaining
     * steps and reaches the single thenCatch, which sends onError with an empty field.
     */
    public void loginUser(final String login, final String email, final String password) {
        final Tinode tinode = TinodeManager.getTinode();
        tinode
                .connect(AppConfig.getChatUrl(context), AppConfig.apiToken, false, false)
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                        // Returning the login promise makes the next thenApply wait for the login
                        // reply rather than the connect reply.
                        return tinode.loginBasic(login, password);
                    }
                })
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                        // The new auth token is stored for auto-login before the UI is told of
                        // success.
                        tinode.setAutoLoginToken(tinode.getAuthToken());
                        // A new Button that belongs to no layout is passed as the view argument.
                        UiUtils.onLoginSuccess((Activity) context, new Button(context), tinode.getMyId());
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
                .thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onFailure(Exception err) {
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

    /**
     * Connects, creates a basic account whose description is a VxCard built from the name and
     * whose credential is the email, then stores the auth token for auto-login and sends
     * onRegistered.
     */
    public void registerUser(String login, String email, String name, String password) {
        final Tinode tinode = TinodeManager.getTinode();
        tinode.connect(AppConfig.getChatUrl(context), AppConfig.apiToken, false, false)
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage result) {
                        final VxCard vc = new VxCard(name, null);
                        // Returning this promise makes the next step wait for the account-creation
                        // reply.
                        return tinode.createAccountBasic(login, password, true, null,
                                new MetaSetDesc<>(vc, null),
                                Credential.append(null, new Credential("email", email)));
                    }
                })
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage result) {
                        ((Activity) context).runOnUiThread(() -> {
                            notifySuccess(tinode);
                        });

                        return null;
                    }

                    private void notifySuccess(Tinode tinode) {
                        // The token is saved inside the UI-thread runnable, so it is stored only
                        // after the success reply arrives.
                        tinode.setAutoLoginToken(tinode.getAuthToken());

                        if (listener != null) {
                            listener.onRegistered();
                        }

                    }

                })
                .thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onFailure(Exception err) {
                        // When the Activity is finishing or destroyed, no error is posted at all
                        // and the listener hears nothing.
                        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            return null;
                        }
                        ((Activity) context).runOnUiThread(() -> {
                            notifyError(err);
                        });

                        // A server error with a reason is reported twice, first as a general error
                        // and then by reason, in that order. Example: reason "email" gives
                        // onError("", err) followed by onError("email", err); an unknown reason
                        // gives onError("", err) twice.
                        if (err instanceof ServerResponseException) {
                            String reason = ((ServerResponseException) err).getReason();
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
     * Resolves or creates the ComTopic, sends a subscribe with a metadata query, then publishes
     * the draft without waiting for the subscribe reply. It returns true once publish has been
     * requested, not when delivery succeeds; delivery failures show only as a toast from
     * ToastFailureListener. It returns false if the topic has another type or could not be
     * obtained.
     */
    public boolean sendDraft(Drafty content, String chatId, Context context) {
        Tinode tinode = TinodeManager.getTinode();
        Topic topic = null;
        try {
            topic = (ComTopic) tinode.getTopic(chatId);
        } catch (ClassCastException e) {
            return false;
        }

        if (topic == null) {
            try {
                topic = (ComTopic) tinode.newTopic(chatId, null);
            } catch (ClassCastException e) {
                return false;
            }
        }

        try {
            // The subscribe query bundles the description, subscriptions, data and deletion
            // records.
            Topic.MetaGetBuilder getQuery = topic.getMetaGetBuilder();
            getQuery.withDesc();
            getQuery.withSub();
            // Passes 0 to withLaterData() on the subscribe builder. withTags() is added only when
            // topic.isOwner() holds.
            getQuery.withLaterData(0);
            getQuery.withDel();
            if (topic.isOwner()) {
                getQuery.withTags();
            }
            topic.subscribe(null, getQuery.build())
                    .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                        @Override
                        public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                            if (msg.ctrl.code == 303) {
                                // Redirection.
                            }
                            return null;
                        }
                    })
                    .thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                        @Override
                        public PromisedReply<ServerMessage> onFailure(Exception err) {
                            if (err instanceof NotConnectedException) {
                            } else if (err instanceof ServerResponseException) {
                                ServerResponseException sre = (ServerResponseException) err;
                                int code = sre.getCode();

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
                    .thenFinally(new PromisedReply.FinalListener() {
                        @Override
                        public void onFinally() {
                        }
                    });
        } catch (Exception e) {}
        if (topic != null) {
            PromisedReply promise = topic.publish(content);
            // The local store is updated right after publish is requested, before the server
            // replies.
            BaseDb.getInstance().getStore().topicUpdate(topic);
            promise.thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                @Override
                public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                    return null;
                }
            }).thenCatch(new UiUtils.ToastFailureListener((Activity) context)).thenFinally(new PromisedReply.FinalListener() {
                @Override
                public void onFinally() {
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Throws immediately if the topic is not known, since getTopic results are cast and used without
     * a null check. Failures are shown as a toast on the UI thread.
     */
    public void archiveTopic(final String name, final boolean arch) {
        ComTopic topic = (ComTopic) TinodeManager.getTinode().getTopic(name);
        // Success needs no action; only failures reach the user, as a toast posted to the UI
        // thread plus a warning log.
        topic.updateArchived(arch)
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage result) {

                        return null;
                    }
                })
                .thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onFailure(Exception err) {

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
