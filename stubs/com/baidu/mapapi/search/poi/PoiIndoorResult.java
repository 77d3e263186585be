/* Stand-in for the Baidu map SDK (no registry serves it): answer of an indoor POI search (never made here). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
