/* Stand-in for the Baidu map SDK (no registry serves it): why bike route planning failed; here only for lack of map data. */
package com.baidu.mapapi.bikenavi.model;

public enum BikeRoutePlanError { NO_ROUTE }
