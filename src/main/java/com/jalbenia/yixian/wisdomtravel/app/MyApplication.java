/*
 * Sets up the process-wide application object: attachBaseContext, which Android runs before
 * onCreate, reflectively stops the runtime's finalizer watchdog daemon. onCreate then initializes
 * the Baidu map SDK, publishes the instance for getInstance, starts InitializeService and
 * registers a listener that keeps the inherited isActive flag in step with foreground and
 * background changes.
 */
package com.jalbenia.yixian.wisdomtravel.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.jalbenia.im.core.CoreApp;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.yixian.wisdomtravel.receiver.InitializeService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends CoreApp {
    private static MyApplication instance;
    public static Boolean isScan = true;

    /**
     * One LayoutParams object lives for the whole process, and getMywmParams hands out this same
     * instance, so a change made by one caller is seen by all.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化程序
        SDKInitializer.initialize(this);
        // Assigned only after super.onCreate and the SDK setup, so getInstance returns null to
        // anything that runs earlier.
        instance = this;
        InitializeService.Companion.start(this);

        WMClient.getInstance().addAppStateListener(new WMClient.AppStateListener() {

            @Override
            public void onForeground(Activity activity) {
                isActive = true;
            }

            @Override
            public void onBackground(Activity activity) {
                Log.i("AppStateListener", "onBackground");
                isActive = false;
            }

            @Override
            public void onDestroyed(Activity activity) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        fix();
    }

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    // 通过反射停止 FinalizerWatchdogDaemon
    public static void fix() {
        try {
            // The daemon class is loaded by name, stop is looked up on its superclass and invoked
            // on the static INSTANCE; any failure, such as the class being absent on a runtime, is
            // caught and printed so startup goes on.
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            method.invoke(field.get(null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
