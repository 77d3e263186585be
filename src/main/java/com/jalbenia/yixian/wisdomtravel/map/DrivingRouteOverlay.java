/*
 * Holds a driving route line for RouteOverlay, which turns its start and terminal nodes into
 * markers when addToMap runs.
 */
package com.jalbenia.yixian.wisdomtravel.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Draws a driving route line.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        routeLine = line;
    }
}
