/*
 * Stand-in for the Baidu map SDK's Overlay, the base of everything a MapView shows above the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public abstract class Overlay {

    /** Adds the points this overlay shows, so that the view can fit them. */
    abstract void addPoints(List<GeoPoint> points);

    abstract void draw(Canvas canvas, MapView mapView);
}
