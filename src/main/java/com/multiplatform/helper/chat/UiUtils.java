package com.multiplatform.helper.chat;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import co.tinode.tinodesdk.NotConnectedException;
import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.MeTopic;
import co.tinode.tinodesdk.model.MetaSetDesc;
import co.tinode.tinodesdk.model.ServerMessage;

import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.chat.db.BaseDb;
import com.multiplatform.helper.chat.media.VxCard;

/**
 * Chat steps shared by the screens: attaching the account's me topic, finishing a sign-in, and
 * showing a failed chat request.
 */
public class UiUtils {

    /**
     * Listener for the account's events (the me topic's); every event does nothing until a
     * subclass overrides it. Events arrive on the chat client's thread.
     */
    public static class EventListener extends MeTopic.MeListener<VxCard> {
    }

    /**
     * Shows the failure of a chat request as a toast on the UI thread.
     */
    public static class ToastFailureListener extends PromisedReply.FailureListener<ServerMessage> {
        final Activity activity;

        public ToastFailureListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public PromisedReply<ServerMessage> onFailure(Exception err) {
            final String text = err instanceof NotConnectedException || err.getMessage() == null
                    ? activity.getString(R.string.chats_not_connected) : err.getMessage();
            activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
            return null;
        }
    }

    /**
     * Subscribes the account's me topic (made when me is null), with its credentials, description,
     * topics and tags. When name is given the account's public card becomes name and note. done
     * runs on the chat client's thread once the server has answered; a failure shows a toast.
     */
    public static void attachMeTopic(Activity activity, MeTopic me, String name, String note, Runnable done) {
        if (me == null) {
            me = TinodeManager.getTinode().getOrCreateMeTopic();
        }
        VxCard card = null;
        if (name != null) {
            card = new VxCard(name, null);
            card.note = note;
        }
        MeTopic.MetaGetBuilder get = me.getMetaGetBuilder();
        get.withCred();
        get.withDesc();
        get.withSub();
        get.withTags();
        me.subscribe(card == null ? null : new MetaSetDesc<>(card, null), get.build())
                .thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                        if (done != null) {
                            done.run();
                        }
                        return null;
                    }
                })
                .thenCatch(new ToastFailureListener(activity));
    }

    /**
     * After a chat sign-in: keeps uid as the device's chat account and enables the button again
     * on the UI thread. The calling screen stays open.
     */
    public static void onLoginSuccess(Activity activity, final Button button, String uid) {
        BaseDb.getInstance().getStore().setMyUid(uid);
        if (button != null) {
            activity.runOnUiThread(() -> button.setEnabled(true));
        }
    }
}
