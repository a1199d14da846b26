/*
 * Receives Firebase Cloud Messaging callbacks and routes each incoming message by payload. Data
 * payloads with a "message" entry go to MakeNotification.parse_json as JSON, other data payloads
 * go to ChatNotification.prepare_data, and notification-only payloads go to
 * ChatNotification.prepare_remote. Refreshed tokens are rebroadcast in-process.
 * updateMyActivityMessage is the helper MakeNotification uses to tell open screens about a
 * notification.
 */
package com.multiplatform.cheshmak.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.multiplatform.model.NotificationObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

public class FireBaseReceiveMessageService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The notification's type becomes the intent action, so a receiver sees only the types it
     * registers for. The whole object travels as Gson JSON in the "data" extra, and setPackage
     * keeps the broadcast inside this app.
     */
    static void updateMyActivityMessage(Context context, NotificationObject notification) {
        Intent intent = new Intent(notification.type);
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", new Gson().toJson(notification));
        context.sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Any exception from parsing or building is logged and dropped, so one bad message
            // does not end the callback with an error.
            try {
                if(remoteMessage.getData().get("message")!=null) {
                    String json=remoteMessage.getData().get("message");
                    MakeNotification.parse_json(this, json);
                }
                else {
                    Map<String,String> data=remoteMessage.getData();
                    new ChatNotification(this).prepare_data(data);
                }
            } catch (Exception e) {
                Log.e(TAG, "The data payload could not be handled", e);
            }
        }

        // Check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            new ChatNotification(this).prepare_remote(remoteMessage.getNotification());
        }
    }



    /**
     * Broadcasts the refreshed token locally.
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Log.d(TAG, "Refreshed token: " + newToken);

        // Listeners for the "FCM_REFRESH_TOKEN" action read the new token from the "token" extra.
        Intent intent = new Intent("FCM_REFRESH_TOKEN");
        intent.putExtra("token", newToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
