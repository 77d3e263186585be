/*
 * Logs under one tag; g logs at debug level, a Throwable with its stack trace and empty text,
 * anything else as its string form, and null as "null".
 */
package com.jalbenia.im.core.helper;

import android.util.Log;

/**
 * The SDK's short log calls.
 */
public class Lo {

    private static final String TAG = "WeMeeting";

    public static void g(Object message) {
        if (message instanceof Throwable) {
            Log.d(TAG, "", (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
