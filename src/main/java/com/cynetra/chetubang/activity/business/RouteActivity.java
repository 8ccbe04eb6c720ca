/*
 * Plans a driving route from the cached current location to the point passed in the intent as
 * latitude and longitude. init creates an MKSearch bound to the map manager and to a listener
 * given this activity and mMapView. It then starts a driving search, whose result goes to that
 * listener.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.MapActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.map.MKSearchListenerImpl;

public class RouteActivity extends MapActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		initActionBarDefault("路线规划", null);
	}
	
	@Override
	protected void init()
	{	
		super.init();
		
	    MKSearch search = new MKSearch();
	    search.init(mApplication.getBMapManager(), new MKSearchListenerImpl(this, mMapView));
	    
	    Intent intent = getIntent();
	    // Missing extras default to 0, which puts the end point at latitude 0, longitude 0.
	    double endLatitude = intent.getDoubleExtra("latitude", 0);
		double endLongitude = intent.getDoubleExtra("longitude", 0);
		
	    Location location = GlobalData.getInstance().getLocationCache();
	    //起始点
	    GeoPoint startPoint = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6));
	    MKPlanNode start = new MKPlanNode();
	    start.pt = startPoint;
	    //结束点
	    GeoPoint endPoint = new GeoPoint((int)(endLatitude * 1e6), (int)(endLongitude * 1e6));
	    MKPlanNode end = new MKPlanNode();
	    end.pt = endPoint;

	    search.drivingSearch(null, start, null, end);
	}
}
