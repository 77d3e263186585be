/*
 * Process-wide entry point that sets up the SDK once and tracks whether the app is in the
 * foreground. init keeps the application context, registers an activity counter, sets the log
 * folder, version and toaster, then starts the feature managers. Configuration setters forward to
 * QBSettings, and setTrustCertFile hands a certificate asset to Utils. Foreground and background
 * changes reach a single AppStateListener when the count of started activities crosses zero.
 */
package com.jalbenia.im.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.auth.WeMeetingAuthManager;
import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.contacts.WeMeetingContactsManager;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.dialog.WeMeetingDialogManager;
import com.jalbenia.im.log.LogUtils;
import com.jalbenia.im.push.PushManager;
import com.jalbenia.im.videochat.webrtc.WeMeetingRTCManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class WMClient {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WMClient instance = null;
    private Context mContext;
    /**
     * Set only after every init step has run, so a step that throws leaves init able to run again.
     */
    private boolean sdkInited = false;
    public static final String TAG = "WMClient";
    private boolean sessionChecking = false;
    /**
     * Holds at most one listener; addAppStateListener replaces it.
     */
    WMClient.AppStateListener appStateListener;
    /**
     * Number of activities started but not yet stopped.
     */
    int activityAccount = 0;

    /**
     * Private so that instances only come from getInstance.
     */
    private WMClient() {
    }

    public static WMClient getInstance() {
        if (instance == null) {
            instance = new WMClient();
        }

        return instance;
    }

    public Context getContext() {
        return this.mContext;
    }

    @RequiresApi(
        api = 14
    )
    public void init(Context context, String version) {
        // Later calls are ignored, even with a different version string.
        if (!this.sdkInited) {
            // mContext must be set first: the lifecycle registration casts it to Application and
            // the managers receive it.
            this.mContext = context.getApplicationContext();
            this.registerActivityLifecycleCallbacks();
            this.initLog();
            QBSettings.getInstance().setVersionName(version);
            Toaster.init(context);
            this.initManagers();
            this.sdkInited = true;
        }

    }

    public void initBugly(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Only the main process uploads crash reports.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        Bugly.init(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * Each manager receives mContext, so calling this before init passes null.
     */
    public void initManagers() {
        WeMeetingAuthManager.getInstance().init(this.mContext);
        WeMeetingContactsManager.getInstance().init(this.mContext);
        WeMeetingDialogManager.getInstance().init(this.mContext);
        IMManager.getInstance().init(this.mContext);
        WeMeetingRTCManager.getInstance().init(this.mContext);
    }

    public void initPush(Context context) {
        PushManager.getInstance().initUmengPush(context);
    }

    public void setAccountInfo(Context context, String appId, String authKey, String authSecret, String accountKey) {
        QBSettings.getInstance().init(context, appId, authKey, authSecret);
        QBSettings.getInstance().setAccountKey(accountKey);
    }

    public void setServiceInfo(String apiDomain, String qbApiDomain, String chatServerDomain) {
        QBSettings.getInstance().setServerApiDomain(apiDomain);
        QBSettings.getInstance().setDemoApiDomain(qbApiDomain);
        QBSettings.getInstance().setChatServerDomain(chatServerDomain);
    }

    /**
     * One domain serves as both the server API domain and the demo API domain.
     */
    public void setServiceInfo(String domain, String chatServerDomain) {
        QBSettings.getInstance().setServerApiDomain(domain);
        QBSettings.getInstance().setDemoApiDomain(domain);
        QBSettings.getInstance().setChatServerDomain(chatServerDomain);
    }

    public void setTrustCertFile(Context context, String trustCert) {
        // trustCert names a file in the assets folder; see Utils.trustCerts(Context, String).
        Utils.trustCerts(context, trustCert);
    }

    public void initLog() {
        try {
            // Failures are printed and ignored, so init continues without a log folder.
            LogUtils.setLogDir("/sdcard/wemeeting/");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Counts started activities to tell when the app goes to the background or comes back.
    @RequiresApi(
        api = 14
    )
    private void registerActivityLifecycleCallbacks() {
        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Counting continues with no listener set, so a listener added later still sees
                // correct transitions.
                WMClient.this.activityAccount--;
                // Reaching zero means no activity is started, that is the app has moved to the
                // background.
                if (WMClient.this.activityAccount == 0 && WMClient.this.appStateListener != null) {
                    Log.e(WMClient.TAG, "app不在前台");
                    WMClient.this.appStateListener.onBackground(activity);
                }

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                WMClient.this.activityAccount++;
                // Only the 0 to 1 transition counts as returning to the foreground; further
                // activity starts do not notify.
                if (WMClient.this.activityAccount == 1 && WMClient.this.appStateListener != null) {
                    WMClient.this.appStateListener.onForeground(activity);
                    Log.e(WMClient.TAG, "app回到前台");
                }

            }
        };
        ((Application)this.mContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void addAppStateListener(WMClient.AppStateListener listener) {
        this.appStateListener = listener;
    }

    public void removeAppStateListener(WMClient.AppStateListener listener) {
        // Clears whichever listener is set, whatever argument is passed.
        this.appStateListener = null;
    }

    // Reads the name of the process with the given pid from /proc.
    private static String getProcessName(int pid) {
        BufferedReader reader = null;

        String result;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-terminated arguments; trim strips the trailing NUL padding, so
            // "com.app\0" becomes "com.app".
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }

            result = processName;
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
            return result;
        } finally {
            // The reader is closed on both the success and failure paths.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    public boolean isLoggedIn() {
        // Login state is taken to be the chat socket's connection state.
        return QBChatService.getInstance().isSocketConnected();
    }

    public interface AppStateListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);

        /**
         * The lifecycle callbacks here call only onForeground and onBackground.
         */
        void onDestroyed(Activity activity);
    }
}
