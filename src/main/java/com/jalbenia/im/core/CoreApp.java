/*
 * Tracks whether the app is in the foreground by counting activity start and stop callbacks, which
 * are registered in onCreate. When the count drops to zero it clears isActive, enables MiPush,
 * starts a one-second idle check and, if a user id is stored, pushes dialogs. When the count rises
 * from zero it resets the idle counter, sets isActive, disables MiPush, broadcasts the foreground
 * action and cancels the check. If the app stays in the background, the check disconnects the chat
 * service after 120 ticks.
 */
package com.jalbenia.im.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.core.utils.BroadcastManager;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.dialog.SyncDialogUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class CoreApp extends MultiDexApplication {
    static final String TAG = CoreApp.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static CoreApp instance;
    public Context context;
    public static final String action = "com.jalbenia.action.backToForeground";//到前台界面

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.context = this;
        //注册activity生命周期的回调
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static synchronized CoreApp getInstance() {
        return instance;
    }

    /**
     * Returns true only for the running process whose pid is this process and whose name equals
     * the package name, so the app's other processes get false.
     */
    public boolean shouldInitMiPush() {
        String packageName = getPackageName();
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    //设置全局运行状态
    public static boolean isActive = false;

    /**
     * Number of activities started but not yet stopped; zero means no activity is visible.
     */
    int activityCount = 0;
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //计数加1
            Log.e(TAG, activity.getLocalClassName() + "---Started");
            // Checked before incrementing, so the foreground work runs only on the move from zero
            // to one started activity.
            if(activityCount==0){
                Log.e(TAG,"app回到前台");
                idleSeconds = 0;
                isActive = true;
                MiPushClient.disablePush(activity);
                BroadcastManager.getInstance(context).sendBroadcast(action);
                // Cancels a pending idle check, so returning within the idle window keeps the chat
                // connection.
                handler.removeCallbacks(idleCheckTask);
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e(TAG, activity.getLocalClassName() + "---Stopped");
            // Decremented before the check, so the background work runs only when the last started
            // activity stops.
            activityCount--;
            if(activityCount==0){
                Log.e(TAG,"app不在前台");
                isActive = false;
                MiPushClient.enablePush(activity);
                //开始定时check
                handler.postDelayed(idleCheckTask,1000);
                String userId =SharedPreferencesUtil.getQbUser().getId();
                if(!TextUtils.isEmpty(userId))
                    SyncDialogUtils.getInstance(activity).pushDialogs();
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    ///////////////////////////////////////////////
    //////////////执行定时任务////////////////////////
    //////////////////////////////////////////////
    int idleSeconds = 0;
    /**
     * Built with the looper of the thread that constructs the application, so the idle task runs
     * on that thread.
     */
    Handler handler = new Handler();
    Runnable idleCheckTask = new Runnable() {
        @Override
        public void run() {
            // Each run adds one and reposts itself a second later; from 0, the 120th run, about
            // 120 seconds after leaving the foreground, takes the else branch and stops reposting.
            idleSeconds++;
            if(idleSeconds<120){
                handler.postDelayed(this, 1000);
            }else{
                Log.e(TAG,"主动断开socket");
                // Re-checks isActive so the connection stays open if the app came back to the
                // foreground.
                if(!isActive) {
                    QBChatService.getInstance().disconnect();
                }
            }
        }
    };
}
