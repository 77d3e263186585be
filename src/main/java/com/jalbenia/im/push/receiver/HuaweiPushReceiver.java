/*
 * Handles HMS push callbacks and turns them into app actions. onToken hands the token and the
 * current user's id to QBAuth on a background thread, and at once broadcasts ACTION_UPDATEUI with
 * type 1 and the token. onPushState sends the same action with type 2 and the connection state, so
 * one listener can tell the two apart by "type". onEvent cancels a tapped notification, reads a
 * url from the first element of the JSON array in "pushMsg", and opens it after the superclass has
 * handled the event.
 */
package com.jalbenia.im.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.auth.QBAuth;
import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
    public static final String TAG = "HuaweiPushReceiver";
    public static final String ACTION_UPDATEUI = "action.updateUI";
    @Override
    public void onToken(Context context, final String token, Bundle extras) {
        Log.i(TAG,"belongId为:"+extras.getString("belongId"));
        Log.i(TAG,"Token为:"+token);
        // The thread prepares its own Looper and blocks in Looper.loop until either callback calls
        // quit, which then lets the thread end.
        new Thread() {
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                String deviceToken = token;
                String login = "";
                // The live current user's id is preferred over the stored user's; when both ids
                // are null, login stays empty, no request is made and the thread ends at once.
                if (ChatHelper.getCurrentUser().getId() != null) {
                    login = ChatHelper.getCurrentUser().getId();
                } else if (SharedPreferencesUtil.getQbUser().getId() != null) {
                    login = SharedPreferencesUtil.getQbUser().getId();
                }
                if (!TextUtils.isEmpty(login)) {
                    QBAuth.loginWithCredentials(deviceToken, login, new QBEntityCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle bundle, Bundle args) {
                            Log.d("huawei", "token success");
                            looper.quit();
                        }

                        @Override
                        public void onError(QBResponseException errors, Bundle args) {
                            Log.d("huawei", "token error");
                            looper.quit();
                        }
                    });
                    // Reached only after a request was issued, so the thread never waits for a
                    // quit that no callback would send.
                    Looper.loop();
                }
            }
        }.start();

        // Sent right away, without waiting for the login result, so the UI sees the token even if
        // login fails.
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type",1);
        intent.putExtra("token",token);
        context.sendBroadcast(intent);
    }


    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Decoding failures are only logged, and the method returns false either way.
            String content = new String(msg, "UTF-8");
            Log.i(TAG,"收到PUSH透传消息,消息内容为:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the default when the extra is missing and is treated as "no id", so nothing is
            // cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);

            Log.i(TAG,"收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        String message = extras.getString("pushMsg");
        String url = "";
        // Expects pushMsg to be a JSON array whose first element is an object with a "url" key; a
        // null message, text that is not an array, or a first element that is not an object throws
        // and is caught, leaving url as "", and a missing key also yields "" through optString.
        try {
            JSONArray arr= new JSONArray(message);
            JSONObject json= (JSONObject) arr.get(0);
            url = json.optString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG,"收到通知栏消息,message:" + message);
        Log.i(TAG,"收到通知栏消息,url:" + url);

        super.onEvent(context, event, extras);

        // A URL is opened only for open or button-click events with a non-empty url; other events
        // are just logged and passed to the superclass.
        if ((Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) && !TextUtils.isEmpty(url)) {
            Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i(TAG,"Push连接状态为:" + pushState);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("type",2);
        intent.putExtra("pushState",pushState);
        context.sendBroadcast(intent);
    }
}
