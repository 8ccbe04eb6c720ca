/*
 * Shows a paged list of system messages and opens the message detail screen for a tapped row. init
 * binds SystemMessageAdapter to mDatas and triggers onManualRefresh. The refresh and load-more
 * callbacks set page_index and call getSystemMessageList. The response handler replaces or extends
 * mDatas, and the error handler rolls a failed page back.
 */
package com.cynetra.chetubang.fragment;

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
import com.cynetra.chetubang.activity.user.MessageInfoActivity;
import com.cynetra.chetubang.adapter.SystemMessageAdapter;
import com.cynetra.chetubang.entity.SystemMessage;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 系统消息
 *
 */
public class MsgTab2Fragment extends BaseFragment implements RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	private SystemMessageAdapter mAdapter;
	/**
	 * mDatas backs the adapter directly, so it is cleared or appended and then
	 * notifySetDataChanged is called.
	 */
	private final List<SystemMessage> mDatas = new ArrayList<SystemMessage>();

	/**
	 * page_index is the zero-based page being fetched. Refresh and load-more change it before the
	 * request, and the response callbacks read it.
	 */
	private int page_index;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg_tab, null);
		initViews(view);
		initEvents(view);
		return view;
	}

	
	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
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
		mAdapter = new SystemMessageAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	
	@Override
	public void onRefresh() {
		page_index = 0;
		getSystemMessageList();
	}

	
	@Override
	public void onLoadMore() {
		page_index++;
		getSystemMessageList();
	}

	
	/**
	 * 获取系统消息
	 */
	private void getSystemMessageList() {
		String url = "http://203.0.113.10:7001/services/system/gainSystemMessageForList";
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Only the page and a page size of 12 are sent; the request carries no user id.
		data.put("page_index", page_index);
		data.put("page_size", 12);
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody,
				new Response.Listener<String>() {
					@SuppressWarnings("serial")
					@Override
					public void onResponse(String response) {
						mRefreshListView.onRefreshComplete();
						List<SystemMessage> result = JsonUtils.fromJson(
								response,
								new TypeToken<List<SystemMessage>>() {
								}.getType());
						// Page 0 replaces the list even with an empty result. Later pages are
						// appended only when non-empty, so an empty final page leaves the list
						// untouched. A null parse result is ignored.
						if (result != null && (page_index == 0 || !result.isEmpty())) {
							if (page_index == 0) {
								mDatas.clear();
							}
							mDatas.addAll(result);
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRefreshListView.onRefreshComplete();
						// A failed load-more steps page_index back by one; for example, a failed
						// page 1 returns it to 0 so the next load-more retries page 1.
						if (page_index > 0) {
							page_index--;
						}
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		executeRequest(request);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The message id is read from the tag on the tapped row's title view, not from mDatas by
		// position.
		TextView titleView = (TextView) view.findViewById(R.id.title);
		// A row whose title tag was never set shows an error toast and opens nothing.
		if (titleView.getTag() == null) {
			showToast("获取消息内容异常,请稍后再试!");
		} else {
			// The tag is expected to be a String and is cast directly before being passed as
			// message_id.
			String message_id = (String) titleView.getTag();
			startActivity(new Intent(mContext, MessageInfoActivity.class).putExtra(
					"message_id", message_id));
		}
	}	
	
	
}
