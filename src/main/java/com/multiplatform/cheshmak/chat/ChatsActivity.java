/*
 * Checks the saved login flag, builds the row adapter over topics, then signs into chat through
 * ChatHelper; only a successful sign-in calls loadTopics. loadTopics asks the server for the me
 * topic's description and subscriptions, and on success showTopics rebuilds topics on the UI
 * thread from the client's topic cache. Topics is shared by the adapter, the click listener and
 * showTopics, so it is changed in place and never replaced. onRestart reloads only when onCreate
 * got far enough to create the adapter.
 */
package com.multiplatform.cheshmak.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.ComTopic;
import co.tinode.tinodesdk.MeTopic;
import co.tinode.tinodesdk.model.ServerMessage;

import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.SessionActivity;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.helper.chat.UiUtils;
import com.multiplatform.helper.chat.media.VxCard;
import com.multiplatform.helper.chat.widgets.LetterTileDrawable;
import com.multiplatform.model.UserObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's conversations from the chat server, newest first, leaving out archived and blocked
 * ones; a row opens MessageActivity. A match push starts it with "chatid" and "open_topic", which
 * open that conversation at once.
 */
public class ChatsActivity extends SessionActivity {

    Context context;
    ListView listView;
    TextView emptyView;
    List<Topic> topics = new ArrayList<>();
    ArrayAdapter<Topic> adapter;
    ChatHelper chatHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats);
        context = this;

        // Without a true "login" flag in the "init" preferences, onCreate returns before any view
        // or chat setup, so adapter stays null and onRestart skips its reload.
        if (!getSharedPreferences("init", MODE_PRIVATE).getBoolean("login", false)) {
            new LoginRedirector(context).logout();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chats_title);

        listView = findViewById(R.id.listview);
        emptyView = findViewById(R.id.error_msg);
        // The adapter wraps the topics list itself, so rows change only when showTopics refills
        // that list and calls notifyDataSetChanged. super.getView inflates chat_row_layout and
        // fills title_tv, and the override then sets its own title and avatar.
        adapter = new ArrayAdapter<Topic>(context, R.layout.chat_row_layout, R.id.title_tv, topics) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Topic topic = getItem(position);
                // The title uses the card's fn only when pub is a VxCard with fn set; otherwise it
                // is the topic name.
                VxCard card = topic.getPub() instanceof VxCard ? (VxCard) topic.getPub() : null;
                String title = card != null && card.fn != null ? card.fn : topic.getName();
                Bitmap avatar = card != null ? card.getBitmap() : null;
                // Without a card bitmap, a 96x96 letter tile is drawn from the title, with its
                // colour keyed on the topic name.
                if (avatar == null) {
                    avatar = new LetterTileDrawable(context).setLetterAndColor(title, topic.getName())
                            .setContactType(LetterTileDrawable.ContactType.PERSON).getBitmap(96, 96);
                }
                ((TextView) row.findViewById(R.id.title_tv)).setText(title);
                ((ImageView) row.findViewById(R.id.avatar_iv)).setImageBitmap(avatar);
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Indexes the same list the adapter shows, so a clicked position maps to its own row.
        listView.setOnItemClickListener((parent, view, position, id) -> openTopic(topics.get(position).getName()));

        Intent intent = getIntent();
        // Both extras are needed: "open_topic" true and a non-null "chatid". Setup below still
        // runs, so the list loads behind the opened conversation.
        if (intent.getBooleanExtra("open_topic", false) && intent.getStringExtra("chatid") != null) {
            openTopic(intent.getStringExtra("chatid"));
        }

        // The list is loaded once the chat sign-in has answered.
        UserObject currentUser = UserObject.get_current_user(context);
        chatHelper = new ChatHelper(this);
        chatHelper.setListener(new ChatHelper.ChatStatusListener() {
            @Override
            public void onRegistered() {
            }

            @Override
            public void onSuccess() {
                loadTopics();
            }

            // The list stays empty because loadTopics is never reached, and the empty view shows
            // the not-connected text instead.
            @Override
            public void onError(String field, Exception err) {
                emptyView.setText(R.string.chats_not_connected);
                listView.setEmptyView(emptyView);
            }
        });
        chatHelper.loginUser(currentUser.chlogin, currentUser.full_name, currentUser.chpass);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a conversation: it may be new or newer now.
        if (adapter != null) {
            loadTopics();
        }
    }

    public void openTopic(String name) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("topic", name);
        startActivity(intent);
    }

    /**
     * Fetches the user's topics from the chat server (subscribing the me topic if needed) and
     * shows them.
     */
    public void loadTopics() {
        MeTopic me = TinodeManager.getTinode().getOrCreateMeTopic();
        MeTopic.MetaGetBuilder get = me.getMetaGetBuilder();
        get.withDesc();
        get.withSub();
        // An attached me topic only needs its metadata asked for again; otherwise it is subscribed
        // with the same query. Both paths end in the same success and failure handlers.
        PromisedReply<ServerMessage> reply = me.isAttached() ? me.getMeta(get.build()) : me.subscribe(null, get.build());
        reply.thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
            @Override
            public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                // showTopics changes views and the adapter, so it is posted to the UI thread.
                // Returning null chains no further reply.
                runOnUiThread(() -> showTopics());
                return null;
            }
        }).thenCatch(new UiUtils.ToastFailureListener(this));
    }

    public void showTopics() {
        // The list is rebuilt from the client's topic cache, not from msg, and is cleared first so
        // repeated loads add no duplicates.
        topics.clear();
        for (Topic topic : TinodeManager.getTinode().getTopics()) {
            if (topic instanceof ComTopic && topic.isJoiner() && !((ComTopic) topic).isArchived()) {
                topics.add(topic);
            }
        }
        // Sorted by getTouched, largest first, because y is compared before x: touched values 100
        // and 300 come out as 300, 100.
        Collections.sort(topics, (x, y) -> Long.compare(y.getTouched(), x.getTouched()));
        adapter.notifyDataSetChanged();
        // The "empty" text is set only after a load, so it is not shown while sign-in is still
        // pending.
        emptyView.setText(R.string.chats_empty);
        listView.setEmptyView(emptyView);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
