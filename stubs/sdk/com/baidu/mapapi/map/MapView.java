/*
 * Stand-in for the Baidu map SDK's MapView, which draws Baidu's map tiles. This one is a plain view
 * with no tiles: it keeps its overlays and draws them, fitted to the view, at their positions
 * relative to each other; a shown popup sits above its point; a tap on a marker goes to its
 * overlay's onTap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    private static final int PADDING = 48;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private int mCenterLatE6;
    private int mCenterLonE6;
    private float mScale;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Centres and scales the view on every point its overlays and popups show. */
    private void fit() {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (Overlay overlay : mOverlays) {
            overlay.addPoints(points);
        }
        for (int i = 0; i < getChildCount(); i++) {
            points.add(((PopupParams) getChildAt(i).getLayoutParams()).point);
        }
        if (points.isEmpty()) {
            return;
        }
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (GeoPoint point : points) {
            minLat = Math.min(minLat, point.getLatitudeE6());
            maxLat = Math.max(maxLat, point.getLatitudeE6());
            minLon = Math.min(minLon, point.getLongitudeE6());
            maxLon = Math.max(maxLon, point.getLongitudeE6());
        }
        mCenterLatE6 = (int) (((long) minLat + maxLat) / 2);
        mCenterLonE6 = (int) (((long) minLon + maxLon) / 2);
        mScale = Math.min((getWidth() - 2f * PADDING) / Math.max(maxLon - minLon, 1),
                (getHeight() - 2f * PADDING) / Math.max(maxLat - minLat, 1));
    }

    int toX(GeoPoint point) {
        return (int) (getWidth() / 2f + (point.getLongitudeE6() - mCenterLonE6) * mScale);
    }

    int toY(GeoPoint point) {
        return (int) (getHeight() / 2f - (point.getLatitudeE6() - mCenterLatE6) * mScale);
    }

    /**
     * Only a tap on a marker is handled here; the SDK's view also pans and zooms on gestures,
     * which this one takes and ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                Overlay overlay = mOverlays.get(i);
                if (overlay instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlay).tap((int) event.getX(), (int) event.getY())) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Unlike the SDK's view, which keeps the centre and zoom it is given, this one refits to
        // every shown point on each layout and draw.
        fit();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PopupParams params = (PopupParams) child.getLayoutParams();
            int x = toX(params.point) - child.getMeasuredWidth() / 2;
            int y = toY(params.point) - params.yOffset;
            child.layout(x, y - child.getMeasuredHeight(), x + child.getMeasuredWidth(), y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit();
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this);
        }
    }

    /** Where a popup view stands: above its point by yOffset pixels. */
    static class PopupParams extends ViewGroup.LayoutParams {

        final GeoPoint point;
        final int yOffset;

        PopupParams(GeoPoint point, int yOffset) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.point = point;
            this.yOffset = yOffset;
        }
    }
}
