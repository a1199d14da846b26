package com.multiplatform.cheshmak;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import co.tinode.tinodesdk.Tinode;

import com.multiplatform.helper.RecoverChatManager;
import com.multiplatform.model.UserObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** Job 32: conversation recovery at Home after a sign-in from a new device. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    Server server;

    @Before
    public void start() throws Exception {
        Chat.reset();
        server = Host.serve();
    }

    @After
    public void stop() {
        Chat.reset();
        server.stop();
    }

    @Test
    public void signInOnNewDeviceSubscribesMatchedConversations() throws Exception {
        // Dario likes Anna back (Anna liked Dario): a match, with no conversation yet.
        Chat.api(server, "set_action", new JSONObject().put("user_id", "4").put("second_user_id", "1").put("action_id", "1"));
        // This device's id, as Android has one: the server has not seen it with Anna yet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "new-device");
        HomeActivity2 home = Chat.signIn(server, "anna@example.com");
        assertEquals("1", UserObject.get_current_user(home).recover_conversation);

        // Home subscribed Anna to the conversation: Dario has it now; the server marks recovery done.
        Tinode dario = Chat.peer(server, "dario@example.com");
        String anna = Chat.user(server, "anna@example.com").getString("chatid");
        Host.waitFor(() -> Chat.await(dario.getOrCreateMeTopic().subscribe()) != null && dario.getTopic(anna) != null);
        Host.waitFor(() -> Chat.user(server, "anna@example.com").optString("recover_conversation").equals("0"));
    }

    @Test
    public void refusedListReportsErrorAndLeavesRecoveryPending() throws Exception {
        // Frank signs in on another device, then his account is deleted: the list is refused.
        Chat.api(server, "login", new JSONObject().put("email", "frank@example.com").put("imei", "other"));
        Chat.api(server, "delete_user", new JSONObject().put("user_id", "6"));
        List<String> outcome = new ArrayList<>();
        UserObject frank = new UserObject();
        frank.user_id = "6";
        RecoverChatManager recovery = new RecoverChatManager(frank);
        recovery.setListener(new RecoverChatManager.RecoverCallback() {
            @Override
            public void onError() {
                outcome.add("error");
            }

            @Override
            public void onComplete() {
                outcome.add("complete");
            }
        });
        recovery.recoverConversations();
        Host.waitFor(() -> !outcome.isEmpty());
        assertEquals("[error]", outcome.toString());
        assertEquals("1", Chat.user(server, "frank@example.com").getString("recover_conversation"));
    }
}
