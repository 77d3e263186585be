/* Stand-in for the Baidu navigation SDK (no registry serves it): route guidance settings and view; the stand-in speaks and draws no guidance, so they have no effect. */
package com.baidu.navisdk.adapter;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public void setVoiceModeInNavi(int mode) {
    }

    /**
     * The guidance view; the stand-in has none to give.
     */
    public android.view.View onCreate(android.app.Activity activity, OnNavigationListener listener) {
        return null;
    }

    public void onDestroy() {
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }
}
