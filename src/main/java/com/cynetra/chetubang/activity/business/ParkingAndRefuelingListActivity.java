/*
 * Shows a paged list of nearby petrol stations or car parks from the Baidu place search API,
 * centred on the cached location, and opens RouteActivity for a tapped entry. Pull-to-refresh sets
 * pageIndex to 0 and load-more increments it. Both then call getBusinessPoiBaidu, whose reply
 * handler replaces mDatas on page 0 or appends to it on later pages, then notifies the adapter.
 * The adapter and its ViewHolder draw each BusinessBaidu straight from that shared list.
 * businessType, read from the intent in init, picks the search keyword and the title, and is
 * passed on to the other screen.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车加油
 */
public class ParkingAndRefuelingListActivity extends BaseActivity {

    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;

    private ParkingAndRefuelingListAdapter mAdapter;

    /**
     * Backing list that the adapter also reads. It is final because responses clear and refill
     * this one instance rather than replacing it, so the adapter always sees the current rows.
     */
    private final List<BusinessBaidu> mDatas = new ArrayList<>();

    private int businessType; // 11：加油站 ； 其他：停车场
    private int pageIndex;    // 页码(默认从0开始)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_and_refueling_list);

        // initEvents runs before init so the refresh listener is already registered when init
        // calls onManualRefresh.
        initViews();
        initEvents();

        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("停车加油", "地图");
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the success handler clear the old rows before adding
                // the new ones.
                pageIndex = 0;
                getBusinessPoiBaidu();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent; the error handler steps it back
                // if the request fails.
                pageIndex += 1;
                getBusinessPoiBaidu();
            }
        });

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, RouteActivity.class);

                // Position 0 is the list's refresh header.
                BusinessBaidu business = mDatas.get(position - 1);

                // Only the tapped entry's coordinates are passed on; the route screen gets no name
                // or address.
                intent.putExtra("latitude", business.getLatitude());
                intent.putExtra("longitude", business.getLongitude());

                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        Intent intent = this.getIntent();

        // A missing extra defaults to 11, so the screen falls back to petrol-station mode.
        businessType = intent.getIntExtra("businessType", 11);

        if (businessType == 11) {
            setTitle("加油站");
        } else {
            setTitle("停车场");
        }

        // The adapter receives the same mDatas instance that the response handlers mutate, so
        // notifyDataSetChanged is enough to redraw.
        mAdapter = new ParkingAndRefuelingListAdapter(mApplication, mContext, mDatas);
        mRefreshListView.setAdapter(mAdapter);

        // Starts the first page load as soon as the screen is set up.
        mRefreshListView.onManualRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rightBtn:
                Intent intent = new Intent(mContext, ParkingAndRefuelingActivity.class);
                // The other screen gets the same type, so it shows the same category.
                intent.putExtra("businessType", businessType);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取百度加油、停车站点信息
     */
    private void getBusinessPoiBaidu() {
        // Builds a GET query with 12 results per page, page_num equal to the zero-based pageIndex,
        // a 5000 m radius, and results sorted by distance. Here the location is written as
        // latitude then longitude.
        StringBuffer url = new StringBuffer();
        url.append("http://api.map.baidu.com/place/v2/search");
        // 百度密钥
        url.append("?ak=" + "YOUR_BAIDU_AK");
        // 返回格式
        url.append("&output=" + "json");

        String keyword = null;
        try {
            if (businessType == 11) {
                keyword = URLEncoder.encode("加油站", "utf-8");
            } else {
                keyword = URLEncoder.encode("停车场", "utf-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The Chinese keyword is URL-encoded first so the query string stays valid.
        url.append("&query=" + keyword);
        url.append("&page_num=" + pageIndex);
        url.append("&page_size=12");

        // 获取定位缓存
        Location location = GlobalData.getInstance().getLocationCache();

        url.append("&scope=2");
        url.append("&location=" + location.getLatitude() + "," + location.getLongitude());
        url.append("&radius=5000");
        // 按距离排序
        url.append("&filter=sort_name:distance|distance:0");

        CustomRequest request =
                new CustomRequest(url.toString(), null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<BusinessBaidu> datas = parseBusinessBaidu(response);

                        // Page 0 replaces the list and later pages append to it. For example,
                        // after a refresh and one load-more, the list holds up to 24 rows.
                        if (pageIndex == 0) {
                            mDatas.clear();
                        }

                        mDatas.addAll(datas);
                        mAdapter.notifyDataSetChanged();

                        // Called on both success and error so the header or footer spinner always
                        // stops.
                        mRefreshListView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the increment from onLoadMore so the next load-more asks for the
                        // same page again. Page 0 is never pushed below zero.
                        if (pageIndex > 0) {
                            pageIndex -= 1;
                        }
                        showToast(VolleyErrorHelper.getMessage(error));
                        mRefreshListView.onRefreshComplete();
                    }
                });

        request.setProtocolType(CustomRequest.PROTOCOL_TYPE_BAIDU_SEARCH);

        executeRequest(request);
    }

    /**
     * Expects a JSON array of places. name, address and telephone fall back to empty strings when
     * absent, but location and detail_info.distance are required. If any JSONException occurs, the
     * loop stops and the entries parsed so far are returned, which may be an empty list.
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
        }

        return datas;
    }

    /**
     * 商家列表的适配器
     */
    private class ParkingAndRefuelingListAdapter extends BaseObjectAdapter {

        public ParkingAndRefuelingListAdapter(BaseApplication application, Context context,
                List<? extends Object> datas) {
            super(application, context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflates and builds a holder only when there is no recycled view; otherwise the
                // holder kept in the tag is reused.
                convertView = mInflater.inflate(R.layout.list_item_business, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the outer mDatas directly. It is the same list passed to the super
            // constructor.
            holder.setValues(mDatas.get(position));

            return convertView;
        }

    }

    private class ViewHolder extends BaseViewHolder {

        private ImageLoader.ImageContainer headPhotoRequest;

        @ViewID(id = R.id.headPhoto)
        private ImageView headPhotoView;

        @ViewID(id = R.id.isAuth)
        private ImageView isAuthView;

        @ViewID(id = R.id.title)
        private TextView titleView;

        @ViewID(id = R.id.ratingBar)
        private RatingBar ratingBar;

        @ViewID(id = R.id.tel)
        private TextView telView;

        @ViewID(id = R.id.address)
        private TextView addressView;

        @ViewID(id = R.id.distance)
        private TextView distanceView;

        public ViewHolder(View convertView) {
            super(convertView);

            // These rows are made visible once per inflated view, since every entry on this screen
            // shows a phone, an address and a distance.
            telView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setValues(Object obj) {
            BusinessBaidu data = (BusinessBaidu) obj;

            // The holder is reused across positions, so any earlier image request is cancelled and
            // the default image set before rebinding.
            if (headPhotoRequest != null) {
                headPhotoRequest.cancelRequest();
            }

            headPhotoRequest = null;
            headPhotoView.setImageResource(R.drawable.ico_image_default);

            // Place-search entries carry no authentication flag or rating, so the badge is hidden
            // and the rating is reset to zero.
            isAuthView.setVisibility(View.GONE);

            titleView.setText(data.getName());
            ratingBar.setProgress(0);
            telView.setText("电话：" + data.getTelephone());
            addressView.setText("地址：" + data.getAddress());

            double distance = data.getDistance();

            // Under 1000 m the distance shows whole metres, e.g. 850 gives "850m". Otherwise it is
            // rounded to one decimal in km: 1234 gives round(12.34)=12, then 1.2, so "1.2km".
            if (distance < 1000) {
                distanceView.setText((int) distance + "m");
            } else {
                distance = Math.round(distance / 100) / 10.0;

                distanceView.setText(distance + "km");
            }
        }

    }

}
