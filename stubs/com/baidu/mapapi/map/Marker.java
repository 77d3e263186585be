/* Stand-in for the Baidu map SDK (no registry serves it): a point overlay, made from MarkerOptions. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;

    Marker(BaiduMap map, Bundle extraInfo, LatLng position) {
        super(map, extraInfo);
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
