/*
 * Sets up three vendor push channels and feeds their events back into the app as broadcasts or
 * opened links. getInstance lazily creates one shared PushManager under the class lock.
 * connectHuaweiClient builds and connects a HuaweiApiClient only on devices whose manufacturer is
 * "huawei", and keeps it in the static client that disconnectHuaweiClient later tears down.
 * initUmengPush configures the PushAgent and installs handlers that rebroadcast each displayed
 * message and open a clicked message's custom payload as a URI. It then registers and sends
 * UPDATE_STATUS_ACTION whatever the outcome, and initMiPush registers with MiPushClient only when
 * CoreApp allows it.
 */
package com.jalbenia.im.push;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.jalbenia.im.auth.QBAuth;
import com.jalbenia.im.core.CoreApp;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import internet.callback.QBEntityCallback;

public class PushManager {
    public static final String TAG = "PushManager";
    /**
     * Public and filled lazily, so code that reads it directly instead of calling getInstance can
     * see null before the first getInstance call.
     */
    public static PushManager instance;
    public final static  String action = "receivePushMessage";
    /**
     * Static, so every PushManager shares it; it stays null until connectHuaweiClient runs on a
     * matching device, and each such call replaces the previous client.
     */
    public static HuaweiApiClient client = null;

    /**
     * Static pass-through: the device token and login go unchanged to QBAuth.loginWithCredentials,
     * and the caller's callback receives the result.
     */
    public static void registerHuaWeiDeviceToken(String token, String login, QBEntityCallback callback) {
        QBAuth.loginWithCredentials(token, login, callback);
    }

    /**
     * The method is synchronized, so two threads making the first call cannot both see null and
     * create separate instances.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The parameter named TAG shadows the class constant and is the connection-failure listener;
     * the manufacturer is lower-cased first, so "HUAWEI" and "Huawei" both match, and any other
     * device leaves client as it was.
     */
    public void connectHuaweiClient(Activity activity, HuaweiApiClient.ConnectionCallbacks huawei,
                                    HuaweiApiClient.OnConnectionFailedListener TAG) {
        //判断是否为华为手机
        if(Build.MANUFACTURER.toLowerCase().equals("huawei")){
            client = new HuaweiApiClient.Builder(activity)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(huawei)
                    .addOnConnectionFailedListener(TAG)
                    .build();
            client.connect();
        }

    }

    public void disconnectHuaweiClient() {
        // The guard makes this a no-op when no client was ever built (for example on other
        // devices) or when it is already disconnected.
        if (client != null && (client.isConnected() || client.isConnecting())) {
            Log.d("client", "disconnect");
            client.disconnect();
        }
    }
    /**
     * Sent after Umeng registration finishes, on both success and failure, so listeners can
     * refresh their status without learning the outcome.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    private PushAgent pushAgent;

    public void initUmengPush(Context context) {
        pushAgent = PushAgent.getInstance(context);
        pushAgent.setNotificationPlaySound(1);
        pushAgent.setNotificationPlaySound(0);
        pushAgent.setMuteDurationSeconds(5);
        pushAgent.setDisplayNotificationNumber(2);//消息数量
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The custom payload is treated as a URI and opened with ACTION_VIEW;
                // FLAG_ACTIVITY_NEW_TASK is set because the supplied context need not be an
                // Activity.
                String url = msg.custom;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }


        };
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                Log.e("UMeng_PUSH111", uMessage.toString());
                Intent intent = new Intent();
                intent.setAction(PushManager.action);
                intent.putExtra("message", uMessage.toString());
                // Every message that reaches notification building is also broadcast under the
                // "receivePushMessage" action with its toString text as the "message" extra.
                context.sendBroadcast(intent);
                // Returning the superclass result keeps the library's normal notification; the
                // broadcast is a side effect.
                return super.getNotification(context, uMessage);
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        pushAgent.setNotificaitonOnForeground(false);// 设置前台不显示推送信息
        Log.e("UMeng_PUSH","注册友盟推送");
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("UMeng_PUSH","device token: " + deviceToken);
                // context is the method parameter captured by the callback, so the broadcast uses
                // the same context that started registration.
                context.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("UMeng_PUSH","register failed: " + s + " " + s1);
                context.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
            }
        });
    }

    //初始化MIPUSH推送
    public void initMiPush(String appID, String appKey) {
        // Registration is skipped entirely when CoreApp's check returns false, and appID and
        // appKey are then ignored.
        if (CoreApp.getInstance().shouldInitMiPush()) {
            Log.e("MiPush","注册小米推送");
            MiPushClient.registerPush(CoreApp.getInstance(), appID, appKey);
        }

    }

}
