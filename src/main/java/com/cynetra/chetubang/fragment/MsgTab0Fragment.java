/*
 * Shows a paged list of one-to-one chat records and opens a chat screen for a tapped row. init
 * attaches LetterAdapter to mDatas and calls onManualRefresh. Pull-to-refresh resets page_index to
 * 0 and load-more increments it, and both call getLetterList to post the page to the chat-record
 * service. The response handler either replaces or extends mDatas depending on page_index, and the
 * error handler rolls the page number back.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.user.LetterActivity;
import com.cynetra.chetubang.adapter.LetterAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Letter;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 1对1交流
 *
 */
public class MsgTab0Fragment extends BaseFragment implements RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	private LetterAdapter mAdapter;
	/**
	 * mDatas is the adapter's backing list, so it is cleared and appended in place and the adapter
	 * is notified.
	 */
	private final List<Letter> mDatas = new ArrayList<Letter>();
	
	/**
	 * page_index is the zero-based page of the last request. It is shared between onRefresh,
	 * onLoadMore and the response callbacks.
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
		mAdapter = new LetterAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	
	@Override
	public void onRefresh() {
		page_index = 0;
		getLetterList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getLetterList();
	}

	
	/**
	 * 获取聊天记录列表
	 */
	private void getLetterList() {
		String url = "http://203.0.113.10:7001/services/immediatchat/gainRecordList";
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// With no logged-in user, -1 is sent as the user id.
		data.put("user_id", user == null ? -1 : user.getUserId());
		data.put("service_type", 1);
		data.put("chat_type", 0);
		data.put("is_seller", false);
		data.put("page_index", page_index);
		// Each page asks for 12 records.
		data.put("page_size", 12);
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody,
				new Response.Listener<String>() {
					@SuppressWarnings("serial")
					@Override
					public void onResponse(String response) {
						mRefreshListView.onRefreshComplete();
						List<Letter> result = JsonUtils.fromJson(response,
								new TypeToken<List<Letter>>() {
								}.getType());
						// Page 0 always replaces the list, even with an empty result. A later page
						// is appended only when non-empty. A null parse result changes nothing.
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
						// A failed load-more undoes its increment, so the next load-more asks for
						// the same page again; for example, a failed page 2 sets page_index back
						// to 1 and the retry requests 2. Page 0 is never decremented.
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
		Intent intent = new Intent(mContext, LetterActivity.class);
		// List positions are offset by one from mDatas, so position 1 maps to mDatas index 0.
		Letter letter = mDatas.get(position - 1);
		// The chat opens with the letter's sender as the other party, chat type 0 and the sender's
		// nickname as title.
		intent.putExtra("toUserId", letter.getFrom_user_id());
		intent.putExtra("chatType", 0);
		intent.putExtra("title", letter.getNick_name());
		startActivity(intent);
	}	
	
	
}
