/*
 * Places the nearby users passed from NearbyActivity on the map. The "friends" extra is parsed
 * back from JSON into Friend objects. When the list is non-empty, the users go into a
 * NearbyFriendOverlay that uses one marker drawable, the overlay is added to mMapView from
 * MapActivity, and the map is refreshed so the markers appear. A missing or empty list leaves the
 * map without the overlay.
 */
package com.cynetra.chetubang.activity.find;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.MapActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Friend;
import com.cynetra.chetubang.map.NearbyFriendOverlay;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.List;

public class NearbyMapActivity extends MapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_map);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("附近车友", null);
	}
	
	@Override
	protected void init() {
		super.init();
		
		List<Friend> friends = JsonUtils.fromJson(getIntent().getStringExtra("friends"), 
				new TypeToken<List<Friend>>(){}.getType());
		
		if (friends != null && !friends.isEmpty()) {
			Drawable marker = getResources().getDrawable(R.drawable.ico_marker_auth);
			NearbyFriendOverlay friendOverlay = new NearbyFriendOverlay(marker, mMapView);
			friendOverlay.addItems(friends);
			mMapView.getOverlays().add(friendOverlay);
			mMapView.refresh();
		}
	}

}
