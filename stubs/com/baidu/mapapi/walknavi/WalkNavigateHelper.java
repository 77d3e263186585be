/*
 * Stand-in for the Baidu map SDK (no registry serves it): walk navigation engine. Init reports
 * engineInitSuccess (nothing to load); route planning reports onRoutePlanStart and then, with no
 * map data to check against, onRoutePlanSuccess when the param has both ends, else
 * onRoutePlanFail(NO_ROUTE). Both answer later on the main thread.
 */
package com.baidu.mapapi.walknavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;

public class WalkNavigateHelper {
    private static final WalkNavigateHelper INSTANCE = new WalkNavigateHelper();

    public static WalkNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, IWEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::engineInitSuccess);
    }

    public void routePlanWithParams(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRoutePlanStart();
            if (param.stPt != null && param.endPt != null) {
                listener.onRoutePlanSuccess();
            } else {
                listener.onRoutePlanFail(WalkRoutePlanError.NO_ROUTE);
            }
        });
    }

    /**
     * The guidance view of a started navigation: blank, since the stand-in draws no map.
     */
    public android.view.View onCreate(Activity activity) {
        return new android.view.View(activity);
    }

    public void quit() {
    }
}
