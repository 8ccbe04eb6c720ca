/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult: a driving route found by MKSearch.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

    private final MKPlanNode mStart;
    private final MKPlanNode mEnd;

    MKDrivingRouteResult(MKPlanNode start, MKPlanNode end) {
        mStart = start;
        mEnd = end;
    }

    public MKPlanNode getStart() {
        return mStart;
    }

    public MKPlanNode getEnd() {
        return mEnd;
    }
}
