/*
 * Places map markers for a mixed list of business records and shows a popup for the selected one.
 * addItems turns each record into an overlay item in list order, so overlay index i always refers
 * to entry i of mObjects. Business records carry an array location and get the authenticated
 * marker. BusinessBaidu records have separate latitude and longitude and get a marker chosen by
 * businessType. The first item's popup appears as soon as items are added, and tapping a marker
 * moves the popup and records popupIndex. Clicking the popup opens the detail screen, but only for
 * Business records.
 */
package com.cynetra.chetubang.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.business.BusinessInfoActivity;
import com.cynetra.chetubang.entity.Business;
import com.cynetra.chetubang.entity.BusinessBaidu;

import java.util.ArrayList;
import java.util.List;

public class CustomOverlay extends ItemizedOverlay<OverlayItem> implements PopupClickListener {

    private final Context mContext;

    /**
     * Holds the list passed to addItems. Popups and clicks look records up in it by overlay index.
     */
    private ArrayList<Object> mObjects;
    private final PopupOverlay mPopupOverlay;

    /**
     * Index of the record whose popup is open. onClickedPopup reads this value and ignores its own
     * argument.
     */
    private int popupIndex;

    /**
     * Chooses the marker icon for BusinessBaidu items. It must be set before addItems, because
     * markers are chosen there.
     */
    private int businessType;

    public CustomOverlay(Drawable drawable, MapView mapView) {
        super(drawable, mapView);
        this.mContext = mapView.getContext();
        this.mPopupOverlay = new PopupOverlay(mMapView, this);
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    /**
     * 添加
     */
    public void addItems(ArrayList<Object> objects) {
        this.mObjects = objects;
        ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
        int size = objects.size();
        // Every element must be a Business or a BusinessBaidu; anything else fails the cast in the
        // else branch.
        for (int i = 0; i < size; i++) {
            Object object = objects.get(i);
            OverlayItem overlayItem;
            if (object instanceof Business) {
                Business business = (Business) object;
                double[] location = business.getLocation();
                // A Business location is read as longitude at index 0 and latitude at index 1.
                // Degrees are scaled to integer microdegrees and truncated, so 31.2304567 becomes
                // 31230456.
                GeoPoint geoPoint = new GeoPoint((int) (location[1] * 1E6), (int) (location[0] * 1E6));
                overlayItem = new OverlayItem(geoPoint, business.getTitle(), business.getAddress());
                overlayItem.setMarker(mContext.getResources().getDrawable(R.drawable.ico_marker_auth));
            } else {
                BusinessBaidu businessBaidu = (BusinessBaidu) object;
                GeoPoint geoPoint = new GeoPoint((int) (businessBaidu.getLatitude() * 1E6), (int) (businessBaidu.getLongitude() * 1E6));
                overlayItem = new OverlayItem(geoPoint, businessBaidu.getName(), businessBaidu.getAddress());
                overlayItem.setMarker(getDrawable(businessType));
            }
            overlayItems.add(overlayItem);
        }

        // A non-empty list opens the first record's popup at once. An empty list adds no popup and
        // an empty set of items.
        if (!overlayItems.isEmpty()) {
            popupIndex = 0;
            showPopupOverlay(0);
        }
        addItem(overlayItems);
    }

    private Drawable getDrawable(int businessType) {
        Drawable drawable;
        // Types 1 and 2 share one icon. Any type not listed falls back to the authenticated icon,
        // and an unset businessType is 0, which gets the case-0 icon.
        switch (businessType) {
            case 0:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_xi);
                break;
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_xiu);
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_xiu);
                break;
            case 11:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_you);
                break;
            case 12:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_ting);
                break;
            default:
                drawable = mContext.getResources().getDrawable(R.drawable.ico_marker_auth);
                break;
        }

        return drawable;
    }

    @Override
    protected boolean onTap(int i) {
        // The tapped index is stored before the popup is shown, so a later popup click resolves to
        // this record.
        popupIndex = i;
        showPopupOverlay(i);
        return super.onTap(i);
    }

    private void showPopupOverlay(int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupoverlay, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        ImageView ivAuth = (ImageView) view.findViewById(R.id.isAuth);

        Object object = mObjects.get(i);
        GeoPoint popGeoPoint;
        if (object instanceof Business) {
            Business business = (Business) object;
            double[] location = business.getLocation();
            popGeoPoint = new GeoPoint((int) (location[1] * 1E6), (int) (location[0] * 1E6));
            tvTitle.setText(business.getTitle());
            // Only Business records show their star rating and the authenticated badge. The other
            // kind shows zero stars and hides the badge.
            ratingBar.setProgress(business.getStars());
            ivAuth.setVisibility(View.VISIBLE);
        } else {
            BusinessBaidu businessBaidu = (BusinessBaidu) object;
            popGeoPoint = new GeoPoint((int) (businessBaidu.getLatitude() * 1E6), (int) (businessBaidu.getLongitude() * 1E6));
            tvTitle.setText(businessBaidu.getName());
            ratingBar.setProgress(0);
            ivAuth.setVisibility(View.GONE);
        }

        // Any current popup is hidden first, so only one is visible at a time.
        mPopupOverlay.hidePop();
        mPopupOverlay.showPopup(view, popGeoPoint, 42);
    }

    @Override
    public void onClickedPopup(int i) {
        Object object = mObjects.get(popupIndex);
        // Popups of non-Business records ignore clicks.
        if (object instanceof Business) {
            Business business = (Business) object;
            mContext.startActivity(new Intent(mContext, BusinessInfoActivity.class)
                    .putExtra("businessId", business.getBusinessId()));
        }
    }

}
