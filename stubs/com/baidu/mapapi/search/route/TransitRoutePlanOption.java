/* Stand-in for the Baidu map SDK (no registry serves it): parameters of a transit route search. */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    public PlanNode from;
    public PlanNode to;
    public String city;
    public TransitPolicy policy;

    public enum TransitPolicy { EBUS_TIME_FIRST, EBUS_TRANSFER_FIRST }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public TransitRoutePlanOption city(String city) {
        this.city = city;
        return this;
    }

    public TransitRoutePlanOption policy(TransitPolicy policy) {
        this.policy = policy;
        return this;
    }
}
