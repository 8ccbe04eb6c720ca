/*
 * Lists rescue businesses near the cached location, with a row of rescue phone numbers pinned at
 * the top. The first page queries a Baidu LBS geotable filtered on the rescue and isauthenticate
 * fields. It rebuilds mDatas as the shared mRescuePhone entry followed by those results, then
 * chains into a place search for 救援 and appends what that returns. Later pages run only the place
 * search. Separately, getPhones fills the brand, insurer and traffic-police numbers of
 * mRescuePhone for the car passed in the intent, redrawing after each reply. Tapping a Business
 * row opens its detail screen.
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
import com.cynetra.chetubang.adapter.RescueBusinessAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Business;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.RescuePhone;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RescueBusinessActivity extends BaseActivity implements
        RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;

    /**
     * Holds mixed row types: the RescuePhone entry at index 0 after page 0 loads, then Business
     * rows from the LBS search and BusinessBaidu rows from the place search.
     */
    private final List<Object> mDatas = new ArrayList<>();

    private RescueBusinessAdapter mAdapter;

    /**
     * Zero-based page number shared by both search paths and by the error rollback.
     */
    private int page_index; // 页码

    private int businessType;

    /**
     * One instance is kept for the screen's lifetime and put back at index 0 on every refresh, so
     * phone numbers already fetched survive a reload.
     */
    private final RescuePhone mRescuePhone = new RescuePhone();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescue_business);

        initViews();
        initEvents();

        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("救援商家", null);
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

        this.mAdapter = new RescueBusinessAdapter(mApplication, mContext, mDatas);
        this.mRefreshListView.setAdapter(mAdapter);

        // Starts loading the list. The phone requests from getPhones below run alongside it.
        mRefreshListView.onManualRefresh();

        // Phone replies only update fields of mRescuePhone and call notifyDataSetChanged, because
        // the row itself is inserted by the list load.
        getPhones();
    }

    private void getPhones() {
        Car car = (Car) getIntent().getSerializableExtra("car");

        // Without a car extra, no phone request is made and the phone row keeps only its default
        // values.
        if (car != null) {
            mRescuePhone.setCarNum(car.getLicense_plate());

            String url;
            String params;
            HashMap<String, Object> entity;
            CustomRequest request;

            // 品牌救援电话
            url = "http://203.0.113.10:7001/services/rescue/gainVenderPhoneByBrand";
            // Each phone request posts a JSON body built by JsonUtils.getParams from a one-key
            // map.
            entity = new HashMap<>();
            entity.put("brand_id", car.getBrand_id());
            params = JsonUtils.getParams(entity);

            request = new CustomRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A reply without a telephone key stores an empty string. An unparsable
                        // reply is only logged and leaves the earlier value in place.
                        String telephone = obj.has("telephone") ? obj.getString("telephone") : "";
                        mRescuePhone.setBrandPhone(telephone);

                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);

            executeRequest(request);

            // 保险公司救援电话
            url = "http://203.0.113.10:7001/services/rescue/gainInsurancePhone";
            entity = new HashMap<>();
            entity.put("insure_id", car.getInsuranceId());
            params = JsonUtils.getParams(entity);

            request = new CustomRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String telephone = obj.has("telephone") ? obj.getString("telephone") : "";
                        mRescuePhone.setSafePhone(telephone);

                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);

            executeRequest(request);

            // 交警救援电话
            url = "http://203.0.113.10:7001/services/rescue/gainTrafficPhoneByProvince";
            entity = new HashMap<>();
            // The traffic-police number is chosen by the province in the cached location, not by
            // the car.
            entity.put("province", GlobalData.getInstance().getLocationCache().getProvince());
            params = JsonUtils.getParams(entity);

            request = new CustomRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String telephone = obj.has("telephone") ? obj.getString("telephone") : "";
                        mRescuePhone.setTrafficPhone(telephone);

                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, null);

            executeRequest(request);
        }
    }

    @Override
    public void onRefresh() {
        this.page_index = 0;

        getBusinessFromLbs(businessType);
    }

    @Override
    public void onLoadMore() {
        this.page_index++;

        getBusinessFromLbs(businessType);
    }

    /**
     * 商家列表请求
     */
    private void getBusinessFromLbs(int businessType) {
        // Pages after the first skip the LBS search and page through the place search only, using
        // page_index as page_num.
        if (this.page_index > 0) {
            getBusinessPoiBaidu();
        } else {
            // Empty q value. Note that the LBS search takes the location as longitude then
            // latitude, while the place search takes latitude then longitude.
            String url = "http://api.map.baidu.com/geosearch/v2/nearby?q=";

            // 百度密钥
            url = url + "&ak=" + "YOUR_BAIDU_AK";

            // 获取定位缓存
            Location location = GlobalData.getInstance().getLocationCache();

            // 地理表id
            url = url + "&geotable_id=" + 40453;

            // 搜索中心
            url = url + "&location=" + location.getLongitude() + "," + location.getLatitude();

            // 半径(米)
            url = url + "&radius=" + 5 * 1000;

            // 排序规则
            url = url + "&sortby=distance:1";

            // 页码起始值
            url = url + "&page_index=" + 0;

            // 分页大小
            url = url + "&page_size=20";

            url = url + "&filter=rescue:1,1" + "|isauthenticate:1,1";

            CustomRequest request = new CustomRequest(url, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // fromJson can yield null here, which the checks below handle by adding no LBS
                    // rows.
                    List<Business> datas = JsonUtils.fromJson(response,
                            new TypeToken<List<Business>>() {
                            }.getType());

                    // Page 0 rebuilds the list (the error listener too), and the phone row is
                    // re-inserted first so it always occupies index 0.
                    if (page_index == 0) {
                        mDatas.clear();

                        mDatas.add(mRescuePhone);
                    }

                    if (datas != null) {
                        mDatas.addAll(datas);
                    }

                    // The toast appears only when the LBS search returned an empty list on page 0.
                    // Loading still continues with the place search.
                    if (page_index == 0 && datas != null && datas.isEmpty()) {
                        showToast("暂无商家信息");
                    }

                    // No notify or refresh completion happens here; both are left to the chained
                    // place search.
                    getBusinessPoiBaidu();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed LBS search still resets the list to just the phone row and goes on
                    // to the place search, so place results can still appear.
                    mDatas.clear();
                    mDatas.add(mRescuePhone);
                    getBusinessPoiBaidu();
                }
            });

            request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_LBS);

            executeRequest(request);
        }
    }

    /**
     * 获取百度救援站点信息
     */
    private void getBusinessPoiBaidu() {
        // Place search with the URL-encoded keyword, 12 results per page, and page_num equal to
        // page_index, within a 5000 m radius.
        String url =
                "http://api.map.baidu.com/place/v2/search?ak=" + "YOUR_BAIDU_AK"
                        + "&output=" + "json";

        url = url + "&query=" + getKeyword();
        url = url + "&page_size=12";
        url = url + "&page_num=" + page_index;

        // 获取定位缓存
        final Location location = GlobalData.getInstance().getLocationCache();

        url =
                url + "&scope=2" + "&location=" + location.getLatitude() + ","
                        + location.getLongitude() + "&radius=" + 5 * 1000;

        // 按距离排序
        url = url + "&filter=sort_name:distance|distance:0";

        CustomRequest request = new CustomRequest(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so it ends even when parsing yields
                // nothing.
                mRefreshListView.onRefreshComplete();

                List<BusinessBaidu> datas = parseBusinessBaidu(response);

                // 四川省内不追加百度检索结果
                if (datas != null && !location.getProvince().startsWith("四川")) {
                    mDatas.addAll(datas);
                }

                // Always notifies, which also shows any LBS rows and phone row added on page 0
                // when no place results are appended.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back the increment from onLoadMore so the next load-more asks for the same
                // page again.
                if (page_index > 0) {
                    page_index--;
                }
                mRefreshListView.onRefreshComplete();

                showToast(VolleyErrorHelper.getMessage(error));
            }
        });

        request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_SEARCH);

        executeRequest(request);
    }

    /**
     * If encoding fails, the raw unencoded keyword is returned.
     */
    private String getKeyword() {
        String keyword = "救援";

        try {
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return keyword;
    }

    /**
     * Unlike the list screen's parser, any JSONException drops the entries already parsed and
     * returns null, which the caller treats as nothing to append.
     */
    private List<BusinessBaidu> parseBusinessBaidu(String response) {
        List<BusinessBaidu> datas = new ArrayList<>();

        try {
            JSONArray results = new JSONArray(response);

            int total = results.length();

            for (int i = 0; i < total; i++) {
                BusinessBaidu business = new BusinessBaidu();

                JSONObject obj = results.getJSONObject(i);

                business.setName(obj.has("name") ? obj.getString("name") : "");
                business.setAddress(obj.has("address") ? obj.getString("address") : "");
                business.setTelephone(obj.has("telephone") ? obj.getString("telephone") : "");

                JSONObject location = obj.getJSONObject("location");
                business.setLatitude(location.getDouble("lat"));
                business.setLongitude(location.getDouble("lng"));

                JSONObject detailInfo = obj.getJSONObject("detail_info");
                business.setDistance(detailInfo.getInt("distance"));

                datas.add(business);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

        return datas;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header and position 1 is the phone row (mDatas index 0), so
        // neither opens anything. Other positions map to mDatas at position - 1, and only Business
        // rows open a detail screen; taps on BusinessBaidu rows are ignored.
        if (position != 0 && position != 1) {
            Object object = mDatas.get(position - 1);

            if (object instanceof Business) {
                Business business = (Business) object;

                startActivity(new Intent(mContext, BusinessInfoActivity.class).putExtra("businessId",
                        business.getBusinessId()));
            }
        }
    }

}
