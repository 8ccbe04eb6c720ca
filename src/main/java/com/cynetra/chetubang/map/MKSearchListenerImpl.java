/*
 * Draws a driving-route search result on the given map: a null result shows a short toast,
 * otherwise the route becomes the map's only overlay. The context and map view are fixed at
 * construction.
 */
package com.cynetra.chetubang.map;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKSearchListener;

/**
 * 路线搜索结果，在地图上画出驾车路线
 */
public class MKSearchListenerImpl implements MKSearchListener {

    private final Context mContext;
    private final MapView mMapView;

    public MKSearchListenerImpl(Context context, MapView mapView) {
        this.mContext = context;
        this.mMapView = mapView;
    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
        if (result == null) {
            Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        RouteOverlay routeOverlay = new RouteOverlay();
        routeOverlay.setData(result);
        // Clearing first removes any earlier overlays, so only this route is shown; refresh then
        // redraws the map with it.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(routeOverlay);
        mMapView.refresh();
    }
}
