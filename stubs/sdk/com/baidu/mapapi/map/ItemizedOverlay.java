/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay: a set of points, each drawn with its own marker
 * or the overlay's default one, the marker's bottom centre on the point.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

    protected MapView mMapView;
    private final Drawable mDefaultMarker;
    private final List<T> mItems = new ArrayList<T>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        mDefaultMarker = defaultMarker;
        mMapView = mapView;
    }

    public void addItem(List<T> items) {
        mItems.addAll(items);
    }

    /** Called with the index of a tapped item; subclasses answer it. */
    protected boolean onTap(int index) {
        return false;
    }

    /** Calls onTap for the topmost item whose marker holds the point; false when none does. */
    boolean tap(int x, int y) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (bounds(mItems.get(i)).contains(x, y)) {
                onTap(i);
                return true;
            }
        }
        return false;
    }

    private Drawable marker(T item) {
        return item.mMarker != null ? item.mMarker : mDefaultMarker;
    }

    private Rect bounds(T item) {
        Drawable marker = marker(item);
        int x = mMapView.toX(item.mPoint) - marker.getIntrinsicWidth() / 2;
        int y = mMapView.toY(item.mPoint);
        return new Rect(x, y - marker.getIntrinsicHeight(), x + marker.getIntrinsicWidth(), y);
    }

    @Override
    void addPoints(List<GeoPoint> points) {
        for (T item : mItems) {
            points.add(item.mPoint);
        }
    }

    @Override
    void draw(Canvas canvas, MapView mapView) {
        for (T item : mItems) {
            Drawable marker = marker(item);
            marker.setBounds(bounds(item));
            marker.draw(canvas);
        }
    }
}
