/* Stand-in for the Baidu map SDK (no registry serves it): the bus or train taken on a transit step. */
package com.baidu.mapapi.search.core;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
    public String title;

    public String getTitle() {
        return title;
    }
}
