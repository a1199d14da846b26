package com.multiplatform.cheshmak;

import android.content.Context;

import com.multiplatform.helper.AppConfig;
import com.multiplatform.helper.AppHelper;
import com.multiplatform.helper.EasyGPS;
import com.multiplatform.helper.ResponseParser;
import com.multiplatform.helper.TextDecoder;
import com.multiplatform.helper.chat.TinodeManager;
import com.multiplatform.model.UserObject;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.Server;

/**
 * A signed-in start for the explore, map and user-page tests: the stand-in server, and what the
 * app stores after its login (user, countries, login flag, chat address), with a fresh chat client.
 * post() sends another user's requests (the data a test starts from) the way the app sends them.
 */
class SignedInUser {
    static Server server;
    static UserObject me;

    static Server serve(String email) throws Exception {
        server = Host.serve();
        TinodeManager.disconnect();
        Context context = RuntimeEnvironment.getApplication();
        JSONObject login = post("login", "email", email, "imei", "test-device");
        me = ResponseParser.parseUser(context, login.getJSONObject("user"));
        UserObject.set_current_user(context, me);
        AppHelper.saveCountriesJson(context, login.getString("countries"));
        AppConfig.setChatUrl(context, server.chatAddress());
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        return server;
    }

    static JSONObject post(String api, Object... keysAndValues) throws Exception {
        JSONObject param = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            param.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Request request = new Request.Builder().url(AppConfig.baseUrl + api).addHeader("token", EasyGPS.generateSessionToken())
                .post(new FormBody.Builder().add("param", TextDecoder.encode(param.toString())).build()).build();
        return new JSONObject(ResponseParser.decodeText(new OkHttpClient().newCall(request).execute().body().string()));
    }

    /**
     * A pull on a refresh layout: the layout hands its direction to the app's listener once its
     * spinner animation has run, which takes frames Robolectric does not draw, so it is called here.
     */
    static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) throws Exception {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    /** How many stored actions of the type user from has on user to. */
    static int actions(String from, String to, String type) throws Exception {
        int n = 0;
        JSONArray all = server.table("actions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("user_id").equals(from) && a.getString("second_user_id").equals(to) && a.getString("action_type").equals(type))
                n++;
        }
        return n;
    }

    /** The texts of the conversation of user (a row of the users table) with chat id with, from the chat server. */
    static List<String> messages(JSONObject user, String with) {
        try {
            String token = chat("login", new JSONObject().put("scheme", "basic").put("secret", user.getString("chlogin") + ":"
                    + user.getString("chpass"))).getJSONObject("ctrl").getJSONObject("params").getString("token");
            JSONArray data = chat("get", new JSONObject().put("token", token).put("topic", with)
                    .put("get", new JSONObject().put("what", "data"))).optJSONArray("data");
            List<String> texts = new ArrayList<>();
            for (int i = 0; data != null && i < data.length(); i++)
                texts.add(data.getJSONObject(i).getJSONObject("content").getString("txt"));
            return texts;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject chat(String op, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server.chatAddress() + "/" + op)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
