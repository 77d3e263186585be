/*
 * Holds a biking route line for RouteOverlay, which draws markers at its start and end nodes when
 * addToMap runs.
 */
package com.jalbenia.yixian.wisdomtravel.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * Draws a biking route line.
 */
public class BikingRouteOverlay extends RouteOverlay {

    public BikingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(BikingRouteLine line) {
        routeLine = line;
    }
}
