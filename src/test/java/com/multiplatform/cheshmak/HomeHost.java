package com.multiplatform.cheshmak;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.Server;

/**
 * Home as the app reaches it: a seeded user stored as the login reply stores it, the chat address
 * as Splash stores it, and HomeActivity2 started with Splash's location extras (Berlin).
 */
class HomeHost {
    static Server server;
    static ActivityController<HomeActivity2> controller;

    static HomeActivity2 open(Server s, String userId) throws Exception {
        return open(s, userId, true);
    }

    /** located: Splash had a location fix to hand on. */
    static HomeActivity2 open(Server s, String userId, boolean located) throws Exception {
        server = s;
        TinodeManager.disconnect(); // a chat client signed in to an earlier test's server
        Context context = RuntimeEnvironment.getApplication();
        AppHelper.saveCountriesJson(context, server.table("countries").toString());
        UserObject me = ResponseParser.parseUser(context, user(userId));
        UserObject.set_current_user(context, me);
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putString("user_lat", me.latitude)
                .putString("user_lng", me.longitude).putBoolean("login", true).commit();
        AppConfig.setChatUrl(context, server.chatAddress());
        controller = Robolectric.buildActivity(HomeActivity2.class, new Intent(context, HomeActivity2.class)
                .putExtra("lat_lng_exist", located).putExtra("lat", "52.52").putExtra("lng", "13.405")).setup();
        return controller.get();
    }

    static JSONObject user(String id) throws Exception {
        JSONArray users = server.table("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("id").equals(id))
                return users.getJSONObject(i);
        return null;
    }

    /** Waits until no page is loading and the main card shows the person's name; returns the screen. */
    static HomeActivity2 card(HomeActivity2 home, String name) {
        Host.waitFor(() -> home.findViewById(R.id.loading_cnt).getVisibility() == View.GONE
                && name.equals(text(home, R.id.name_tv)));
        return home;
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The actions the user took (user_id, second_user_id, action_type rows) as "from>to:type". */
    static String actions() {
        StringBuilder out = new StringBuilder();
        try {
            JSONArray rows = server.table("actions");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject a = rows.getJSONObject(i);
                out.append(a.getString("user_id")).append('>').append(a.getString("second_user_id")).append(':')
                        .append(a.getString("action_type")).append(' ');
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out.toString().trim();
    }

    /** The p2p topic of two seeded users as the first sees it on the chat server, once archived there. */
    static JSONObject archivedChat(String userId, String peerId) {
        try {
            JSONObject me = user(userId);
            String token = chat("login", new JSONObject().put("scheme", "basic")
                    .put("secret", me.getString("chlogin") + ":" + me.getString("chpass")))
                    .getJSONObject("ctrl").getJSONObject("params").getString("token");
            JSONObject topic = chat("get", new JSONObject().put("token", token).put("topic", user(peerId).getString("chatid"))
                    .put("get", new JSONObject().put("what", "desc data")));
            return topic.getJSONObject("meta").getJSONObject("desc").getJSONObject("private").getBoolean("arch") ? topic : null;
        } catch (Exception e) {
            return null; // not there yet
        }
    }

    private static JSONObject chat(String op, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.chatAddress() + "/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
