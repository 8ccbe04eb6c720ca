/*
 * Lists car-service businesses near the cached location for one of four categories, picked from a
 * popup in the action bar. A refresh loads page 0 from the Baidu LBS geosearch (authenticated
 * businesses within 5000 m) and then chains into Baidu place search page 0. Each load-more fetches
 * only the next place-search page. Both result kinds land in mDatas as Business or BusinessBaidu
 * objects, which the adapter shows and item clicks route to BusinessInfoActivity or RouteActivity.
 * page_index and businessType are shared by the request builders and their callbacks.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.BusinessAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Business;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class BusinessActivity extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	@ViewID(id=R.id.refreshListView)
	private RefreshListView mRefreshListView;
	/**
	 * Values 0 to 3 index items and choose the LBS filter and the search keyword.
	 */
	private int businessType;
	/**
	 * Reset to 0 on refresh, raised on load-more, rolled back when place search fails.
	 */
	private int page_index;
	private CheckedTextView mCheckedTextView;
	private PopupWindow mPopupWindow;
	/**
	 * Business and BusinessBaidu objects in load order, shared with the adapter and passed to the
	 * map screen.
	 */
	private final List<Object> mDatas = new ArrayList<>();
	private BusinessAdapter mAdapter;
	/**
	 * Positions here match businessType values 0 to 3.
	 */
	private final String[] items= new String[]{
			"洗车美容", "维修保养", "改装装饰","轮胎"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_custom_business);
		View customView = actionBar.getCustomView();
		customView.findViewById(R.id.back).setOnClickListener(this);
		mCheckedTextView = (CheckedTextView) customView.findViewById(R.id.checkedTextView);
		mCheckedTextView.setOnClickListener(this);
		customView.findViewById(R.id.map).setOnClickListener(this);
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
		// Defaults to type 0 when the extra is absent.
		businessType = getIntent().getIntExtra("businessType", 0);
		if(getIntent().hasExtra("title")){
			String title = getIntent().getStringExtra("title");
			mCheckedTextView.setText(title);
		}
		mAdapter = new BusinessAdapter(mApplication, mContext, mDatas);
		mRefreshListView.setAdapter(mAdapter);
		mRefreshListView.onManualRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
            case R.id.checkedTextView:
                // The text view is toggled after showing, and the popup's dismiss listener toggles
                // it back, so its checked state tracks whether the popup is open.
                showTypePopupWindow(v);
			    mCheckedTextView.toggle();
                break;
			case R.id.map:
                Intent mapIntent = new Intent(this, MapPoiActivity.class);
                mapIntent.putExtra("businessType", businessType);
                // The cast holds because mDatas is created as an ArrayList, which putExtra can
                // take as Serializable.
                mapIntent.putExtra("objects", (ArrayList<Object>) mDatas);
                startActivity(mapIntent);
                break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Resetting to 0 sends getBusinessFromLbs down the LBS branch and makes the response
		// replace the list.
		page_index = 0;
		getBusinessFromLbs(businessType);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; a place-search error lowers it again so the same page is
		// asked for next time.
		page_index++;
		getBusinessFromLbs(businessType);
	}

	private void getBusinessFromLbs(int type) {
	    //page > 0 直接从百度解析
	    if(page_index > 0){
	        getBusinessPoiBaidu();
	    } else{
	        //从lbs加载5公里范围内的已认证商家
	        String url = "http://api.map.baidu.com/geosearch/v2/nearby?q=&ak=YOUR_BAIDU_AK";
	        Location location = GlobalData.getInstance().getLocationCache();
	        {
	            url += "&geotable_id=" + 40453;
	            // The LBS query takes longitude first; place search below takes latitude first.
	            url += "&location=" + location.getLongitude() + "," + location.getLatitude();
	            url += "&radius=" + 5000;
	            url += "&sortby=distance:1";//从近到远
	            url += "&page_index=0";//从0页开始
	            url += "&page_size=20";//每页显示20条数据
	            // A type outside 0 to 3 adds no category filter.
	            switch (type) {
		            case 0:
		                url += "&filter=wash_cosmetology:1,1";//洗车美容
		                break;
		            case 1:
		                url += "&filter=maintenance:1,1";//维护保养
		                break;
		            case 2:
		                url += "&filter=Refit:1,1";//改装装饰
		                break;
		            case 3:
		                url += "&filter=tyre:1,1";//轮胎
		                break;
	            }
	            // The authenticated clause joins the category filter with "|".
	            url += "|isauthenticate:1,1";//已认证商家
	        }
	        CustomRequest request = new CustomRequest(url, null, new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	                // The whole LBS response is read by Gson as a list of Business; a null result
	                // adds nothing.
	                List<Business> businessList = JsonUtils.fromJson(response, new TypeToken<List<Business>>(){}.getType());
	                // Page 0 clears the old items here, or in the error listener if this request fails.
	                if(page_index == 0){
	                	mDatas.clear();
	                }
					if (businessList!=null) {
						mDatas.addAll(businessList);
					}
	                //第一页没有数据 显示没有商家信息
					if (page_index == 0&&businessList != null) {
						if (businessList.isEmpty()) {
							showToast("暂无商家信息");
						}
					}
	                // Place search results are appended after LBS results, and only its callbacks
	                // end the refresh, since the LBS listeners never do.
	                getBusinessPoiBaidu();//继续加载百度的商家
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError volleyError) {
	                // This branch runs only for page 0, so a failed LBS call still clears the old
	                // list before place search fills it.
	                mDatas.clear();
	                getBusinessPoiBaidu();//继续加载百度的商家
	            }
	        });
	        request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_LBS);
	        executeRequest(request);
	    }
	}

    private void getBusinessPoiBaidu(){
        String url = "http://api.map.baidu.com/place/v2/search?";
        url += "ak=" + "YOUR_BAIDU_AK" + "&output=json";
        // getKeyword already returns a URL-encoded value.
        url += "&query=" + getKeyword(businessType);
        url += "&page_size=" + 12;
        // Place search pages by page_num with 12 rows; page 0 is the one paired with the LBS
        // request.
        url += "&page_num=" + page_index;
        Location location = GlobalData.getInstance().getLocationCache();
        {
            url += "&scope=2" + "&location=" +location.getLatitude()+ "," +location.getLongitude();
            url += "&radius=" + 5000;
            url += "&filter=sort_name:distance|distance:0";
        }
        CustomRequest request = new CustomRequest(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// Ends the refresh or load-more indicator on both paths.
            	mRefreshListView.onRefreshComplete();
            	List<BusinessBaidu> businessList = parseBusinessBaidu(response);
				// Results are dropped when the cached province starts with a fixed prefix, or when
				// parsing gave null; the adapter is notified either way so LBS results still show.
				if (businessList != null&&!location.getProvince().startsWith("四川")) {
					mDatas.addAll(businessList);
				}
            	mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	// Undoes a load-more increment; at 0 there is nothing to undo.
            	if (page_index > 0) {
            		page_index--;
            	}
            	mRefreshListView.onRefreshComplete();
            	showToast(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_SEARCH);
        executeRequest(request);
    }

    /**
     * Unknown types give an empty query; the word is URL-encoded as UTF-8.
     */
    private String getKeyword(int business_type) {
        String keyword = "";
        switch (business_type) {
	        case 0:
	            keyword = "洗车";//洗车美容
	            break;
	        case 1:
	            keyword = "汽车维修";//维护保养
	            break;
	        case 2:
	            keyword = "汽车装饰";//改装装饰
	            break;
	        case 3:
	            keyword = "轮胎";//轮胎
	            break;
        }
        try {
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return keyword;
    }

    /**
     * The response must be a top-level JSON array. Name, address and telephone default to "" when
     * absent, but location and detail_info.distance are required, and any JSONException drops the
     * whole list and returns null.
     */
    private List<BusinessBaidu> parseBusinessBaidu(String s){
        List<BusinessBaidu> businessList = new ArrayList<>();
        try{
            JSONArray jsonArray = new JSONArray(s);
            JSONObject jsonObject;
            BusinessBaidu business;
            JSONObject locationObj;
            int size = jsonArray.length();
            for(int i = 0; i < size; i++){
                business = new BusinessBaidu();
                jsonObject = jsonArray.getJSONObject(i);
                business.setName(jsonObject.has("name") ? jsonObject.getString("name") : "");
                business.setAddress(jsonObject.has("address") ? jsonObject.getString("address") : "");
                business.setTelephone(jsonObject.has("telephone") ? jsonObject.getString("telephone") : "");
                //location
                locationObj = jsonObject.getJSONObject("location");
                business.setLatitude(locationObj.getDouble("lat"));
                business.setLongitude(locationObj.getDouble("lng"));
                //distance
                JSONObject detailInfo = jsonObject.getJSONObject("detail_info");
                business.setDistance(detailInfo.getInt("distance"));
                businessList.add(business);
            }
        } catch(JSONException e){
            e.printStackTrace();
            businessList = null;
        }

        return businessList;
    }
    
    private void showTypePopupWindow(View v) {
    	// Built once and reused; its list shares this activity's item listener, which tells the
    	// two lists apart by view id.
    	if (mPopupWindow == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_business_type, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.list_item_business_type, R.id.typeName, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mCheckedTextView.toggle();
				}
			});
		}
		// The negative y offset pulls the popup up by popupWindow_Y pixels over the anchor.
		mPopupWindow.showAsDropDown(v, 0, -getResources().getDimensionPixelSize(R.dimen.popupWindow_Y));
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    	switch (parent.getId()) {
		case R.id.listView:
			mPopupWindow.dismiss();
			// The popup position becomes businessType directly, then the list reloads from page 0.
			businessType = position;
			mCheckedTextView.setText(items[position]);
			mRefreshListView.onManualRefresh();
			break;
		case R.id.refreshListView:
			// The adapter position is shifted down by one before indexing mDatas; anything that is
			// not a Business is treated as BusinessBaidu, the only other kind this activity adds.
			Object object = mDatas.get(position-1);
			if (object instanceof Business) {
				Business business= (Business)object;
				startActivity(new Intent(mContext, BusinessInfoActivity.class).putExtra("businessId", business.getBusinessId()));
			}else {
				BusinessBaidu businessBaidu = (BusinessBaidu)object;
				Intent intent = new Intent(mContext, RouteActivity.class);
				intent.putExtra("latitude", businessBaidu.getLatitude());
				intent.putExtra("longitude", businessBaidu.getLongitude());
				startActivity(intent);
			}
			
			break;
		}
	}
}
