/*
 * Draws the businesses passed in the "objects" extra as one marker overlay on the map. The
 * "businessType" extra, 0 by default, is handed to the overlay. The right button, labelled as a
 * list, just closes this screen.
 */
package com.cynetra.chetubang.activity.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.cynetra.chetubang.MapActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.map.CustomOverlay;

import java.util.ArrayList;

public class MapPoiActivity extends MapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_poi);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("地图", "列表");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		super.init();
		
		ArrayList<Object> objects = (ArrayList<Object>)getIntent().getSerializableExtra("objects");
		int businessType = getIntent().getIntExtra("businessType", 0);
		
		// A null or empty list adds no overlay, leaving the bare map.
		if (objects != null && !objects.isEmpty()) {
			Drawable marker_default = getResources().getDrawable(
					R.drawable.ico_marker_auth);
			CustomOverlay customOverlay = new CustomOverlay(marker_default,
					mMapView);
			customOverlay.setBusinessType(businessType);
			customOverlay.addItems(objects);
			mMapView.getOverlays().add(customOverlay);
			mMapView.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightBtn:
			// Closing returns to the previous screen, which serves as the list view.
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
