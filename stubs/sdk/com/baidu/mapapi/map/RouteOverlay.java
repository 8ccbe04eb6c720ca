/*
 * Stand-in for the Baidu map SDK's RouteOverlay: draws a route found by MKSearch as a line from its
 * start to its end.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RouteOverlay extends Overlay {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint mStart;
    private GeoPoint mEnd;

    public RouteOverlay() {
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(8);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setData(MKDrivingRouteResult result) {
        mStart = result.getStart().pt;
        mEnd = result.getEnd().pt;
    }

    @Override
    void addPoints(List<GeoPoint> points) {
        points.add(mStart);
        points.add(mEnd);
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        // One straight segment, where the SDK's overlay draws the route along its roads.
        canvas.drawLine(mapView.toX(mStart), mapView.toY(mStart), mapView.toX(mEnd), mapView.toY(mEnd), mPaint);
    }
}
