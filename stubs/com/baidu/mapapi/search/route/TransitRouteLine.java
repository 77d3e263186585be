/* Stand-in for the Baidu map SDK (no registry serves it): one transit route of an answer, with its steps. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.io.Serializable;
import java.util.List;

public class TransitRouteLine extends RouteLine {
    public List<TransitStep> steps;

    public List<TransitStep> getAllStep() {
        return steps;
    }

    public static class TransitStep implements Serializable {
        /** Null on walking steps. */
        public VehicleInfo vehicleInfo;
        public String instructions;

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
