/*
 * Turns a JSON push message into a system notification. parse_json builds a NotificationObject,
 * drops messages not meant for the current user, and picks the activity to open for each type, or
 * handles logout directly without posting anything. It then calls
 * download_image_and_send_notification, which loads the image with Glide and passes the bitmap to
 * make_notification. On failure it passes a letter-tile avatar for chats and null otherwise.
 * make_notification reads sound, vibrate, login and notification flags from the "init"
 * preferences, creates the channel, broadcasts the object to in-app screens and posts it. The
 * static prefs fields are reassigned by both entry points.
 */
package com.multiplatform.cheshmak.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import co.tinode.tinodesdk.Topic;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.gson.Gson;
import com.multiplatform.cheshmak.ExploreListActivity;
import com.multiplatform.cheshmak.NotificationActivity;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.SplashActivity;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.enums.NotificationType;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.helper.chat.widgets.LetterTileDrawable;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.CacheCleaner;
import com.multiplatform.model.NotificationObject;
import com.multiplatform.model.UserObject;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeNotification {

    /**
     * Shared static state, reloaded from the "init" file at the start of make_notification and
     * parse_json, so it reflects whichever context the latest call used.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static void download_image_and_send_notification(final Context context, final NotificationObject notification) {

        CacheCleaner.clean();

        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(notification.image);
        // Glide scales the image to fit a 600x600 target before the callback receives it.
        requestBuilder.into(new CustomTarget<Bitmap>(600, 600) {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // Only these five types get the expanded big-picture style; any other type still
                // gets the image as its large icon.
                if (notification.type.equals(NotificationType.match.getValueStr()) ||
                        notification.type.equals(NotificationType.like.getValueStr()) ||
                        notification.type.equals(NotificationType.chat.getValueStr()) ||
                        notification.type.equals(NotificationType.open_app.getValueStr()) ||
                        notification.type.equals(NotificationType.notification.getValueStr())
                ) make_notification(context, notification, bitmap, true);
                else
                    make_notification(context, notification, bitmap, false);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A chat whose image fails to load gets a generated avatar instead, with its
                // letter taken from the title and its colour keyed by chatid. P2P topics get a
                // person tile and all other topics a group tile. Non-chat types get no icon.
                if (notification.type.equals(NotificationType.chat.getValueStr())) {
                    LetterTileDrawable d = new LetterTileDrawable(context);
                    d.setLetterAndColor(notification.title, notification.chatid);
                    d.setContactType(Topic.getTopicTypeByName(notification.chatid) == Topic.TopicType.P2P ? LetterTileDrawable.ContactType.PERSON : LetterTileDrawable.ContactType.GROUP);
                    Bitmap avatar = d.getBitmap(128, 128);
                    make_notification(context, notification, avatar, false);
                } else
                    make_notification(context, notification, null, false);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    public static void make_notification(Context context, NotificationObject notification, Bitmap bitmap, boolean big_picture) {

        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The channel id encodes the user's settings because a channel's sound and vibration
        // cannot be changed after it is created. For example, sound off with vibrate on gives
        // "TikotakChannelNoSound", and both off gives "TikotakChannelNoSoundNoVibrate".
        String CHANNEL_ID = "TikotakChannel";

        if (!prefs.getBoolean("notification_sound", true))
            CHANNEL_ID += "NoSound";
        if (!prefs.getBoolean("notification_vibrate", true))
            CHANNEL_ID += "NoVibrate";

        String notification_type = notification.type;

        // notification.intent must already be set, which parse_json does for every type that
        // reaches here. The request code keeps pending intents of different notifications apart,
        // and FLAG_ONE_SHOT lets each be fired only once.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, notification.requestCode,
                        notification.intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        // Points at the app's bundled raw sound resource by its resource id.
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/" + R.raw.sound);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundUri == null)
            soundUri = defaultSoundUri;

        // With sound turned off the URI is cleared, so the builder's setSound below makes no sound
        // on versions without channels.
        if (!prefs.getBoolean("notification_sound", true))
            soundUri = null;

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // High importance lets the notification appear as a heads-up alert. Creating a channel
            // whose id already exists does not reset its sound or vibration.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            if (prefs.getBoolean("notification_sound", true))
                notificationChannel.setSound(soundUri, audioAttributes);
            else
                notificationChannel.setSound(null, null);
            if (!prefs.getBoolean("notification_vibrate", true)) {
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.enableVibration(true);
            }

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Unescaped in place, so the in-app broadcast below also carries the unescaped text.
        notification.content = AppHelper.unescapeText(notification.content);
        notification.title = AppHelper.unescapeText(notification.title);

        NotificationCompat.Builder notificationCompatBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationCompatBuilder.setContentTitle(notification.title);
        notificationCompatBuilder.setContentText(notification.content);
        notificationCompatBuilder.setOngoing(false);
        notificationCompatBuilder.setAutoCancel(true);

        notificationCompatBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        notificationCompatBuilder.setContentIntent(contentIntent);
        notificationCompatBuilder.setSound(soundUri);

        if (bitmap != null) {
            if (big_picture) {
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                bigPicture.bigPicture(bitmap);
                notificationCompatBuilder.setStyle(bigPicture);
            }
            // Scaled to 128x128 without keeping the aspect ratio, for the large icon beside the
            // text.
            notificationCompatBuilder.setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false));
        }
        // These builder vibration settings matter only below Android O; from O on, the channel set
        // up above governs vibration.
        if (prefs.getBoolean("notification_vibrate", true))
            notificationCompatBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        else
            notificationCompatBuilder.setVibrate(new long[]{0});

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationCompatBuilder.setSmallIcon(R.drawable.ic_new_notification);
        else
            notificationCompatBuilder.setSmallIcon(R.drawable.notification_old);

        // Nothing is broadcast or posted unless the "login" flag is set.
        if (prefs.getBoolean("login", false)) {

            FireBaseReceiveMessageService.updateMyActivityMessage(context, notification);

            Notification n = notificationCompatBuilder.build();
            // Chats use chatid as the tag, so equal notification_ids from different chats do not
            // replace each other. Chats also ignore the "notification" preference, which gates
            // every other type.
            if (notification_type.equals(NotificationType.chat.getValueStr()))
                mNotificationManager.notify(notification.chatid, notification.notification_id, n);
            else {
                if (prefs.getBoolean("notification", true))
                    mNotificationManager.notify(notification.notification_id, n);
            }
        }
    }

    public static void parse_json(Context context, String message) {
        UserObject me = UserObject.get_current_user(context);

        prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (prefs.getBoolean("login", false)) {
            try {
                // Malformed JSON throws JSONException, which the outer catch ignores, so nothing
                // is shown.
                NotificationObject notification = new NotificationObject(new JSONObject(message));

                // Match and like messages are dropped unless user_id equals the current user's id.
                if (notification.type.equals(NotificationType.match.getValueStr())) {
                    if (!notification.user_id.equals(me.id))
                        return;
                    // Every match opens ChatsActivity; when chatid is present it also passes that
                    // id with "open_topic" set to true.
                    notification.intent = new Intent(context, ChatsActivity.class);
                    if (TextUtils.isEmpty(notification.chatid))
                        notification.intent = new Intent(context, ChatsActivity.class);
                    else {
                        notification.intent = new Intent(context, ChatsActivity.class);
                        notification.intent.putExtra("chatid", notification.chatid);
                        notification.intent.putExtra("open_topic", true);
                    }
                } else if (notification.type.equals(NotificationType.like.getValueStr())) {
                    if (!notification.user_id.equals(me.id))
                        return;
                    // A like shows its content as the title, with an empty body.
                    notification.title = notification.content;
                    notification.content = "";
                    notification.intent = new Intent(context, ExploreListActivity.class);
                    notification.intent.putExtra("from_notification", true);
                } else if (notification.type.equals(NotificationType.notification.getValueStr())) {
                    notification.intent = new Intent(context, NotificationActivity.class);

                    // Only the id is forwarded to NotificationActivity, as Gson JSON in the "data"
                    // extra.
                    NotificationObject n = new NotificationObject();
                    n.id = notification.id;
                    notification.intent.putExtra("data", new Gson().toJson(n));

                    // When is_show(me) is false, the method returns before any image load or
                    // notification.
                    if (!notification.is_show(me))
                        return;
                } else if (notification.type.equals(NotificationType.open_app.getValueStr())) {
                    notification.intent = new Intent(context, SplashActivity.class);
                    if (!notification.is_show(me))
                        return;
                } else if (notification.type.equals(NotificationType.logout.getValueStr())) {
                    // The id is matched with stars on both sides. For example, "*12*34*" contains
                    // "*34*" and so logs out user 34, but does not match user 3.
                    if (!notification.dective_user_ids.contains("*" + me.id + "*"))
                        return;
                    // commit writes synchronously, clearing every "init" preference, including
                    // "login", before the broadcast goes out.
                    prefsEditor.clear().commit();
                    // Failures of either sign-out call are ignored so that the remaining steps
                    // still run.
                    try {
                        com.facebook.accountkit.AccountKit.logOut();
                    } catch (Exception e) {
                    }
                    try {
                        TinodeManager.disconnect();
                    } catch (Exception e) {
                    }
                    // Forcing the type makes the broadcast action "logout". No system notification
                    // is posted for this case.
                    notification.type = "logout";
                    FireBaseReceiveMessageService.updateMyActivityMessage(context, notification);
                    return;
                }

                // If the target activity is already in the task, the activities above it are
                // closed instead of stacking a new copy.
                notification.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The image load is asynchronous, so the notification is posted later from a Glide
                // callback.
                download_image_and_send_notification(context, notification);
            } catch (JSONException ignore) {
            }
        }
    }
}
