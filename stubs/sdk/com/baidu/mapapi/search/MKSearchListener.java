/*
 * Stand-in for the Baidu map SDK's MKSearchListener: receives MKSearch's answers.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

    /** When no route was found, result is null and error is not 0. */
    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);
}
