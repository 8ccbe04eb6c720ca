/*
 * Lists the consultations for one business with pull-to-refresh and load-more paging, 12 items per
 * page. onRefresh and onLoadMore only set page_index and call getConsultList. The response clears
 * the list for page 0 and otherwise appends. A failed load-more rolls the index back. The right
 * button opens the send screen for a result, and RESULT_OK triggers another manual refresh so the
 * new consultation appears.
 */
package com.cynetra.chetubang.activity.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.ConsultAdapter;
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

public class ConsultActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	private ConsultAdapter mAdapter;
	private final List<Consult> mDatas = new ArrayList<Consult>();

	private int businessId;
	/**
	 * The page currently requested. It is shared by the refresh callbacks and the response and
	 * error listeners, which read it when they run.
	 */
	private int page_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("在线咨询", "我要咨询");
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mRefreshListView.setOnRefreshListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// The field's own value is the default, which is 0 on a fresh activity.
		businessId = getIntent().getIntExtra("businessId", businessId);
		mAdapter = new ConsultAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		// No request is sent here directly; the first load is left to the list's manual refresh.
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
	 * 咨询列表
	 */
	private void getConsultList() {
		String url = "http://203.0.113.10:7001/services/mobile/gainUserConsults";

		HashMap<String, Object> entity = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// -1 stands for no logged-in user.
		entity.put("user_id", (user == null ? -1 : user.getUserId()));
		entity.put("business_id", businessId);
		entity.put("page_index", page_index);
		entity.put("page_size", 12);
		String params = JsonUtils.getParams(entity);
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mRefreshListView.onRefreshComplete();
				List<Consult> consults = JsonUtils.fromJson(response, new TypeToken<List<Consult>>() {}.getType());
				// A null parse result leaves the list as it was, but the refresh indicator has
				// already been completed above.
				if (consults != null) {
					if (page_index == 0) {
						mDatas.clear();
					}
					mDatas.addAll(consults);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Example: loading page 2 fails, so page_index goes back to 1 and the next
				// load-more asks for page 2 again. A failed refresh stays at 0.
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightBtn:		
			// The request code is not checked on return; only the result code matters.
			startActivityForResult(new Intent(mContext, SendConsultActivity.class).putExtra("businessId", businessId), 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			mRefreshListView.onManualRefresh();
		}
	}
	
	
}
