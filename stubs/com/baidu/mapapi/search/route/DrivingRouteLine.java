/* Stand-in for the Baidu map SDK (no registry serves it): one driving route of an answer. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine {
}
