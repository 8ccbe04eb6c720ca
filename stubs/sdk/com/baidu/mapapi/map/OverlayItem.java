/*
 * Stand-in for the Baidu map SDK's OverlayItem: one marked point of an ItemizedOverlay.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    final GeoPoint mPoint;
    Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        // This stub drops the title and snippet, which the SDK's item keeps.
        mPoint = point;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }
}
