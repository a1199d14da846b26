package com.multiplatform.cheshmak;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.Server;

/**
 * Job 33: Home starts PushRegistrar, which asks Firebase for the push token and, once there is
 * one, subscribes the app's topic. Without Google Play services there is no token here; a token
 * that the host fetched earlier sits in Firebase's own token store, which this test fills. Firebase
 * keeps its stores from the first Application of the process, so they are reached through it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    static final String TOPIC = "S!com_multiplatform_cheshmak_tikotak2";
    Server server;
    SharedPreferences tokens, topics;

    @Before
    public void start() throws Exception {
        Chat.reset();
        server = Host.serve();
        Task<?> subscriber = (Task<?>) field(FirebaseMessaging.getInstance(), "topicsSubscriberTask");
        tokens = (SharedPreferences) field(field(FirebaseMessaging.class, "store"), "store");
        Host.waitFor(subscriber::isComplete);
        topics = (SharedPreferences) field(field(subscriber.getResult(), "store"), "sharedPreferences");
    }

    @After
    public void stop() {
        tokens.edit().remove(tokenKey()).commit();
        Chat.reset();
        server.stop();
    }

    @Test
    public void homeAsksForTheTokenAndSubscribesTheTopicOnceThereIsOne() throws Exception {
        // No token here: Home starts all the same and subscribes nothing.
        HomeActivity2 home = Chat.signIn(server, "anna@example.com");
        Task<String> request = FirebaseMessaging.getInstance().getToken();
        Host.waitFor(request::isComplete);
        assertFalse(request.isSuccessful());
        assertFalse(topics.getString("topic_operation_queue", "").contains(TOPIC));

        // The host's token: the next Home start registers it and subscribes the app's topic.
        tokens.edit().putString(tokenKey(), new JSONObject().put("token", "host-token")
                .put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();
        Host.launch(new Intent(home, HomeActivity2.class));
        Host.waitFor(() -> topics.getString("topic_operation_queue", "").contains(TOPIC));
    }

    private static String tokenKey() {
        return "|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*";
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }
}
