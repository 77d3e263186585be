/* Stand-in for the Baidu map SDK (no registry serves it): a change to the map status, made by MapStatusUpdateFactory. */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
    abstract MapStatus applyTo(MapStatus current);
}
