/*
 * Returns a random UUID made on the first call and saved in private preferences, so later calls
 * and restarts give the same value until the app's data is cleared.
 */
package com.jalbenia.im.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id of this installation, made once and kept.
 */
public class DeviceUUID {

    private static final String KEY = "device_uuid";
    private final Context context;

    public DeviceUUID(Context context) {
        this.context = context;
    }

    public UUID getDeviceUuid() {
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background; the new value is returned at once either way.
            prefs.edit().putString(KEY, id).apply();
        }
        return UUID.fromString(id);
    }
}
