/*
 * Shows a paged list of merchant consultations and opens the consultation screen for a tapped
 * merchant. init binds ConsultBusinessAdapter to mDatas and triggers onManualRefresh. onRefresh
 * and onLoadMore set page_index before getConsultList posts the request. The callbacks then
 * replace or extend mDatas and notify the adapter.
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
import com.cynetra.chetubang.activity.business.ConsultActivity;
import com.cynetra.chetubang.adapter.ConsultBusinessAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Consult;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 商家咨询
 *
 */
public class MsgTab1Fragment extends BaseFragment implements RefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	private ConsultBusinessAdapter mAdapter;
	/**
	 * mDatas is shared with the adapter and is mutated in place, never reassigned.
	 */
	private final List<Consult> mDatas = new ArrayList<Consult>();

	/**
	 * page_index is the zero-based page being requested. Refresh resets it and load-more raises it
	 * before each request.
	 */
	private int page_index;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		mAdapter = new ConsultBusinessAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getConsultList();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getConsultList();
	}

	
	/**
	 * 获取商家咨询列表
	 */
	private void getConsultList() {
		String url = "http://203.0.113.10:7001/services/mobile/gainUserConsults";
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// The user id falls back to -1 when nobody is logged in, and business_id is always 0.
		data.put("user_id", user == null ? -1 : user.getUserId());
		data.put("business_id", 0);
		data.put("page_index", page_index);
		// Pages are 12 items each.
		data.put("page_size", 12);
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody,
		new Response.Listener<String>() {
			@SuppressWarnings("serial")
			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				List<Consult> result = JsonUtils.fromJson(response,
						new TypeToken<List<Consult>>() {
						}.getType());
				// A first-page result replaces the list, even when empty. A later page is appended
				// only if it has items. A null result is ignored.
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
				// On error, a load-more page number is rolled back so retrying asks for the same
				// page; for example, a failed page 3 leaves page_index at 2.
				if (page_index > 0) {
					page_index--;
				}
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read from the adapter at position - 1, because list positions are one ahead
		// of the data index. It is cast to Consult to pass its business id.
		Consult consult = (Consult) mAdapter.getItem(position - 1);
		startActivity(new Intent(getActivity(), ConsultActivity.class)
		.putExtra("businessId", consult.getBusinessId()));
	}

	
}
