/*
 * Stand-in for the Baidu map SDK (no registry serves it): bike navigation engine. Init reports
 * engineInitSuccess (nothing to load); route planning reports onRoutePlanStart and then, with no
 * map data to check against, onRoutePlanSuccess when the param has both ends, else
 * onRoutePlanFail(NO_ROUTE). Both answer later on the main thread.
 */
package com.baidu.mapapi.bikenavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.bikenavi.adapter.IBEngineInitListener;
import com.baidu.mapapi.bikenavi.adapter.IBRoutePlanListener;
import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;
import com.baidu.mapapi.bikenavi.params.BikeNaviLaunchParam;

public class BikeNavigateHelper {
    private static final BikeNavigateHelper INSTANCE = new BikeNavigateHelper();

    public static BikeNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, IBEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::engineInitSuccess);
    }

    public void routePlanWithParams(BikeNaviLaunchParam param, IBRoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRoutePlanStart();
            if (param.stPt != null && param.endPt != null) {
                listener.onRoutePlanSuccess();
            } else {
                listener.onRoutePlanFail(BikeRoutePlanError.NO_ROUTE);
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
