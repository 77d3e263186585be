/* Stand-in for the Baidu map SDK (no registry serves it): answer of a POI detail search: found or not (the app reads nothing more). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
