/*
 * Shows nearby friends as map markers, each using the same friend icon at its latitude and
 * longitude scaled to microdegrees. Overlay items are built in list order, so a tapped index maps
 * straight back into mObjects to fill a popup with the friend's nickname. The first friend's popup
 * appears when items are added, and clicking a popup has no effect.
 */
package com.cynetra.chetubang.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Friend;

import java.util.ArrayList;
import java.util.List;

public class NearbyFriendOverlay extends ItemizedOverlay<OverlayItem> implements PopupClickListener {

    private final Context mContext;

    /**
     * The list from addItems. showPopupOverlay reads it by index, so its order must match the
     * order in which the items were added.
     */
    private List<Friend> mObjects;
    private final PopupOverlay mPopupOverlay;

    public NearbyFriendOverlay(Drawable drawable, MapView mapView) {
        super(drawable, mapView);
        this.mContext = mapView.getContext();
        this.mPopupOverlay = new PopupOverlay(mMapView, this);
    }

    public void addItems(List<Friend> objects) {
        this.mObjects = objects;
        ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
        int size = objects.size();
        for (int i = 0; i < size; i++) {
            Friend friend = objects.get(i);
            GeoPoint geoPoint = new GeoPoint((int) (friend.getLatitude() * 1E6), (int) (friend.getLongitude() * 1E6));
            OverlayItem overlayItem = new OverlayItem(geoPoint, friend.getNickname(), friend.getAddress());
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_friend);
            overlayItem.setMarker(drawable);
            overlayItems.add(overlayItem);
        }

        // Only a non-empty list opens the first popup; an empty one just adds no items.
        if (!overlayItems.isEmpty()) {
            showPopupOverlay(0);
        }
        addItem(overlayItems);
    }

    @Override
    protected boolean onTap(int i) {
        // Replaces the shown popup with the tapped friend's before the default tap handling runs.
        showPopupOverlay(i);
        return super.onTap(i);
    }

    private void showPopupOverlay(int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_nearby_friend_overlay, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);

        Friend friend = mObjects.get(i);
        GeoPoint popGeoPoint = new GeoPoint((int) (friend.getLatitude() * 1E6), (int) (friend.getLongitude() * 1E6));

        tvTitle.setText(friend.getNickname());
        // The previous popup is hidden, so a single popup follows the selection.
        mPopupOverlay.hidePop();
        mPopupOverlay.showPopup(view, popGeoPoint, 42);
    }

    @Override
    public void onClickedPopup(int index) {
    }

}
