/*
 * Base for map screens: initViews runs the @ViewID scan and then binds the map view that has the
 * layout id mapView.
 */
package com.cynetra.chetubang;

import com.baidu.mapapi.map.MapView;

/**
 * 地图页面的基类，布局中的地图控件id为mapView
 */
public abstract class MapActivity extends BaseActivity {

    protected MapView mMapView;

    @Override
    protected void initViews() {
        super.initViews();
        mMapView = (MapView) findViewById(R.id.mapView);
    }
}
