/*
 * Stand-in for the Baidu navigation SDK (no registry serves it): driving navigation. init reports
 * initStart and initSuccess (nothing to load; no key check is made, so onAuthResult is not called).
 * launchNavigator has no map data to plan with: it reports onJumpToNavigator for a start and an end
 * node, else onRoutePlanFailed. Both answer later on the main thread; no TTS is played.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
                     Object ttsCallback, Handler ttsStateHandler, TTSPlayStateListener ttsStateListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.initStart();
            listener.initSuccess();
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isSimulation,
                                   RoutePlanListener listener) {
        return new Handler(Looper.getMainLooper()).post(nodes != null && nodes.size() >= 2
                ? listener::onJumpToNavigator : listener::onRoutePlanFailed);
    }
}
