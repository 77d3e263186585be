/*
 * Logs the user out once the chat connection disconnects. A new thread then unsets the push
 * account, removes the stored user and token data, clears notifications and chat message
 * listeners, shows a toast, and broadcasts "logout" so other components can react.
 */
package com.jalbenia.im.core.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.chat.QBChatService;
import com.xiaomi.mipush.sdk.MiPushClient;

public class UserManager {
    public static void logout(final Context context, String type){
        Log.e("logout-tag", type);
        // Cleanup runs only when disconnect() returns true; type is used only for the log line.
        if(ChatHelper.getInstance().disconnect()){
            SharedPreferencesUtil.getQbUser();
            Thread t = new Thread() {
                @Override
                public void run() {
                    // 为当前线程准备 Looper
                    Looper.prepare();
                    final String regId = MiPushClient.getRegId(context);
                    try {
                        SharedPreferencesUtil.getQbUser();
                        MiPushClient.unsetUserAccount(context, regId, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferencesUtil.removeQbUser();
                    PaaSTokenUtils.clearTokenData();
                    MiPushClient.clearNotification(context);
                    QBChatService.getInstance().clearMessageListeners();
                    // This posts to Toaster's shared Handler, so the toast shows on that Handler's
                    // thread rather than on this worker thread.
                    Toaster.shortToast("请重新登录");
                    BroadcastManager.getInstance(context).sendBroadcast("logout");
                    // 开始循环消息队列: it runs what was posted to this thread's Looper and returns.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            };
            t.start();
        }
    }
}
