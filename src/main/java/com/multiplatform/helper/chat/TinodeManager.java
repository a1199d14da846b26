package com.multiplatform.helper.chat;

import android.os.Build;

import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.f_2;
import co.tinode.tinodesdk.h_2;
import co.tinode.tinodesdk.model.PrivateType;
import co.tinode.tinodesdk.model.ServerMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.multiplatform.cheshmak.AppDef;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.chat.db.BaseDb;
import com.multiplatform.helper.chat.media.VxCard;

import java.util.Locale;

/**
 * Holds a single lazily created client shared by all chat helpers. disconnect() clears it so the
 * next getTinode() builds a new one.
 */
public class TinodeManager {

    private static h_2 tinode;

    public static PromisedReply<ServerMessage> sendSubscribe(f_2.b listener) {
        f_2 me = getTinode().b0();

        if (listener != null) {
            me.K0(listener);
        }

        if (!me.M()) {
            f_2.c_2 subInit = me.s();

            subInit.o();
            subInit.f();
            subInit.k();
            subInit.n();

            return me.c1(null, subInit.a());
        }
        return new PromisedReply<>(null);
    }

    /**
     * Not synchronized. Concurrent first calls can each create a client, and the last assignment
     * wins.
     */
    public static h_2 getTinode() {
        if (tinode == null) {
            String appUrl = AppConfig.baseUrl + "/" + AppDef.getAppId();

            tinode = new h_2(appUrl, AppConfig.apiToken, BaseDb.getInstance().getStore(), null);
            tinode.e1(Build.VERSION.RELEASE);

            tinode.W0(VxCard.class, PrivateType.class);

            tinode.c1(VxCard.class);

            tinode.Z0(VxCard.class);

            tinode.a1(Locale.getDefault().toString());

            AppDef.configureTinode(tinode);
        }

        // Hand the Firebase messaging token to the client once it is available.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                final String token = task.getResult();
                // The token is read from the static field when it arrives, so it is dropped if
                // disconnect() ran in between.
                if (token != null && tinode != null) {
                    tinode.X0(token);
                }
            }
        });

        return tinode;
    }

    public static void disconnect() {
        if (tinode != null) {
            // The field is cleared after A0() runs. Deleting the messaging token is best effort
            // and its failures are ignored.
            tinode.A0();
            tinode = null;

            try {
                FirebaseMessaging.getInstance().deleteToken();
            } catch (Exception e) {
            }
        }
    }

}
