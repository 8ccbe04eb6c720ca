/*
 * Lists either the people the user follows or the user's followers in a paged pull-to-refresh
 * list, chosen by the "type" intent extra. init reads that extra, sets the title, builds the
 * adapter over mDatas and starts a refresh. onRefresh and onLoadMore set page_index and call
 * getFriendList, which posts user, type and page and merges the parsed friends into mDatas.
 * Tapping a row opens FriendInfoActivity with that friend's id.
 */
package com.cynetra.chetubang.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.find.FriendInfoActivity;
import com.cynetra.chetubang.adapter.FansAndAttentionAdapter;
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

/**
 * 关注和粉丝
 * 
 */
public class FansAndAttentionActivity extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	private final List<Friend> mDatas = new ArrayList<Friend>();
	private FansAndAttentionAdapter mAdapter;

	private int page_index;

	/**
	 * Copy of the "type" extra, sent as opr_type; 0 gives the 关注 title and any other value gives
	 * 粉丝.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_and_attention);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("", null);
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
		// Has to be set before the first request, because getFriendList sends it; this method
		// reads it before calling onManualRefresh.
		type = getIntent().getIntExtra("type", 0);
		setTitle(type == 0 ? "关注" : "粉丝");
		mAdapter = new FansAndAttentionAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getFriendList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getFriendList();
	}

	private void getFriendList() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// When no user is logged in the request is still sent, with -1 as the user id.
		data.put("user_id", user == null ? -1 : user.getUserId());
		data.put("opr_type", type);
		data.put("page_index", page_index);
		// Twelve rows per page, so page_index 1 covers the 13th to 24th entries.
		data.put("page_size", 12);
		String requestBody = JsonUtils.getParams(data);
		String url = "http://203.0.113.10:7001/services/chat/gainAttentionPoeples";

		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				List<Friend> friends = JsonUtils.fromJson(response, new TypeToken<List<Friend>>() {
				}.getType());
				// A null parse result leaves the list untouched. A non-null page 0 clears the old
				// rows first, even when it is empty.
				if (friends != null) {
					if (page_index == 0)
						mDatas.clear();
					mDatas.addAll(friends);
					mAdapter.notifyDataSetChanged();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.onRefreshComplete();
				// Rolls back the increment made in onLoadMore so the same page is retried; a
				// failed refresh stays at 0.
				if (page_index > 0) page_index--;
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, FriendInfoActivity.class);
		// The click position is shifted down by one to get the adapter index, so position 1 reads
		// mDatas item 0.
		intent.putExtra("friendId", ((Friend) mAdapter.getItem(position - 1)).getFriendId());
		startActivity(intent);
	}

}
