/*
 * Converts custom data between JSON text and objects, with a new Gson on each call; toObject gives
 * null for a null type or empty text.
 */
package com.jalbenia.im.users.b;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * A user's custom data as JSON text.
 */
public class CustomDataHelper {

    public static Object toObject(Class type, String json) {
        if (type == null || TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, type);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
