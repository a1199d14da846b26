package com.multiplatform.helper.chat;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import co.tinode.tinodesdk.NotConnectedException;
import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.f_2;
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
    public static class EventListener extends f_2.b<VxCard> {
    }

    /**
     * Shows the failure of a chat request as a toast on the UI thread.
     */
    public static class ToastFailureListener extends PromisedReply.d_2<ServerMessage> {
        final Activity activity;

        public ToastFailureListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public PromisedReply<ServerMessage> a(Exception err) {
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
    public static void attachMeTopic(Activity activity, f_2 me, String name, String note, Runnable done) {
        if (me == null) {
            me = TinodeManager.getTinode().b0();
        }
        VxCard card = null;
        if (name != null) {
            card = new VxCard(name, null);
            card.note = note;
        }
        f_2.c_2 get = me.s();
        get.o();
        get.f();
        get.k();
        get.n();
        me.c1(card == null ? null : new MetaSetDesc<>(card, null), get.a())
                .j(new PromisedReply.f_2<ServerMessage>() {
                    @Override
                    public PromisedReply<ServerMessage> a(ServerMessage msg) {
                        if (done != null) {
                            done.run();
                        }
                        return null;
                    }
                })
                .l(new ToastFailureListener(activity));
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
