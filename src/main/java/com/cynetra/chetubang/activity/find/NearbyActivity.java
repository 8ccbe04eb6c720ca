/*
 * Lists nearby users twelve per page in a pull-to-refresh list and can show the loaded users on a
 * map. Each request carries the signed-in user's id (-1 when there is none) and the current
 * location fields from GlobalData. Page 0 replaces the list, later pages append, and a failed
 * load-more rolls the page back. The custom action bar has back and map buttons, and the map
 * button serialises mDatas to JSON for NearbyMapActivity. Tapping a row opens FriendInfoActivity
 * for that user.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.NearbyAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Friend;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

public class NearbyActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	
	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;
	
	private NearbyAdapter mAdapter;
	private final List<Friend> mDatas = new ArrayList<Friend>();
	/**
	 * Zero-based page most recently requested, shared by onRefresh, onLoadMore and both request
	 * callbacks.
	 */
	private int page_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		ActionBar bar = getSupportActionBar();
		// The custom action-bar layout supplies the back and map buttons, which are wired to
		// onClick here.
		bar.setCustomView(R.layout.actionbar_custom_map);
		
		View customView = bar.getCustomView();
		customView.findViewById(R.id.back).setOnClickListener(this);
		customView.findViewById(R.id.map).setOnClickListener(this);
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
		mAdapter = new NearbyAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.map:
				Intent intent = new Intent(this, NearbyMapActivity.class);
				// Only the rows loaded so far are passed, as one JSON string under "friends".
				intent.putExtra("friends", JsonUtils.toJson(mDatas));
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getNearbyList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getNearbyList();
	}
	
	public void getNearbyList() {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		datas.put("user_id", user == null ? -1 : user.getUserId());
		// Location keys are merged in before the paging fields, so page_index and page_size win
		// over any keys of the same name.
		HashMap<String, Object> locationParams = GlobalData.getInstance().getLocationMap(true);
		datas.putAll(locationParams);
		datas.put("page_index", page_index);
		datas.put("page_size", 12);
		String params = JsonUtils.getParams(datas);
		
		String url = "http://203.0.113.1:7001/services/chat/queryUsersNearby";
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				
				List<Friend> friends = JsonUtils.fromJson(response, new TypeToken<List<Friend>>(){}.getType());
				if (friends != null) {
					// Clearing only on page 0 makes a refresh replace the list while load-more
					// appends; a null result leaves the list as it is.
					if (page_index == 0) {
						mDatas.clear();
					}
					mDatas.addAll(friends);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Restores the page that last succeeded so a retry requests the failed page again;
				// for example, a failure on page 2 leaves page_index at 1.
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
		Intent intent = new Intent(mContext, FriendInfoActivity.class);
		// Position is one ahead of the adapter index. The chosen row's friend id becomes the
		// "friendId" extra that FriendInfoActivity reads.
		intent.putExtra("friendId", ((Friend) mAdapter.getItem(position-1)).getFriendId());
		startActivity(intent);
	}
	
}
