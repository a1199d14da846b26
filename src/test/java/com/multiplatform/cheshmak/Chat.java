package com.multiplatform.cheshmak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import co.tinode.tinodesdk.PromisedReply;
import co.tinode.tinodesdk.Topic;
import co.tinode.tinodesdk.Tinode;
import co.tinode.tinodesdk.model.MsgServerData;
import co.tinode.tinodesdk.model.ServerMessage;

import com.google.gson.Gson;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.chat.TinodeManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import server.Server;

/**
 * For the chat tests: the user signed in from the start (Splash, email code, Splash's chat step,
 * Home), and the other side of a conversation as a second chat client signed in as another user.
 */
public class Chat {

    /** Forgets the chat client that an earlier test (another server) left in TinodeManager. */
    public static void reset() {
        TinodeManager.disconnect();
    }

    /** Signs in with email from SplashActivity as StartExample does and returns Home. */
    public static HomeActivity2 signIn(Server server, String email) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity screen = Host.follow();
        ((EditText) screen.findViewById(R.id.email_et)).setText(email);
        screen.findViewById(R.id.login_btn).performClick();
        final Activity login = screen;
        Host.waitFor(() -> login.findViewById(R.id.code_cnt).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.code_et)).setText(server.lastCode(email));
        screen.findViewById(R.id.login_btn).performClick();
        while (!(screen instanceof HomeActivity2))
            screen = Host.follow();
        return (HomeActivity2) screen;
    }

    /** Opens the page of the user with that email as Home does and taps its instant button: the wink/message dialog. */
    public static Dialog instantDialog(Activity from, Server server, String email) {
        Intent page = new Intent(from, UserInfoActivity.class).putExtra("data",
                new Gson().toJson(ResponseParser.parseUser(from, user(server, email))));
        UserInfoActivity screen = (UserInfoActivity) Host.launch(page);
        Host.waitFor(() -> screen.findViewById(R.id.instant_btn).hasOnClickListeners());
        screen.findViewById(R.id.instant_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** A stored user of the server by email. */
    public static JSONObject user(Server server, String email) {
        try {
            JSONArray users = server.table("users");
            for (int i = 0; i < users.length(); i++)
                if (users.getJSONObject(i).getString("email").equals(email))
                    return users.getJSONObject(i);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError(email);
    }

    /** A second chat client, signed in as the user with that email. */
    public static Tinode peer(Server server, String email) throws Exception {
        JSONObject u = user(server, email);
        Tinode peer = new Tinode("peer", null, null, null);
        await(peer.connect(server.chatAddress(), null, false, false));
        await(peer.loginBasic(u.getString("chlogin"), u.getString("chpass")));
        return peer;
    }

    /** The texts of a conversation as the peer sees it on the server. */
    public static List<String> texts(Tinode peer, String topic) {
        Topic t = peer.newTopic(topic, null);
        await(t.subscribe());
        List<String> texts = new ArrayList<>();
        for (MsgServerData m : t.getMessages())
            texts.add(m.content.txt);
        return texts;
    }

    /** Calls an endpoint of the server as the app does (e.g. as another user) and returns its reply. */
    public static JSONObject api(Server server, String method, JSONObject param) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + method)
                .addHeader("token", EasyGPS.generateSessionToken())
                .post(new FormBody.Builder().add("param", TextDecoder.encode(param.toString())).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(TextDecoder.decode(response.body().string()));
        }
    }

    /** Waits for a chat reply on the test's thread (the chat client works on its own). */
    public static ServerMessage await(PromisedReply<ServerMessage> reply) {
        CompletableFuture<ServerMessage> done = new CompletableFuture<>();
        reply.thenApply(new PromisedReply.SuccessListener<ServerMessage>() {
            @Override
            public PromisedReply<ServerMessage> onSuccess(ServerMessage msg) {
                done.complete(msg);
                return null;
            }
        }).thenCatch(new PromisedReply.FailureListener<ServerMessage>() {
            @Override
            public PromisedReply<ServerMessage> onFailure(Exception err) {
                done.completeExceptionally(err);
                return null;
            }
        });
        try {
            return done.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
