/* Stand-in for the Baidu map SDK (no registry serves it): start and end point of a bike navigation. */
package com.baidu.mapapi.bikenavi.params;

import com.baidu.mapapi.model.LatLng;

public class BikeNaviLaunchParam {
    public LatLng stPt;
    public LatLng endPt;

    public BikeNaviLaunchParam stPt(LatLng stPt) {
        this.stPt = stPt;
        return this;
    }

    public BikeNaviLaunchParam endPt(LatLng endPt) {
        this.endPt = endPt;
        return this;
    }
}
