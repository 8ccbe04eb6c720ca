/*
 * Stand-in for the Baidu map SDK's PopupOverlay: shows one view above a point of the map view and
 * tells its listener when that view is clicked.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

    private final MapView mMapView;
    private final PopupClickListener mListener;
    private View mView;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        mMapView = mapView;
        mListener = listener;
    }

    public void showPopup(View view, GeoPoint point, int yOffset) {
        hidePop();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickedPopup(0);
            }
        });
        mMapView.addView(view, new MapView.PopupParams(point, yOffset));
        mView = view;
    }

    public void hidePop() {
        if (mView != null) {
            mMapView.removeView(mView);
            mView = null;
        }
    }
}
