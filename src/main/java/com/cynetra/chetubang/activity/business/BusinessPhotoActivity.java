/*
 * Shows a business's showcase photos in a grid. init binds the adapter to the shared mDatas list
 * and requests one page of at most 24 photos. The response's "big_url" values are appended and the
 * adapter is notified. Tapping a cell opens a photo viewer with the adapter's paths and the tapped
 * position.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.BusinessPhotoAdapter;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewID(id = R.id.gridView)
	private GridView mGridView;

	private BusinessPhotoAdapter mAdapter;
	/**
	 * The adapter reads this list directly, so it is changed only by appending and then notifying.
	 */
	private final List<String> mDatas = new ArrayList<String>();

	private int businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_photo);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("店铺展示", null);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		businessId = getIntent().getIntExtra("businessId", 0);
		mAdapter = new BusinessPhotoAdapter(mApplication, mContext, mDatas);
		mGridView.setAdapter(mAdapter);
		getPhoto();
	}

	/**
	 * 从服务器获取店铺展示图片并显示
	 */
	private void getPhoto() {
		String url = "http://203.0.113.10:7001/services/seller/gainSellerShowPhotos";
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("business_id", businessId);
		// Only page 0 of size 24 is requested; no further pages are loaded.
		entity.put("page_index", 0);
		entity.put("page_size", 24);
		String params = JsonUtils.getParams(entity);
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				stopProgressDialog();
				List<String> photoUrls = new ArrayList<String>();
				// If parsing fails partway, the URLs read before the exception are still added,
				// because photoUrls is appended after the catch.
				try {
					JSONArray jsonArray = new JSONArray(response);
					for (int i=0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String photoUrl = object.getString("big_url");
						photoUrls.add(photoUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDatas.addAll(photoUrls);
				mAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
		startProgressDialog("获取店铺展示图片...");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowPhotosActivity.class);
		// The tapped position is sent as the start index into the adapter's paths.
		intent.putExtra("paths", mAdapter.getPaths());
		intent.putExtra("current_index", position);
		startActivity(intent);
	}

}
