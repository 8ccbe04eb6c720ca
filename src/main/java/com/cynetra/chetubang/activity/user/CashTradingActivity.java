/*
 * Shows the logged-in user's cash transactions in a pull-to-refresh list, loaded from the server
 * ten at a time. onRefresh resets page_index to 0 and onLoadMore advances it. Both then call
 * getCashBusinessListNetWork, which posts the user id and page and merges the parsed reply into
 * mDatas, the list the adapter reads. An empty first page closes the screen. A failed request
 * steps page_index back so the next load-more asks for the same page again.
 */
package com.cynetra.chetubang.activity.user;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.CashTradingAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.CashTrading;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 现金交易
 * 
 */
public class CashTradingActivity extends BaseActivity implements RefreshListView.OnRefreshListener {

	@ViewID(id = R.id.refreshListView)
	private RefreshListView mRefreshListView;

	/**
	 * Handed to the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private final List<CashTrading> mDatas = new ArrayList<CashTrading>();
	private CashTradingAdapter mAdapter;

	/**
	 * Zero-based page sent to the server; 0 replaces the list contents, higher values append to
	 * them.
	 */
	private int page_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_trading);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("现金交易明细", null);

		mAdapter = new CashTradingAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);

		mRefreshListView.setOnRefreshListener(this);
		// Starts the first load as soon as the list is built, after the listener is attached, so
		// the user does not have to pull to fill it.
		mRefreshListView.onManualRefresh();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mRefreshListView.setOnRefreshListener(this);
	}

	private void getCashBusinessListNetWork() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// With no logged-in user no request is sent, and the refresh indicator is stopped so the
		// list does not stay in its loading state.
		if (user == null) {
			mRefreshListView.onRefreshComplete();
			showToast("获取当前登陆用户信息失败!");
		} else {
			data.put("page_index", page_index);
			// Ten rows per page, so page_index 2 asks for the third block of ten.
			data.put("page_size", 10);
			data.put("user_id", user.getUserId());
			String requestBody = JsonUtils.getParams(data);
			String url = "http://203.0.113.10:7001/services/mobile/gainUserCashBusinessList";

			CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mRefreshListView.onRefreshComplete();
					List<CashTrading> trades = JsonUtils.fromJson(response, new TypeToken<List<CashTrading>>() {
					}.getType());
					// A null or empty first page means there is nothing to show, so the screen
					// closes after the toast; an empty later page just leaves the list as it is.
					if (page_index == 0 && (trades == null || trades.isEmpty())) {
						showToast("暂无相关数据!");
						finish();
					} else {
						if (page_index == 0)
							mDatas.clear();
						if (trades != null)
							mDatas.addAll(trades);
						mAdapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mRefreshListView.onRefreshComplete();
					// Undoes the increment made in onLoadMore so a retry requests the same page; a
					// failed refresh stays at 0.
					if (page_index > 0) page_index--;
					showToast(VolleyErrorHelper.getMessage(error));
				}
			});
			executeRequest(request);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads the list from the first page.
		if (resultCode == RESULT_OK) {
			mRefreshListView.onManualRefresh();
		}
	}

	@Override
	public void onRefresh() {
		page_index = 0;
		getCashBusinessListNetWork();
	}

	@Override
	public void onLoadMore() {
		page_index++;
		getCashBusinessListNetWork();
	}

}
