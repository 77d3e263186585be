/* Stand-in for the Baidu map SDK (no registry serves it): one intercity transit route of an answer (never searched here). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class MassTransitRouteLine extends RouteLine {
    public List<TransitRouteLine.TransitStep> steps;

    public List<TransitRouteLine.TransitStep> getAllStep() {
        return steps;
    }
}
