/*
 * Sends broadcasts limited to the app's own package through one lazily created instance that keeps
 * the application context.
 */
package com.jalbenia.im.core.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the SDK's in-app broadcasts; the data of a broadcast goes in the extra "result".
 */
public class BroadcastManager {

    private static BroadcastManager instance;
    private final Context context;

    private BroadcastManager(Context context) {
        // The application context outlives any activity passed in, so the singleton holds on to no
        // screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager(context);
        }
        return instance;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    public void sendBroadcast(String action, String data) {
        Intent intent = new Intent(action);
        // Naming the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtra("result", data);
        }
        context.sendBroadcast(intent);
    }
}
