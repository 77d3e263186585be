/* Stand-in for the Baidu map SDK (no registry serves it): start and end point of a walk navigation. */
package com.baidu.mapapi.walknavi.params;

import com.baidu.mapapi.model.LatLng;

public class WalkNaviLaunchParam {
    public LatLng stPt;
    public LatLng endPt;

    public WalkNaviLaunchParam stPt(LatLng stPt) {
        this.stPt = stPt;
        return this;
    }

    public WalkNaviLaunchParam endPt(LatLng endPt) {
        this.endPt = endPt;
        return this;
    }
}
