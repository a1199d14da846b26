/*
 * Checks the saved login flag, reads the topic name, wires the adapter and send button, and signs
 * into chat, whose success calls openTopic. openTopic sets topic and myUid, attaches a listener,
 * shows cached messages and subscribes. Each later update goes through showMessages, which copies
 * the topic's messages into the adapter's list. Between onResume and onPause the refresh runnable
 * asks for newer messages every REFRESH_MS, and it does nothing until openTopic has set an
 * attached topic.
 */
package com.multiplatform.cheshmak.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.Tinode;
import co.tinode.tinodesdk.model.Description;
import co.tinode.tinodesdk.model.Drafty;
import co.tinode.tinodesdk.model.MsgServerData;
import co.tinode.tinodesdk.model.PrivateType;

import com.multiplatform.cheshmak.R;
import com.multiplatform.cheshmak.SessionActivity;
import com.multiplatform.helper.LoginRedirector;
import com.multiplatform.helper.chat.BlockUser;
import com.multiplatform.helper.chat.ChatHelper;
import com.multiplatform.helper.chat.ChatViewUtils;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.helper.chat.UiUtils;
import com.multiplatform.helper.chat.media.VxCard;
import com.multiplatform.model.UserObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation, named by the "topic" extra (the other user's chat id): its messages in order,
 * refreshed every few seconds while on screen, and a box that sends through ChatHelper.sendDraft.
 */
public class MessageActivity extends SessionActivity {

    /**
     * Number of later messages asked for, both on subscribe and on each refresh.
     */
    static final int MESSAGES_TO_LOAD = 100;
    /**
     * Refresh period in milliseconds: 5000, so five seconds.
     */
    static final long REFRESH_MS = 5000;

    Context context;
    Toolbar toolbar;
    ListView listView;
    EditText messageBox;
    String topicName;
    String myUid;
    Topic topic;
    ChatHelper chatHelper;
    List<MsgServerData> messages = new ArrayList<>();
    ArrayAdapter<MsgServerData> adapter;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The request is skipped while topic is null or not attached, but the runnable always reposts
     * itself, so polling goes on until onPause removes it. Replies come back through the topic
     * listener's onData.
     */
    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (topic != null && topic.isAttached()) {
                Topic.MetaGetBuilder get = topic.getMetaGetBuilder();
                get.withLaterData(MESSAGES_TO_LOAD);
                topic.getMeta(get.build());
            }
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        context = this;

        // Returns before topicName and chatHelper are set; refresh still gets posted by onResume,
        // but finds topic null and only reposts.
        if (!getSharedPreferences("init", MODE_PRIVATE).getBoolean("login", false)) {
            new LoginRedirector(context).logout();
            return;
        }
        // This name keys the title button, sendDraft and the topic lookup in openTopic.
        topicName = getIntent().getStringExtra("topic");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ChatViewUtils.showUserInfoButton(topicName, context);

        listView = findViewById(R.id.listview);
        // Backed by the messages list, which showMessages refills in place; each row's text is
        // replaced with the message content.
        adapter = new ArrayAdapter<MsgServerData>(context, android.R.layout.simple_list_item_1, messages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MsgServerData msg = getItem(position);
                row.setText(msg.content.toString());
                // Messages whose from equals myUid are aligned to the end and all others to the
                // start.
                row.setGravity(msg.from.equals(myUid) ? Gravity.END : Gravity.START);
                return row;
            }
        };
        listView.setAdapter(adapter);

        messageBox = findViewById(R.id.message_et);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is not sent, and the box is cleared only when
                // sendDraft returns true, so a failed send keeps the text.
                String text = messageBox.getText().toString().trim();
                if (!text.isEmpty() && chatHelper.sendDraft(Drafty.parse(text), topicName, context)) {
                    messageBox.setText("");
                }
            }
        });

        UserObject currentUser = UserObject.get_current_user(context);
        chatHelper = new ChatHelper(this);
        chatHelper.setListener(new ChatHelper.ChatStatusListener() {
            @Override
            public void onRegistered() {
            }

            @Override
            public void onSuccess() {
                openTopic();
            }

            @Override
            public void onError(String field, Exception err) {
                new UiUtils.ToastFailureListener(MessageActivity.this).onFailure(err);
            }
        });
        chatHelper.loginUser(currentUser.chlogin, currentUser.full_name, currentUser.chpass);
    }

    /**
     * Subscribes the conversation with its description and messages; the listener shows them as
     * they arrive, and the ones sent from here.
     */
    public void openTopic() {
        Tinode tinode = TinodeManager.getTinode();
        myUid = tinode.getMyId();
        // A cached topic is reused; otherwise a new one is created locally and only reaches the
        // server through subscribe below.
        topic = tinode.getTopic(topicName);
        if (topic == null) {
            topic = tinode.newTopic(topicName, null);
        }
        // onData re-reads the whole message list instead of adding the one message, so it also
        // picks up refresh replies and sent messages.
        topic.setListener(new Topic.Listener<VxCard>() {
            @Override
            public void onMetaDesc(Description<VxCard, PrivateType> desc) {
                // The title falls back to topicName when the description has no pub or no fn.
                String title = desc.pub != null && desc.pub.fn != null ? desc.pub.fn : topicName;
                runOnUiThread(() -> ChatViewUtils.setTitle(toolbar, title));
            }

            @Override
            public void onData(MsgServerData data) {
                runOnUiThread(() -> showMessages());
            }
        });
        // Shows whatever the topic already holds before the subscribe reply arrives.
        showMessages();
        Topic.MetaGetBuilder get = topic.getMetaGetBuilder();
        get.withDesc();
        get.withLaterData(MESSAGES_TO_LOAD);
        // Subscribes with the description and up to MESSAGES_TO_LOAD later messages; a failure is
        // shown as a toast.
        topic.subscribe(null, get.build()).thenCatch(new UiUtils.ToastFailureListener(this));
    }

    public void showMessages() {
        // Cleared before refilling so the full list is copied each time without duplicates.
        messages.clear();
        messages.addAll(topic.getMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the last, newest row.
        listView.setSelection(messages.size() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first refresh runs REFRESH_MS after resuming, not at once; onPause removes it, so it
        // never runs while the screen is hidden.
        handler.postDelayed(refresh, REFRESH_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresh);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_block) {
            // Blocked on the server and in the chat, the conversation is left.
            new BlockUser(context).showDialog(topicName, true, new BlockUser.BlockListener() {
                @Override
                public void onLoading(boolean status) {
                }

                @Override
                public void onSuccess() {
                    // A successful block closes this conversation.
                    finish();
                }

                @Override
                public void onError() {
                    // On failure the conversation stays open and only a toast appears.
                    Toast.makeText(context, getString(R.string.programm_error), Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
