/*
 * Shows a paged, pull-to-refresh list of topics for the circle in the "circle" extra, or a
 * friend's topics when a "friendId" extra is present. onRefresh resets page_index to 0 and
 * onLoadMore raises it, and both call getTopicList. That method replaces the list on page 0,
 * appends on later pages, and undoes the page increment on error. Tapping a topic opens
 * CommentActivity. The send button opens SendTopicActivity for result, and a RESULT_OK return
 * triggers a manual refresh.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.TopicAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.Topic;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

public class TopicActivity extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	
	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;
	@ViewID(id = R.id.emptyView)
	private TextView emptyView;
	@ViewID(id = R.id.sendTopic)
	private ImageButton sendTopicButton;
	
	/**
	 * Shared with TopicAdapter and changed in place, so notifyDataSetChanged is enough to redraw.
	 */
	private final List<Topic> mDatas = new ArrayList<Topic>();
	private TopicAdapter mAdapter;
	
	private Circle mCircle;
	
	/**
	 * Zero-based page; raised only by onLoadMore and lowered again when that load fails.
	 */
	private int page_index;
	/**
	 * Stays 0 without the extra, which selects the circle's own topics; any other value selects
	 * the friend-topics request.
	 */
	private int friendId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		initActionBarDefault("话题列表", null);
		mRefreshListView.setEmptyView(emptyView);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		
		sendTopicButton.setOnClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void init() {
		super.init();
		
		Intent intent = getIntent();
		mCircle = (Circle) intent.getSerializableExtra("circle");
		if(intent.hasExtra("friendId")) {
			friendId = intent.getIntExtra("friendId", 0);
		}
		
		setTitle(mCircle.getGroupName());
		
		// Circles with info type 1 get no send button.
		if(mCircle.getInfoType() == 1) {
			sendTopicButton.setVisibility(View.GONE);
		}
		
		mAdapter = new TopicAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);

		// Kept hidden here so the empty view doesn't flash before the first load completes.
		emptyView.setVisibility(View.GONE);
		if(mDatas.isEmpty()) {
			mRefreshListView.onManualRefresh();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads page 0 every time the activity returns to the front, including right after
		// onCreate.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		this.page_index = 0;
		getTopicList();
	}
	
	@Override
	public void onLoadMore() {
		this.page_index++;
		getTopicList();
	}
	
	private void getTopicList() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("info_type", mCircle.getInfoType());
		
		// In friend mode the friend's id replaces the user id, and info_type is overwritten with
		// 1.
		if(friendId == 0) {
			// 获取话题接口
			User user = GlobalData.getInstance().getUser();
			data.put("user_id", user == null ? -1 : user.getUserId());
		} else {
			// 获取好友话题接口
			data.put("user_id", friendId);
			data.put("info_type", 1);
		}
		
		data.put("chat_group_id", mCircle.getGroupId());
		data.put("topic_id", -1);
		data.put("page_index", page_index);
		data.put("page_size", 12);
		
		String params = JsonUtils.getParams(data);
		String url = "http://203.0.113.10:7001/services/chat/gaintopic";
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				List<Topic> list = JsonUtils.fromJson(response, new TypeToken<List<Topic>>(){}.getType());
				// A null parse result leaves the list untouched; only the refresh indicator is
				// stopped.
				if(list != null) {
					// Page 0 replaces the list and later pages append, so a refresh drops pages
					// loaded earlier.
					if(page_index == 0) {
						mDatas.clear();
					}
					mDatas.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the onLoadMore increment so the next attempt asks for the same page, for
				// example a failed page 3 goes back to 2. The guard keeps a failed refresh at 0.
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
		// List positions are one ahead of mDatas indices, so position 1 maps to mDatas[0].
		Topic topic = mDatas.get(position - 1);
		Intent intent = new Intent(mContext, CommentActivity.class);
		intent.putExtra("circle", mCircle);
		intent.putExtra("topic", topic);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
			case R.id.sendTopic:
				Intent intent = new Intent(mContext, SendTopicActivity.class);
				intent.putExtra("circle", mCircle);
				startActivityForResult(intent, 0);	
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is ever used, so any RESULT_OK here comes from a sent topic and
		// reloads the list.
		switch (resultCode) {
			case RESULT_OK:
				mRefreshListView.onManualRefresh();
		}
	}
	
}
