/* Stand-in for the Baidu map SDK (no registry serves it): parameters of a POI detail search. */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    public String poiUid;

    public PoiDetailSearchOption poiUid(String poiUid) {
        this.poiUid = poiUid;
        return this;
    }
}
