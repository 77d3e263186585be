/*
 * Keeps the SDK's values in one private preferences file, reached through a lazily created
 * singleton. save picks the typed put from the value's class, and get returns whatever type was
 * stored. The current user is stored as Gson JSON under one key, and getQbUser gives null when
 * that key is missing or empty.
 */
package com.jalbenia.im.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.videochat.webrtc.view.QBRTCVideoTrack;

/**
 * The SDK's preferences: plain values (session token, expiry, counters) and the current user, kept
 * as JSON. SharedPreferencesUtil reads and writes the same store.
 */
public class SharedPrefsHelper {

    private static final String PREFS_NAME = "wemeeting_prefs";
    private static final String QB_USER = "qb_user";
    private static SharedPrefsHelper instance;

    /**
     * Fields declared as QBRTCVideoTrack are left out when the user is written to JSON and when it
     * is read back, so a stored user never holds that field.
     */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getDeclaredClass() == QBRTCVideoTrack.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * Synchronized so that two first calls at the same moment still build only one instance.
     */
    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    /**
     * The SDK's context (WMClient.init), else the application's.
     */
    private SharedPreferences prefs() {
        Context context = WMClient.getInstance().getContext();
        if (context == null) {
            context = CoreApp.getInstance();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Object get(String key) {
        return prefs().getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        // The cast to T is unchecked and only fails where the caller uses the result, so a key
        // must be read with the type it was saved as, e.g. get(FRIENDS_NUM, 0) for an Integer.
        Object value = get(key);
        return value != null ? (T) value : defValue;
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Null removes the key instead of storing a value, and removeQbUser clears the user this
        // way.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double or the user's JSON, is stored as its String.valueOf
            // text and reads back as a String.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public boolean hasQbUser() {
        // An empty string counts as no user, the same rule getQbUser uses to return null.
        return !TextUtils.isEmpty(prefs().getString(QB_USER, null));
    }

    /**
     * The current user, or null when none is saved.
     */
    public QBUser getQbUser() {
        String json = prefs().getString(QB_USER, null);
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, QBUser.class);
    }

    void saveQbUser(QBUser user) {
        save(QB_USER, gson.toJson(user));
    }

    void removeQbUser() {
        save(QB_USER, null);
    }
}
