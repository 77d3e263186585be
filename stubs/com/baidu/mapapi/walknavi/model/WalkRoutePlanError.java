/* Stand-in for the Baidu map SDK (no registry serves it): why walk route planning failed; here only for lack of map data. */
package com.baidu.mapapi.walknavi.model;

public enum WalkRoutePlanError { NO_ROUTE }
