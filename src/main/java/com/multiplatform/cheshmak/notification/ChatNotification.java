package com.multiplatform.cheshmak.notification;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.chat.ChatsActivity;
import com.multiplatform.enums.NotificationType;
import com.multiplatform.model.NotificationObject;

import java.util.Map;

/**
 * Turns a chat server push into a chat notification that opens its conversation. A data push
 * carries the conversation in "topic" and the text in "content"; a notification push carries
 * the conversation as its tag.
 */
public class ChatNotification {

    Context context;

    public ChatNotification(Context context) {
        this.context = context;
    }

    public void prepare_data(Map<String, String> data) {
        // Only new messages are shown; read and subscription events come with another "what".
        if (data.get("topic") == null || (data.get("what") != null && !data.get("what").equals("msg")))
            return;
        send(context.getString(R.string.app_name), data.get("content"), data.get("topic"), "");
    }

    public void prepare_remote(RemoteMessage.Notification remote) {
        String title = remote.getTitle() != null ? remote.getTitle() : context.getString(R.string.app_name);
        send(title, remote.getBody(), remote.getTag(), remote.getImageUrl() != null ? remote.getImageUrl().toString() : "");
    }

    private void send(String title, String content, String topic, String image) {
        NotificationObject notification = new NotificationObject();
        notification.type = NotificationType.chat.getValueStr();
        notification.title = title;
        notification.content = content != null ? content : "";
        notification.chatid = topic != null ? topic : "";
        notification.image = image;
        // One notification per conversation: the chat id is its tag, so a new message replaces it.
        notification.notification_id = NotificationType.chat.getValue();
        notification.intent = new Intent(context, ChatsActivity.class);
        notification.intent.putExtra("chatid", notification.chatid);
        notification.intent.putExtra("open_topic", true);
        notification.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MakeNotification.download_image_and_send_notification(context, notification);
    }
}
