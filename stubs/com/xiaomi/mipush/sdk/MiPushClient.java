package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi MiPush SDK client (no registry serves it); no push service exists here.
 * registerPush derives a reg id locally from the app id, key, package and ANDROID_ID, keeps it for
 * getRegId, and reports it like every command, as a MiPushCommandMessage broadcast to this app's
 * PushMessageReceiver. enablePush/disablePush keep the flag the receiver checks before delivering.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + ':' + appKey + ':' + context.getPackageName() + ':' + androidId)
                .getBytes()).toString();
        prefs(context).edit().putString("regId", regId).apply();
        report(context, "register", regId);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        report(context, "unset-account", account);
    }

    /** Nothing to clear: this stand-in posts no notifications. */
    public static void clearNotification(Context context) {
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static void disablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", false).apply();
    }

    static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", true);
    }

    private static void report(Context context, String command, String argument) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND,
                        new MiPushCommandMessage(command, Collections.singletonList(argument), 0L)));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
