/*
 * Holds one Baidu DrivingRouteLine so a driving route can be passed around as a bean; the
 * constructor and setter store the given line as is, null included.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DriverBean {
    //车辆路线
    private DrivingRouteLine drivingRouteLine;

    public DriverBean(DrivingRouteLine drivingRouteLine) {
        this.drivingRouteLine = drivingRouteLine;
    }

    public DrivingRouteLine getDrivingRouteLine() {
        return drivingRouteLine;
    }

    public void setDrivingRouteLine(DrivingRouteLine drivingRouteLine) {
        this.drivingRouteLine = drivingRouteLine;
    }
}
