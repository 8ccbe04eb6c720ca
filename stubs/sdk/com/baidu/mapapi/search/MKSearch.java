/*
 * Stand-in for the Baidu map SDK's MKSearch, which asks Baidu's route service. With no road data
 * here, a driving search answers the straight route from start to end; without both points there
 * is no route.
 */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

    static final int ERROR_RESULT_NOT_FOUND = 100;

    private MKSearchListener mListener;

    public void init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
    }

    /**
     * The listener is called before this returns, while the SDK's search answers later,
     * asynchronously.
     */
    public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        if (start.pt == null || end.pt == null) {
            mListener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
        } else {
            mListener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
        }
    }
}
