/*
 * Shows the current user's cars for a rescue request. A tap opens either the rescue business
 * screen with that car or the screen for entering another car. init binds the adapter to mDatas
 * and starts a manual refresh, which leads through onRefresh to getCarList. The response refills
 * mDatas and appends one blank Car at the end. onItemClick depends on that blank last entry and on
 * positions being one ahead of mDatas indexes.
 */
package com.cynetra.chetubang.activity.business;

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
import com.cynetra.chetubang.adapter.RescueCarAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

public class RescueCarActivity extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener
{	
	@ViewID(id = R.id.refreshListView) private RefreshListView mRefreshListView;
	private RescueCarAdapter mAdapter;
	private final List<Car> mDatas = new ArrayList<Car>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rescue_car);
		
		initViews();
		initEvents();
		init();	
	}
	
	@Override
	protected void initViews()
	{	
		super.initViews();
		initActionBarDefault("救援车辆", null);
	}	
	
	@Override
	protected void initEvents()
	{	
		super.initEvents();
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void init()
	{	
		super.init();
		
		//初始化适配器
		mAdapter = new RescueCarAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		// Relies on the refresh listener registered in initEvents, which is why onCreate runs
		// initEvents before init.
		mRefreshListView.onManualRefresh();
	}
	
	@Override
	public void onRefresh()
	{
		getCarList();
	}
	
	@Override
	public void onLoadMore()
	{
		// There is no paging: loading more only stops the indicator.
		mRefreshListView.onRefreshComplete();
	}

	private void getCarList()
	{
		String url = "http://203.0.113.1:7001/services/person/queryUserCars";
		HashMap<String, Object> data = new HashMap<String, Object>();
		User user = GlobalData.getInstance().getUser();
		// Without a logged-in user the request still goes out, with user_id -1.
		data.put("user_id", user == null ? -1 : user.getUserId());
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>()
		{	
			@Override
			public void onResponse(String response)
			{	
				mRefreshListView.onRefreshComplete();
				List<Car> cars = JsonUtils.fromJson(response, new TypeToken<List<Car>>(){}.getType());
				// When fromJson yields null the old entries stay in the list; the indicator was
				// already stopped above.
				if (cars != null)
				{
					mDatas.clear();
					mDatas.addAll(cars);
					// The blank Car is always the last row, and onItemClick treats a tap on it as
					// a request to enter another car.
					mDatas.add(new Car());
					mAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener()
		{	
			@Override
			public void onErrorResponse(VolleyError error)
			{	
				mRefreshListView.onRefreshComplete();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		// A list holding only the blank entry means the user has no cars, so any tap opens the
		// other-car screen.
		if (mDatas.size() == 1)
		{
			startActivity(new Intent(mContext, RescueOtherCarActivity.class));
		}
		else
		{
			if (position == mDatas.size())
			{
				startActivity(new Intent(mContext, RescueOtherCarActivity.class));
			}
			else
			{
				// Positions map to mDatas at position - 1. With two cars plus the blank entry
				// (size 3), positions 1 and 2 open those cars and position 3 takes the branch
				// above.
				Car car = mDatas.get(position - 1);
				startActivity(new Intent(mContext, RescueBusinessActivity.class).putExtra("car", car));
			}
		}
	}
}
