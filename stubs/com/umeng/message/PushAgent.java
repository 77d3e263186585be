package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK agent (no registry serves it); no push service exists here.
 * register derives a device token locally from the package and ANDROID_ID, keeps it for
 * getRegistrationId and reports it through the callback's onSuccess. The notification settings and
 * handlers are kept. Once registered, a broadcast of ACTION_MESSAGE is a push message with extra
 * EXTRA_CUSTOM (String, UMessage.custom): it goes to the message handler's getNotification, or,
 * with extra EXTRA_CLICKED true, to the click handler's dealWithCustomAction.
 */
public class PushAgent {
    public static final String ACTION_MESSAGE = "com.umeng.message.RECEIVE";
    public static final String EXTRA_CUSTOM = "custom";
    public static final String EXTRA_CLICKED = "clicked";
    private static PushAgent instance;
    private final Context context;
    private final SharedPreferences prefs;
    private int notificationPlaySound;
    private int muteDurationSeconds;
    private int displayNotificationNumber;
    private boolean notificationOnForeground = true;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private boolean listening;

    private PushAgent(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMuteDurationSeconds(int seconds) {
        muteDurationSeconds = seconds;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void register(IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + ':' + androidId).getBytes())
                .toString().replace("-", "");
        prefs.edit().putString("deviceToken", token).apply();
        if (!listening) {
            listening = true;
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    UMessage message = new UMessage();
                    message.custom = intent.getStringExtra(EXTRA_CUSTOM);
                    if (!intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                        if (messageHandler != null) {
                            messageHandler.getNotification(context, message);
                        }
                    } else if (clickHandler != null) {
                        clickHandler.dealWithCustomAction(context, message);
                    }
                }
            }, new IntentFilter(ACTION_MESSAGE));
        }
        callback.onSuccess(token);
    }

    public String getRegistrationId() {
        return prefs.getString("deviceToken", "");
    }
}
