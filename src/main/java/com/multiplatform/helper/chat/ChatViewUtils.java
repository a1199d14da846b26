/*
 * Static helpers that update the chat screen's toolbar and load avatars through Glide. The toolbar
 * parts are the title, subtitle, typing indicator, online dot and user-info button. Each toolbar
 * helper returns quietly when the toolbar is null, and each looks up child views by id, so the
 * toolbar layout must contain them.
 */
package com.multiplatform.helper.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.UserInfoActivity;
import com.multiplatform.model.UserObject;

public class ChatViewUtils {

    /**
     * The Glide signature is the time stored under "image_refresh_time", so cached avatars are
     * reused until that time passes. Example: with a stored 0, the first call stores now plus
     * 60000 ms and loads with that key. Calls in the next minute reuse the key, and the first call
     * after it gets a new key, so Glide loads the image again.
     */
    public static void loadAvatar(String url, ImageView iv, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long time = prefs.getLong("image_refresh_time", 0);
        if (time < System.currentTimeMillis()) {
            time = System.currentTimeMillis() + 60 * 1000l;
            editor.putLong("image_refresh_time", time).apply();
            com.bumptech.glide.Glide.with(context).load(url).signature(new ObjectKey(time)).into(iv);
        } else {
            com.bumptech.glide.Glide.with(context).load(url).signature(new ObjectKey(time)).into(iv);
        }
    }

    public static void setTypingVisible(Toolbar toolbar, boolean visible) {
        if (toolbar == null) {
            return;
        }
        // The typing indicator takes the subtitle's place while it shows.
        if (visible) {
            toolbar.findViewById(R.id.subtitle_tv).setVisibility(View.GONE);
            toolbar.findViewById(R.id.is_typing_tv).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.is_typing_iv).setVisibility(View.VISIBLE);
        } else {
            toolbar.findViewById(R.id.subtitle_tv).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.is_typing_tv).setVisibility(View.GONE);
            toolbar.findViewById(R.id.is_typing_iv).setVisibility(View.GONE);
        }
    }

    public static void setOnlineStatus(Toolbar toolbar, boolean online) {
        if (toolbar == null) {
            return;
        }
        ImageView onlineStatus = toolbar.findViewById(R.id.online_iv);
        // Starts from the offline drawable and switches only when online, so every call sets one
        // of the two.
        onlineStatus.setBackgroundResource(R.drawable.offline_circle);
        if (online) {
            onlineStatus.setBackgroundResource(R.drawable.online_circle);
        }
    }

    public static void setSubtitle(Toolbar toolbar, String subtitle) {
        if (toolbar == null) {
            return;
        }
        TextView subtitleTV = toolbar.findViewById(R.id.subtitle_tv);
        subtitleTV.setText(subtitle);
    }

    public static void setTitle(Toolbar toolbar, String title) {
        if (toolbar == null) {
            return;
        }
        TextView titleTV = toolbar.findViewById(R.id.title_tv);
        titleTV.setText(title);
    }

    /**
     * The context must be an Activity, and the toolbar is looked up by the id toolbar in its
     * layout.
     */
    public static void showUserInfoButton(String chatId, Context context) {
        Toolbar toolbar = ((Activity) context).findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("init", Context.MODE_PRIVATE);
        prefs.edit();
        // The extra icon shows only for the chat matching the stored "admin_chat_id"; when nothing
        // is stored, only an empty chatId matches.
        if (chatId.equals(prefs.getString("admin_chat_id", ""))) {
            toolbar.findViewById(R.id.tikotak_online_iv).setVisibility(View.VISIBLE);
        } else {
            toolbar.findViewById(R.id.tikotak_online_iv).setVisibility(View.GONE);
        }
        toolbar.findViewById(R.id.toolbar_show_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The admin id is read again at click time, and the admin chat never opens the
                // info screen. Other chats send a UserObject with only chatid set, as JSON under
                // the "data" extra.
                if(!chatId.equals(prefs.getString("admin_chat_id", ""))) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    UserObject user = new UserObject();
                    user.chatid = chatId;
                    intent.putExtra("data", new Gson().toJson(user));
                    context.startActivity(intent);
                }
            }
        });
    }
}
