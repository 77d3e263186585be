/*
 * Stand-in for the Baidu map SDK (no registry serves it): route planning, a map web service, with no
 * road data: each mode answers one route line straight from the start node to the end node. Its
 * distance is the great-circle distance in metres, its duration that distance at the mode's speed
 * (driving 36 km/h, transit 18 km/h, biking 14.4 km/h, walking 4.32 km/h). A transit line has three
 * steps: a walk to the stop, one bus step (line "公交专线", passing one stop per 800 m) and a walk
 * to the end. Answers come later on the main thread, with error RESULT_NOT_FOUND (and no route
 * lines) when a node is missing. destroy drops the listener and pending answers.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.Arrays;
import java.util.Collections;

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
        final DrivingRouteResult result = new DrivingRouteResult();
        DrivingRouteLine line = line(new DrivingRouteLine(), option.from, option.to, 10);
        if (found(result, line)) {
            result.routeLines = Collections.singletonList(line);
        }
        return main.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        TransitRouteLine line = line(new TransitRouteLine(), option.from, option.to, 5);
        if (found(result, line)) {
            int stops = Math.max(1, Math.round(line.distance / 800f));
            TransitRouteLine.TransitStep bus = step("乘公交专线，经过" + stops + "站下车");
            bus.vehicleInfo = new VehicleInfo();
            bus.vehicleInfo.title = "公交专线";
            line.steps = Arrays.asList(step("步行至上车站"), bus, step("步行至终点"));
            result.routeLines = Collections.singletonList(line);
        }
        return main.post(() -> {
            if (listener != null) listener.onGetTransitRouteResult(result);
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        WalkingRouteLine line = line(new WalkingRouteLine(), option.from, option.to, 1.2);
        if (found(result, line)) {
            result.routeLines = Collections.singletonList(line);
        }
        return main.post(() -> {
            if (listener != null) listener.onGetWalkingRouteResult(result);
        });
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult();
        BikingRouteLine line = line(new BikingRouteLine(), option.from, option.to, 4);
        if (found(result, line)) {
            result.routeLines = Collections.singletonList(line);
        }
        return main.post(() -> {
            if (listener != null) listener.onGetBikingRouteResult(result);
        });
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    /** The line from one node to the other at the given speed (m/s), or null when a node is missing. */
    private static <T extends RouteLine> T line(T line, PlanNode from, PlanNode to, double speed) {
        if (from == null || to == null || from.location == null || to.location == null) {
            return null;
        }
        line.starting = node(from.location);
        line.terminal = node(to.location);
        line.distance = (int) Math.round(metres(from.location, to.location));
        line.duration = (int) Math.round(line.distance / speed);
        return line;
    }

    private static boolean found(SearchResult result, RouteLine line) {
        if (line == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return line != null;
    }

    private static RouteNode node(LatLng location) {
        RouteNode node = new RouteNode();
        node.location = location;
        return node;
    }

    private static TransitRouteLine.TransitStep step(String instructions) {
        TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep();
        step.instructions = instructions;
        return step;
    }

    /** Great-circle distance in metres. */
    private static double metres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
