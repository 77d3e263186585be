package com.jalbenia.im.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalbenia.im.videochat.webrtc.QBRTCConfig;

import java.util.List;

/**
 * Call settings taken from the app's default preferences. The values are text, as list and text
 * preferences store them; a missing or unreadable value keeps the current setting.
 */
public class SettingsUtil {
    /** Seconds a call rings before it counts as not answered. */
    public static final String PREF_ANSWER_TIME = "pref_answer_time_interval";
    /** Seconds a peer may stay disconnected before it is dropped. */
    public static final String PREF_DISCONNECT_TIME = "pref_disconnect_time_interval";
    /** Camera capture size, "<width>x<height>". */
    public static final String PREF_VIDEO_SIZE = "pref_video_size";

    public static void configRTCTimers(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        QBRTCConfig.setAnswerTimeInterval(readLong(prefs, PREF_ANSWER_TIME, QBRTCConfig.getAnswerTimeInterval()));
        QBRTCConfig.setDisconnectTime(readLong(prefs, PREF_DISCONNECT_TIME, QBRTCConfig.getDisconnectTime()));
    }

    /**
     * Sets the capture size of the coming call from the preference (640x480 by default). With more
     * than two opponents the call's bandwidth is shared, so each side is halved.
     */
    public static void setSettingsStrategy(List<String> opponents, SharedPreferences prefs, Context context) {
        String[] size = prefs.getString(PREF_VIDEO_SIZE, "640x480").split("x");
        int width = 640;
        int height = 480;
        if (size.length == 2) {
            width = (int) parse(size[0], width);
            height = (int) parse(size[1], height);
        }
        if (opponents != null && opponents.size() > 2) {
            width /= 2;
            height /= 2;
        }
        QBRTCConfig.setVideoSize(width, height);
    }

    private static long readLong(SharedPreferences prefs, String key, long fallback) {
        return parse(prefs.getString(key, null), fallback);
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
