/*
 * Shows the logged-in user's cars and lets the user open one for editing, delete one, or add a new
 * one. getCarNetWork loads the list on create and again in onRestart, so returning from
 * CarAddOrEditActivity refreshes it. Each successful delete also reloads it. MyAdapter puts each
 * Car in the tag of its row's plate TextView, and the click and long-click handlers read the car
 * back from that tag. A delete asks for confirmation in a dialog before it is posted.
 */
package com.cynetra.chetubang.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 我的爱车界面
 */
public class CarManagerActivity extends BaseActivity {
    @ViewID(id = R.id.listview)
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manager);
        initViews();
        initEvents();
        init();
        getCarNetWork();
    }


    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("我的爱车", "添加车辆");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        findViewById(R.id.rightBtn).setOnClickListener(new myOnClickListener());
    }

    @Override
    protected void onRestart() {
        System.out.println("刷新数据");
        // Reloads every time the user returns to this screen, for example after adding or editing
        // a car, so the list matches the server.
        CarManagerActivity.this.getCarNetWork();
        super.onRestart();
    }

    // 获取我的爱车网络请求
    private void getCarNetWork() {
        // The progress dialog is stopped in both the success and the error callback.
        startProgressDialog("努力加载中,请稍后...");
        String urlPrefix = "http://203.0.113.10:7001/services/person/queryUserCars";
        HashMap<String, Object> data = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        // -1 is sent as user_id when no user is logged in.
        data.put("user_id", user == null ? -1 : user.getUserId());
        String params = JsonUtils.getParams(data);
        CustomRequest customRequest = new CustomRequest(urlPrefix, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopProgressDialog();
                        // The body is parsed as a JSON array of Car. If fromJson returns null, the
                        // earlier adapter and listeners stay in place.
                        Type type = new TypeToken<List<Car>>() {}.getType();
                        List<Car> cars = JsonUtils.fromJson(response, type);
                        if (cars != null) {
                            // A new adapter and new listeners are attached on every load,
                            // replacing the previous ones.
                            MyAdapter myAdapter = new MyAdapter(mApplication, mContext, cars);
                            listview.setAdapter(myAdapter);
                            myAdapter.notifyDataSetChanged();
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The Car comes from the tag MyAdapter set on this row's plate
                                    // view. The edit screen treats the presence of the car extra
                                    // as edit mode.
                                    TextView car_num = (TextView) view.findViewById(R.id.car_num);
                                    if (car_num.getTag() != null) {
                                        Car car = (Car) car_num.getTag();
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("car", car);
                                        intent.putExtras(bundle);
                                        intent.setClass(mContext,CarAddOrEditActivity.class);
                                        startActivity(intent);
                                    } else {
                                        showToast("获取爱车信息失败!");
                                    }
                                }
                            });

                            listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    System.out.println("常按");
                                    TextView car_num = (TextView) view.findViewById(R.id.car_num);
                                    // The car is read before the dialog opens so the confirm
                                    // handler can use it.
                                    final Car car  = (Car) car_num.getTag();
                                    new AlertDialog.Builder(mContext).setTitle("操作提示").setMessage("你确定要删除该车辆信息吗?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // The vehicle id is split on commas. A single id
                                                    // becomes a one-element array, and a comma-separated
                                                    // value becomes several ids in one request.
                                                    deleteCarNetWork(car.getVehicle_id().split(","));
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                    // 消费长按事件,避免同时触发单击进入编辑
                                    return true;
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(customRequest);
    }

    // 删除爱车
    private void deleteCarNetWork(String [] vehicles_ids) {
        startProgressDialog("数据提交中,请稍后...");
        String urlPrefix = "http://203.0.113.10:7001/services/person/deleteCar";
        HashMap<String, Object> data = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        data.put("user_id", user == null ? -1 : user.getUserId());
        // The ids go as the vehicles_id array, and the list is fetched again once the server
        // confirms.
        data.put("vehicles_id", vehicles_ids);
        String params = JsonUtils.getParams(data);
        CustomRequest customRequest = new CustomRequest(urlPrefix, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopProgressDialog();
                showToast("删除成功!");
                getCarNetWork();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(customRequest);
    }

    // 爱车列表
    private class MyAdapter extends BaseObjectAdapter {
        public MyAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
            super(application, context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A row is inflated and its ViewHolder stored in the view tag only
            // when convertView is null; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_car, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Car data = (Car) mDatas.get(position);
            // The list's click handlers depend on this binding. It is set again on every bind, so
            // a recycled row carries the car at its current position.
            holder.car_num.setTag(data);
            // The default badge shows only when isdefault is the string 1. Otherwise GONE removes
            // it from the layout.
            if ("1".equals(data.getIsdefault())) {
                holder.isdefault.setVisibility(View.VISIBLE);
            } else {
                holder.isdefault.setVisibility(View.GONE);
            }
            holder.car_num.setText(data.getLicense_plate());
            return convertView;
        }

        class ViewHolder {
            TextView car_num;
            TextView isdefault;


            public ViewHolder(View view) {
                car_num = (TextView) view.findViewById(R.id.car_num);
                isdefault = (TextView) view.findViewById(R.id.isdefault);
            }
        }
    }

    // 事件源定义
    private class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightBtn://添加车辆
                    // No car extra is passed, so the edit screen opens in add mode.
                    startActivity(new Intent(mContext, CarAddOrEditActivity.class));
                    break;
            }
        }
    }
}
