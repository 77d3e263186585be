/*
 * Shared base of the four route overlays. Each subclass sets routeLine through its setData, and
 * getOverlayOptions turns that line into markers for OverlayManager.addToMap.
 */
package com.jalbenia.yixian.wisdomtravel.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: markers at the start and the end of the route line.
 */
abstract class RouteOverlay extends OverlayManager {
    RouteLine routeLine;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> markers = new ArrayList<>();
        if (routeLine != null) {
            // Gives at most two markers, start then terminal, and skips a node or location that is
            // null. A null routeLine gives an empty list, so addToMap only clears the old markers.
            for (RouteNode node : new RouteNode[]{routeLine.getStarting(), routeLine.getTerminal()}) {
                if (node != null && node.getLocation() != null) {
                    markers.add(new MarkerOptions().position(node.getLocation()));
                }
            }
        }
        return markers;
    }
}
