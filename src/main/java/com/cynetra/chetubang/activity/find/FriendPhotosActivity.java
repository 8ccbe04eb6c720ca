/*
 * Lists a friend's photo album twelve photos at a time in a pull-to-refresh list. onRefresh resets
 * to page 0 and onLoadMore advances the page, and both go through getPhotosList. Its response
 * replaces the list on page 0 and appends to it otherwise. The adapter shares mDatas, so each
 * change is followed by notifyDataSetChanged. Tapping a photo opens the full-screen viewer at that
 * photo.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.PhotosAdapter;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.entity.Photo;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

public class FriendPhotosActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	
	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;
	@ViewID(id = R.id.emptyView)
	private TextView emptyView;
	
	private PhotosAdapter mAdapter;
	private final List<Photo> mDatas = new ArrayList<Photo>();
	/**
	 * Zero-based page most recently requested; it is rolled back when a load-more fails.
	 */
	private int page_index;
	/**
	 * Album owner from the "friendId" extra, or -1 if absent; it is sent as user_id.
	 */
	private int friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_photos);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("车友相册", null);
		mRefreshListView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void init() {
		super.init();
		friendId = getIntent().getIntExtra("friendId", -1);
		
		mAdapter = new PhotosAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		// The first load goes through the list's manual refresh rather than a direct getPhotosList
		// call.
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getPhotosList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getPhotosList();
	}
	
	private void getPhotosList() {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("user_id", friendId);
		datas.put("page_index", page_index);
		datas.put("page_size", 12);
		String params = JsonUtils.getParams(datas);
		
		String url = "http://203.0.113.1:7001/services/person/photos/all";
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				
				List<Photo> photos = JsonUtils.fromJson(response, new TypeToken<List<Photo>>(){}.getType());
				// An unparsable response keeps the current list. Page 0 clears the old items
				// first, so a refresh does not duplicate them.
				if (photos != null) {
					if (page_index == 0) {
						mDatas.clear();
					}
					mDatas.addAll(photos);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; for example, a failed page 3 leaves page_index at 2.
				if (page_index > 0) {
					page_index--;
				}
				mRefreshListView.onRefreshComplete();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ShowPhotosActivity.class);
		intent.putExtra("paths", mAdapter.getPaths());
		// List positions are one ahead of adapter indexes, so position 1 opens index 0.
		intent.putExtra("current_index", position - 1);
		startActivity(intent);
	}
	
}
