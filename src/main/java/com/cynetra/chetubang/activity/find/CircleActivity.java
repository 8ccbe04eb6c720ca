/*
 * Lists chat circles, fetching them from the server on the initial manual refresh and again on
 * every resume. The request posts the user id (-1 when logged out) with the cached province and
 * city. From the JSON response, the user's own head photo and topic count become a leading Circle
 * entry, followed by the parsed "groups" array. Load-more only ends the refresh state because this
 * endpoint has no paging. Tapping a row opens TopicActivity with the chosen Circle.
 */
package com.cynetra.chetubang.activity.find;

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
import com.cynetra.chetubang.adapter.CircleAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车圈页面
 */
public class CircleActivity extends BaseActivity implements
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	/**
	 * Shared with CircleAdapter, so it is mutated in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private final List<Circle> mDatas = new ArrayList<Circle>();

	private CircleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("车圈列表", null);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setOnRefreshListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mAdapter = new CircleAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this fetch happens on first display as well
		// as on every return to the screen.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		getAllCircle();
	}

	@Override
	public void onLoadMore() {
		// 本接口不分页，直接结束刷新
		mRefreshListView.onRefreshComplete();
	}

	private void getAllCircle() {
		String url = "http://203.0.113.10:7001/services/chat/gainChatRooms";
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// -1 is sent in place of a user id when nobody is logged in.
		data.put("user_id", user == null ? -1 : user.getUserId());
		Location location = GlobalData.getInstance().getLocationCache();
		data.put("province", location.getProvince());
		data.put("city", location.getCity());
		String body = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, body,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The refresh state is ended before parsing, so the list leaves it even
						// when the JSON is malformed.
						mRefreshListView.onRefreshComplete();
						Circle myCircle = null;
						String groupsJson = null;
						try {
							JSONObject json = new JSONObject(response);
							// Missing keys fall back to defaults: my_topics "0", head_photo "",
							// and groups "[]".
							String myTopics = json.has("my_topics") ? json
									.getString("my_topics") : "0";
							String headPhoto = json.has("head_photo") ? json
									.getString("head_photo") : "";
							myCircle = new Circle(headPhoto, myTopics);
							groupsJson = json.has("groups") ? json.getString("groups")
									: "[]";
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("数据解析错误");
						}
						List<Circle> circles = JsonUtils.fromJson(groupsJson,
								new TypeToken<List<Circle>>() {
								}.getType());
						// The list is only replaced when at least one group parses. A response
						// with "groups": [] leaves the previously shown circles on screen
						// unchanged.
						if (circles != null && !circles.isEmpty()) {
							mDatas.clear();
							// Index 0 of mDatas is the user's own entry, and the server's groups
							// follow from index 1.
							mDatas.add(myCircle);
							mDatas.addAll(circles);
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRefreshListView.onRefreshComplete();
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		executeRequest(request);
	}

	/**
	 * ListView条目点击事件：进入对应车圈的话题页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions reported by the list are one ahead of adapter indices. For example, position 1
		// maps to mDatas[0], the user's own entry, and position 2 maps to the first group.
		Circle circle = (Circle) mAdapter.getItem(position - 1);
		startActivity(new Intent(mContext, TopicActivity.class).putExtra(
				"circle", circle));
	}

}
