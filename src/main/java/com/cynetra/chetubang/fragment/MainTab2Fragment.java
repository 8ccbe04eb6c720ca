/*
 * Shows a paged topic list for one fixed circle, group id -1. onCreate seeds the shared list from
 * a local cache, and init binds the adapter and starts a manual refresh. onRefresh requests page 0
 * and onLoadMore the next page, both through getTopicList, which posts a JSON request. A success
 * replaces the list for page 0 or appends for later pages, and a failure steps the page back. The
 * list is written back to the cache in onDestroy. Tapping a row opens its comments, and the send
 * button opens the post screen, then refreshes on RESULT_OK.
 */
package com.cynetra.chetubang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.find.CommentActivity;
import com.cynetra.chetubang.activity.find.SendTopicActivity;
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

public class MainTab2Fragment extends BaseFragment implements View.OnClickListener, RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Key under which the topic list is stored in onDestroy and read in onCreate.
	 */
	private static final String CACHE_KEY = "topicList";

	private Circle mCircle;
	/**
	 * The adapter is built on this same list object, so it is only ever changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private final List<Topic> mDatas = new ArrayList<Topic>();
	private TopicAdapter mAdapter;
	/**
	 * Zero-based page number of the most recent request.
	 */
	private int page_index;

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;
	@ViewID(id = R.id.emptyView)
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取本地缓存的topic列表并展示
		String cache = mCache.getAsString(CACHE_KEY);
		if (cache != null) {
			List<Topic> topics = JsonUtils.fromJson(cache, new TypeToken<List<Topic>>() {
			}.getType());
			// A cache that does not parse into a topic list leaves mDatas empty.
			if (topics != null) {
				mDatas.clear();
				mDatas.addAll(topics);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_tab2, null);

		initViews(view);

		initEvents(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mRefreshListView.setEmptyView(emptyView);
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		view.findViewById(R.id.sendTopic).setOnClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	@Override
	protected void init() {
		super.init();
		mCircle = new Circle();
		mCircle.setGroupId(-1);
		mCircle.setGroupName("车圈广场");
		mAdapter = new TopicAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);

		// The empty view starts hidden, so it does not flash while the first refresh is running.
		emptyView.setVisibility(View.GONE);

		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getTopicList();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request and rolled back if it fails, so the next attempt asks
		// for that page again.
		page_index++;
		getTopicList();
	}

	private void getTopicList() {

		// The response handler uses this snapshot, so it clears or appends according to the page
		// this request asked for.
		final int page = page_index;
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("info_type", 0);
		User user = GlobalData.getInstance().getUser();
		// Guests are sent as user -1.
		data.put("user_id", user == null ? -1 : user.getUserId());
		data.put("chat_group_id", mCircle.getGroupId());
		data.put("topic_id", -1);
		data.put("page_index", page_index);
		// Pages hold 12 topics each.
		data.put("page_size", 12);

		String requestBody = JsonUtils.getParams(data);

		String url = "http://203.0.113.10:7001/services/chat/gaintopic";
		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The list's refresh state ends before parsing, so it also ends when the response
				// does not parse.
				mRefreshListView.onRefreshComplete();
				List<Topic> topics = JsonUtils.fromJson(response, new TypeToken<List<Topic>>() {
				}.getType());
				if (topics != null) {
					// Page 0 replaces the whole list, while later pages append; an unparsable
					// response leaves the list untouched.
					if (page == 0) {
						mDatas.clear();
					}
					mDatas.addAll(topics);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.onRefreshComplete();
				// A failed page 3 sets page_index back to 2, while a failed page 0 stays at 0.
				if (page_index > 0) {
					page_index--;
				}
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions are offset by one here, so position 1 maps to the first topic.
		Topic topic = mDatas.get(position - 1);
		Intent intent = new Intent(mContext, CommentActivity.class);
		intent.putExtra("circle", mCircle);
		intent.putExtra("topic", topic);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendTopic:
			Intent intent = new Intent(mContext, SendTopicActivity.class);
			intent.putExtra("circle", mCircle);
			// Request code 0; onActivityResult checks only the result code.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A successful post reloads the list from page 0, so the new topic appears.
			onRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The current list, including any appended pages, is saved for the next onCreate.
		mCache.put(CACHE_KEY, JsonUtils.toJson(mDatas));
	}
}
