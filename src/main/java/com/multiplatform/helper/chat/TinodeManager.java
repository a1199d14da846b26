/*
 * Holds one lazily built Tinode client for the app, which the other chat helpers reach through
 * getTinode. It is configured with the local store, the VxCard and PrivateType meta types, the OS
 * version and the locale. disconnect logs out and drops the client, so the next getTinode builds a
 * new one.
 */
package com.multiplatform.helper.chat;

import android.os.Build;

import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.MeTopic;
import co.tinode.tinodesdk.Tinode;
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

public class TinodeManager {

    private static Tinode tinode;

    /**
     * A given listener replaces the me topic's listener even when the topic is already attached.
     * The subscribe, asking for credentials, description, subscriptions and tags, is sent only
     * when the topic is not attached; otherwise a PromisedReply built from null is returned.
     */
    public static PromisedReply<ServerMessage> sendSubscribe(MeTopic.MeListener listener) {
        MeTopic me = getTinode().getOrCreateMeTopic();

        if (listener != null) {
            me.setListener(listener);
        }

        if (!me.isAttached()) {
            MeTopic.MetaGetBuilder subInit = me.getMetaGetBuilder();

            subInit.withCred();
            subInit.withDesc();
            subInit.withSub();
            subInit.withTags();

            return me.subscribe(null, subInit.build());
        }
        return new PromisedReply<>(null);
    }

    /**
     * Every call, not only the first, asks Firebase for the messaging token and adds another
     * completion listener.
     */
    public static Tinode getTinode() {
        if (tinode == null) {
            String appUrl = AppConfig.baseUrl + "/" + AppDef.getAppId();

            tinode = new Tinode(appUrl, AppConfig.apiToken, BaseDb.getInstance().getStore(), null);
            tinode.setOsString(Build.VERSION.RELEASE);

            tinode.setDefaultTypeOfMetaPacket(VxCard.class, PrivateType.class);

            tinode.setMeTypeOfMetaPacket(VxCard.class);

            tinode.setFndTypeOfMetaPacket(VxCard.class);

            tinode.setLanguage(Locale.getDefault().toString());

            // Runs after the built-in setup, on the fully configured client.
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
                // tinode is checked again because disconnect may have cleared it before the token
                // arrived.
                if (token != null && tinode != null) {
                    tinode.setDeviceToken(token);
                }
            }
        });

        return tinode;
    }

    public static void disconnect() {
        if (tinode != null) {
            tinode.logout();
            // Clearing the field makes the next getTinode build a fresh client.
            tinode = null;

            try {
                FirebaseMessaging.getInstance().deleteToken();
            } catch (Exception e) {
            }
        }
    }

}
