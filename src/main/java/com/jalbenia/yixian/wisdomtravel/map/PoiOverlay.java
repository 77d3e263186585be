/*
 * Turns a POI search answer into map markers and reports taps on them as the place's index in that
 * answer. setData stores the answer, and the inherited addToMap calls getOverlayOptions to build
 * one marker per located place, tagged with its index. onMarkerClick reads the tag back and passes
 * it to onPoiClick, which subclasses override.
 */
package com.jalbenia.yixian.wisdomtravel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One marker per place of a POI search answer; a tap on one reaches onPoiClick with its index in
 * the answer.
 */
public class PoiOverlay extends OverlayManager {
    private static final String INDEX = "index";
    private PoiResult poiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> markers = new ArrayList<>();
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return markers;
        }
        List<PoiInfo> pois = poiResult.getAllPoi();
        // A place without a location gets no marker, but i still counts it. The stored index
        // therefore follows getAllPoi, not marker order: if place 0 has no location, place 1's
        // marker still carries index 1.
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).location == null) {
                continue;
            }
            Bundle extra = new Bundle();
            extra.putInt(INDEX, i);
            markers.add(new MarkerOptions().position(pois.get(i).location).extraInfo(extra));
        }
        return markers;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // A marker from another group, or one without the bundle, returns false so other handling
        // can take it.
        if (!owns(marker) || marker.getExtraInfo() == null) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt(INDEX));
    }

    /** A tap on the place at index; true when it was handled. */
    public boolean onPoiClick(int index) {
        return false;
    }
}
