package com.multiplatform.cheshmak;

import android.app.Application;

import co.tinode.tinodesdk.Tinode;

/**
 * The Application: gives code without a Context of its own (enums, helpers) the app's Context,
 * and keeps the chat client for the life of the process.
 */
public class AppDef extends Application {

    private static AppDef instance;
    private static Tinode tinode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppDef getInstance() {
        return instance;
    }

    /**
     * The name this app introduces itself by to the chat server: its application id.
     */
    public static String getAppId() {
        return instance.getPackageName();
    }

    /**
     * Called once for each new chat client; the process keeps it until the next one is made.
     */
    public static void configureTinode(Tinode client) {
        tinode = client;
    }
}
