package com.multiplatform.helper.chat.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.tinode.tinodesdk.Storage;
import co.tinode.tinodesdk.Topic;

import com.multiplatform.cheshmak.AppDef;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat client's local store: the signed-in chat user id and the names of the user's topics,
 * kept in their own preferences file so that they outlive the process (the chat client clears
 * them when it signs out).
 */
public class BaseDb {

    private static BaseDb instance;
    private final Store store = new Store();

    public static synchronized BaseDb getInstance() {
        if (instance == null) {
            instance = new BaseDb();
        }
        return instance;
    }

    public Store getStore() {
        return store;
    }

    public static class Store implements Storage {

        private SharedPreferences prefs() {
            return AppDef.getInstance().getSharedPreferences("chat_db", Context.MODE_PRIVATE);
        }

        @Override
        public String getMyUid() {
            return prefs().getString("uid", null);
        }

        @Override
        public void setMyUid(String uid) {
            prefs().edit().putString("uid", uid).apply();
        }

        @Override
        public Collection<String> topicNames() {
            return new HashSet<>(prefs().getStringSet("topics", new HashSet<>()));
        }

        @Override
        public synchronized boolean topicUpdate(Topic topic) {
            Set<String> names = new HashSet<>(topicNames());
            if (names.add(topic.getName())) {
                prefs().edit().putStringSet("topics", names).apply();
            }
            return true;
        }

        @Override
        public void logout() {
            prefs().edit().clear().apply();
        }
    }
}
