/*
 * Screen that queries traffic violations for the Car passed in the "car" extra and lists them. It
 * sends the user id, the province and city codes from the intent, the vehicle's identifying
 * numbers and a first page of 12. The "lists" array in the JSON reply is turned item by item into
 * Violation objects and shown through MyAdapter. An empty list, a parse failure or a network error
 * closes the screen with a toast. Without a "car" extra nothing is requested and the list stays
 * empty.
 */
package com.cynetra.chetubang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.entity.Violation;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违章详情界面
 */
public class ViolationDetailsActivity extends BaseActivity {
    @ViewID(id = R.id.listview)
    private ListView listview;

    /**
     * Overrides BaseActivity's onCreate and keeps the same initViews, initEvents, init order as
     * the other screens.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violationdetails);
        initViews();
        initEvents();
        init();
    }

    protected void initViews() {
        super.initViews();
        initActionBarDefault("违章详情", null);
    }

    protected void init() {
        super.init();
        queryViolationNetWork();
    }

    private void queryViolationNetWork() {
        // A missing "car" extra skips the request and the progress dialog as well.
        Serializable object = getIntent().getSerializableExtra("car");
        if (object != null) {
            Car car = (Car) object;
            String url = "http://203.0.113.10:7001/services/car/violation";
            HashMap<String, Object> map = new HashMap<String, Object>();
            User user = GlobalData.getInstance().getUser();
            // With no logged-in user, -1 is sent as the user id.
            map.put("user_id", user == null ? -1 : user.getUserId());
            map.put("province_code", getIntent().getStringExtra("province_code"));
            map.put("city_code", getIntent().getStringExtra("city_code"));
            map.put("license_plate", car.getLicense_plate());
            map.put("vehicle_type", car.getVehicle_type());
            map.put("engine_number", car.getEngine_number());
            map.put("vehicle_frame_number", car.getVehicle_frame_number());
            map.put("vehicle_register_number", car.getVehicle_register_number());
            // Only the first page of 12 entries is requested; both paging values are sent as
            // strings.
            map.put("page_index", "0");
            map.put("page_size", "12");
            String params = JsonUtils.getParams(map);
            CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {
                public void onResponse(String response) {
                    stopProgressDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        // getJSONArray throws if "lists" is missing or is not an array. The catch
                        // below then handles it like a network failure.
                        JSONArray jsonArray = json.getJSONArray("lists");
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            // With no violations the screen closes and a toast explains why.
                            ViolationDetailsActivity.this.finish();
                            ViolationDetailsActivity.this.showToast("暂未查询到该车的违章信息!");
                        } else {
                            System.out.println("有数据");
                            List<Violation> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is turned back into JSON text and parsed on
                                // its own into a Violation.
                                Violation violation = JsonUtils.fromJson(jsonArray.get(i).toString(), Violation.class);
                                list.add(violation);
                            }
                            // A new adapter is built for each response around this local list,
                            // replacing any earlier one.
                            MyAdapter myadapter = new MyAdapter(ViolationDetailsActivity.this.mApplication, ViolationDetailsActivity.this.mContext, list);
                            ViolationDetailsActivity.this.listview.setAdapter(myadapter);
                            myadapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        ViolationDetailsActivity.this.finish();
                        ViolationDetailsActivity.this.showToast("网络不给力,请检查网络!");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    stopProgressDialog();
                    showToast(VolleyErrorHelper.getMessage(volleyError));
                    ViolationDetailsActivity.this.finish();
                }
            });
            // 30 s first timeout and up to 3 retries. Volley adds timeout × 1.0 after each
            // failure, so the four attempts wait 30, 60, 120 and 240 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
            executeRequest(request);
            // The dialog is shown after the request is queued, and both callbacks close it.
            startProgressDialog("查询中....");
        }
    }

    /**
     * Shows one row per Violation, reusing rows through a ViewHolder stored in the view tag.
     */
    private class MyAdapter extends BaseObjectAdapter {

        public MyAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
            super(application, context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_violation, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every entry must be a Violation, as built in the response handler.
            Violation data = (Violation) mDatas.get(position);

            viewHolder.date.setText(data.getDate());
            viewHolder.address.setText(data.getAddress());
            viewHolder.behavior.setText(data.getBehavior());
            // Units are added as text: a fraction of 3 and money of 200 display as 3分 and 200元.
            viewHolder.fraction.setText(data.getFraction() + "分");
            viewHolder.money.setText(data.getMoney() + "元");

            return convertView;
        }

        class ViewHolder {
            TextView date;
            TextView address;
            TextView behavior;
            TextView fraction;
            TextView money;

            public ViewHolder(View convertView) {
                date = (TextView) convertView.findViewById(R.id.date);
                address = (TextView) convertView.findViewById(R.id.address);
                behavior = (TextView) convertView.findViewById(R.id.behavior);
                fraction = (TextView) convertView.findViewById(R.id.fraction);
                money = (TextView) convertView.findViewById(R.id.money);
            }
        }
    }
}
