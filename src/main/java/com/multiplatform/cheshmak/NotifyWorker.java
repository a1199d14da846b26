/*
 * Background work that shows one local notification, titled with the app name and carrying a short
 * message, whose tap opens SplashActivity with FLAG_ACTIVITY_CLEAR_TOP. It then clears the
 * "local_notification" flag in the "init" preferences.
 */
package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.multiplatform.cheshmak.notification.MakeNotification;
import com.multiplatform.enums.NotificationType;
import com.multiplatform.model.NotificationObject;

public class NotifyWorker extends Worker {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            prefs = getApplicationContext().getSharedPreferences("init", Context.MODE_PRIVATE);
            editor = prefs.edit();
            NotificationObject notification = new NotificationObject();
            notification.type = NotificationType.local.getValueStr();
            notification.title = getApplicationContext().getString(R.string.app_name);
            notification.content = getApplicationContext().getString(R.string.wink_short_message_notification);
            notification.notification_id = 2;
            notification.intent = new Intent(getApplicationContext(), SplashActivity.class);
            notification.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MakeNotification.make_notification(getApplicationContext(), notification,null,false);
            // commit writes synchronously. It runs only if make_notification did not throw, so
            // after a failure the flag keeps its previous value.
            editor.putBoolean("local_notification", false).commit();

        } catch (Exception e) {
        }
        // Success is returned even when a step threw, so WorkManager never retries this work.
        return ListenableWorker.Result.success();
    }
}
