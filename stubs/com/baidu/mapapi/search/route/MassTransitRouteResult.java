/* Stand-in for the Baidu map SDK (no registry serves it): answer of an intercity transit search (never made here). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class MassTransitRouteResult extends SearchResult {
    public List<MassTransitRouteLine> routeLines;
    public SuggestAddrInfo suggestAddrInfo;

    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return suggestAddrInfo;
    }
}
