/*
 * Searches Baidu place search for gas stations or parking lots within 5 km of the cached location
 * and draws the results on the map. init reads businessType and builds the request URL. The
 * response goes through parseBusinessBaidu into BusinessBaidu items, which are appended to mDatas.
 * refresh then adds one overlay for all items, the same way the map POI screen does.
 */
package com.cynetra.chetubang.activity.business;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.MapActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.map.CustomOverlay;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAndRefuelingActivity extends MapActivity {

	private int businessType;

	/**
	 * Typed as Object because this list goes straight to CustomOverlay.addItems, as the map POI
	 * screen's list does.
	 */
	private final ArrayList<Object> mDatas = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_and_refueling);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("停车加油", null);
	}

	@Override
	protected void init() {
		super.init();
		businessType = getIntent().getIntExtra("businessType", 0);
		getBusinessPoiBaidu();
	}

	/**
	 * 获取5公里内的相关商户坐标信息
	 */
	private void getBusinessPoiBaidu() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.map.baidu.com/place/v2/search");
		sb.append("?ak=YOUR_BAIDU_AK");
		sb.append("&output=json");
		String query = null;
		try {
			// 11 表示加油，其余按停车处理
			if (businessType == 11) {
				query = URLEncoder.encode("加油站", "utf-8");
			} else {
				query = URLEncoder.encode("停车场", "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("&query=" + query);
		sb.append("&page_num=0");
		sb.append("&page_size=24");
		// The search is centred on the cached location, sent as "latitude,longitude".
		Location location = GlobalData.getInstance().getLocationCache();
		sb.append("&scope=2");
		sb.append("&location=" + location.getLatitude() + ","
				+ location.getLongitude());
		// A radius of 5000 matches the 5 km in the method comment; results are sorted by distance.
		sb.append("&radius=5000");
		sb.append("&filter=sort_name:distance|distance:0");
		CustomRequest request = new CustomRequest(sb.toString(), null,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						List<BusinessBaidu> businesses = parseBusinessBaidu(response);
						// A parse failure gives null, and refresh still runs, so anything already
						// in mDatas is drawn again.
						if (businesses != null) {
							mDatas.addAll(businesses);
						}
						refresh();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_SEARCH);
		executeRequest(request);
	}
	
	private List<BusinessBaidu> parseBusinessBaidu(String result) {
		List<BusinessBaidu> businesses = new ArrayList<BusinessBaidu>();
		try {
			// The body is read as a bare JSON array of places.
			JSONArray results = new JSONArray(result);
			int size = results.length();
			for (int i = 0; i < size; i++) {
				BusinessBaidu business = new BusinessBaidu();
				JSONObject object = results.getJSONObject(i);
				// A missing name, address or telephone becomes an empty string. A missing
				// "location" or "detail_info.distance" throws instead, which drops the whole batch
				// and shows a parse error toast.
				String name = object.has("name") ? object.getString("name") : "";
				business.setName(name);
				String address = object.has("address") ? object
						.getString("address") : "";
				business.setAddress(address);
				String telephone = object.has("telephone") ? object
						.getString("telephone") : "";
				business.setTelephone(telephone);
				
				JSONObject location = object.getJSONObject("location");
				business.setLatitude(location.getDouble("lat"));
				business.setLongitude(location.getDouble("lng"));
				
				JSONObject detail_info = object.getJSONObject("detail_info");
				business.setDistance(detail_info.getInt("distance"));
				
				businesses.add(business);
			}
			return businesses;
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("数据解析错误");
		}
		return null;
	}
	
	private void refresh() {
		// mDatas is final and never null, so only an empty result skips drawing.
		if (mDatas != null && !mDatas.isEmpty()) {
			Drawable marker_default = getResources().getDrawable(
					R.drawable.ico_marker_auth);
			CustomOverlay customOverlay = new CustomOverlay(marker_default,
					mMapView);
			customOverlay.setBusinessType(businessType);
			customOverlay.addItems(mDatas);
			// Each call adds a new overlay holding every item collected so far.
			mMapView.getOverlays().add(customOverlay);
			mMapView.refresh();
		}
	}

}
