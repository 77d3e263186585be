/*
 * Stand-in for the Baidu map SDK (no registry serves it): route planning, a map web service. No map
 * data exists here, so every search is answered later on the main thread with error RESULT_NOT_FOUND
 * (and no route lines). destroy drops the listener and pending answers.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = notFound(new DrivingRouteResult());
        return main.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = notFound(new TransitRouteResult());
        return main.post(() -> {
            if (listener != null) listener.onGetTransitRouteResult(result);
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = notFound(new WalkingRouteResult());
        return main.post(() -> {
            if (listener != null) listener.onGetWalkingRouteResult(result);
        });
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = notFound(new BikingRouteResult());
        return main.post(() -> {
            if (listener != null) listener.onGetBikingRouteResult(result);
        });
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    private static <T extends SearchResult> T notFound(T result) {
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return result;
    }
}
