/*
 * Lets the user create a new car record or change an existing one, then submit it to the server.
 * onCreate binds the views and wires the click handlers. It fills the form when a Car arrives in
 * the intent extra "car", then fetches the vehicle type options. The brand comes back from
 * BrandActivity through onActivityResult, and the vehicle type and insurer come from dialogs; each
 * choice keeps its id in the matching view's tag. The confirm button checks the required fields
 * and posts the form, and the screen closes when the server answers with success.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.dialog.CustomCarInsuranceDialog;
import com.cynetra.chetubang.dialog.CustomCarTypeDialog;
import com.cynetra.chetubang.entity.Car;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;
import com.cynetra.chetubang.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加或编辑爱车界面
 */
public class CarAddOrEditActivity extends BaseActivity {
    @ViewID(id = R.id.car_brand_layout)
    private RelativeLayout car_brand_layout;
    @ViewID(id = R.id.car_insurance_layout)
    private RelativeLayout car_insurance_layout;
    @ViewID(id = R.id.vehicle_type_layout)
    private RelativeLayout vehicle_type_layout;
    @ViewID(id = R.id.vehicle_type_txt)
    private TextView vehicle_type_txt;
    /**
     * In edit mode its tag holds the vehicle id, which the modify request sends as vehicle_id.
     */
    @ViewID(id = R.id.license_plate)
    private EditText license_plate;
    /**
     * Shows the model name. Its tag holds the brand id, set from the edited Car or from
     * BrandActivity's result.
     */
    @ViewID(id = R.id.brand)
    private EditText brand;
    @ViewID(id = R.id.isdefault)
    private CheckBox isdefault;
    /**
     * Shows the insurer name, cut to 10 characters plus an ellipsis when longer. Its tag holds the
     * insurer id.
     */
    @ViewID(id = R.id.insurance)
    private EditText insurance;
    @ViewID(id = R.id.vehicle_frame_number)
    private EditText vehicle_frame_number;
    @ViewID(id = R.id.engine_number)
    private EditText engine_number;
    @ViewID(id = R.id.vehicle_register_number)
    private EditText vehicle_register_number;

    /**
     * Vehicle type options, each a map with the keys id and car. getParamNetWork's response
     * appends them and they are handed to CustomCarTypeDialog. The list stays empty until that
     * request succeeds.
     */
    private final List<HashMap<String, String>> vehicle_type = new ArrayList<HashMap<String, String>>();
    private String insuranceName; // 所选保险公司的全名(显示的可能被截短)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_add);
        initViews();
        initEvents();
        init();
        // Runs last, so the type options load after the form is ready. Until they arrive, tapping
        // the type row shows a network toast instead of the dialog.
        getParamNetWork();//获取车辆类型等参数
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("添加或编辑", "确定");

    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // One listener class serves all four clickable views and picks its action by view id.
        findViewById(R.id.rightBtn).setOnClickListener(new myOnClickListener());
        vehicle_type_layout.setOnClickListener(new myOnClickListener());
        car_brand_layout.setOnClickListener(new myOnClickListener());
        car_insurance_layout.setOnClickListener(new myOnClickListener());
    }

    @Override
    protected void init() {
        super.init();
        // A Car extra means edit mode; without it the screen adds a new car.
        Serializable car = getIntent().getSerializableExtra("car");
        if (car != null) {//编辑状态下数据初始化
            // The title text doubles as the mode flag. addOrEditCarNetWork compares it with the
            // add title, so these strings must stay in step with that check.
            setTitle("编辑车辆");
            Car ec = (Car) car;
            vehicle_type_txt.setText(ec.getVehicle_type());
            brand.setText(ec.getVehicle_model());
            brand.setTag(ec.getBrand_id());
            license_plate.setText(ec.getLicense_plate());
            license_plate.setTag(ec.getVehicle_id());

            vehicle_frame_number.setText(ec.getVehicle_frame_number());
            engine_number.setText(ec.getEngine_number());
            vehicle_register_number.setText(ec.getVehicle_register_number());
            insurance.setText(ec.getInsurance());
            insurance.setTag(ec.getInsuranceId());
            // A car that is already the default keeps the box checked and disabled, so it cannot
            // be unset here. Other cars can be made default.
            if ("1".equals(ec.getIsdefault())) {
                isdefault.setChecked(true);
                isdefault.setEnabled(false);
            } else {
                isdefault.setEnabled(true);
            }

        } else {
            setTitle("添加车辆");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // 100 matches the request code used when the brand row opens BrandActivity.
            if (requestCode == 100) {
                brand.setText(data.getStringExtra("brand"));
                brand.setTag(data.getStringExtra("brandId"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 添加或编辑爱车网络请求
    private void addOrEditCarNetWork() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        String urlPrefix = "";
        // Add mode sends user_id, or -1 when no user is logged in. Edit mode sends the vehicle_id
        // kept in the plate field's tag instead.
        if ("添加车辆".equals(getTitle().toString())) {
            urlPrefix = "http://203.0.113.10:7001/services/person/addCar"; //添加
            User user = GlobalData.getInstance().getUser();
            data.put("user_id", user == null ? -1 : user.getUserId());
        } else {
            urlPrefix = "http://203.0.113.10:7001/services/person/modifyCar"; //修改
            data.put("vehicle_id", license_plate.getTag());
        }
        String lp = "" + license_plate.getText();
        // A plate shorter than 7 characters stops here with a toast and no request. For example, a
        // 6-character entry is rejected and a 7-character one goes on.
        if (lp.length() < 7) {
            showToast("车牌号必须为7位到10位");
        } else {
            data.put("license_plate", lp);
            data.put("vehicle_model", "" + brand.getText());
            data.put("brand_id", "" + brand.getTag());
            // Sends the displayed type name; the id stored in the type view's tag is not sent.
            data.put("vehicle_type", "" + vehicle_type_txt.getText());
            data.put("engine_number",  "" +engine_number.getText());
            data.put("vehicle_frame_number", "" + vehicle_frame_number.getText());
            data.put("vehicle_register_number", "" + vehicle_register_number.getText());
            // The checkbox state is sent as the string 1 or 0.
            data.put("isdefault",  isdefault.isChecked() ? "1" : "0");
            // An empty string is sent when no insurer id is set.
            data.put("insurance_id", insurance.getTag() == null ? "" : "" + insurance.getTag());
            // Prefers the full name kept from the dialog over the field text, which may be
            // shortened. For a car opened for edit whose insurer was not picked again, the field
            // text is the stored insurance value.
            data.put("insurance", "" + (insuranceName == null ? insurance.getText() : insuranceName));

            String params = JsonUtils.getParams(data);
            startProgressDialog("数据提交中,请稍后...");
            CustomRequest customRequest = new CustomRequest(urlPrefix, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    stopProgressDialog();
                    showToast("操作成功!");
                    // When this screen was opened from CarManagerActivity, that list reloads in
                    // its onRestart after this screen closes.
                    CarAddOrEditActivity.this.finish();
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
    }

    // 获取车辆类型参数
    private void getParamNetWork() {
        String urlPrefix = "http://203.0.113.10:7001/services/car/options";
        HashMap<String, Object> data = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        // query_type 0 and an empty province_code are fixed values. Only car_type_array is read
        // from the reply.
        data.put("user_id", user == null ? -1 : user.getUserId());
        data.put("query_type", "0");
        data.put("province_code", "");
        String params = JsonUtils.getParams(data);
        CustomRequest customRequest = new CustomRequest(urlPrefix, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("返回参数"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Each entry must have id and car. A missing key or a malformed body
                            // throws, the error is printed, and the entries added so far stay in
                            // the list.
                            JSONArray jsonArray=jsonObject.getJSONArray("car_type_array");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject carTypeJson= (JSONObject) jsonArray.get(i);
                                HashMap<String,String> carType=new HashMap<String, String>();
                                carType.put("id",carTypeJson.getString("id"));
                                carType.put("car",carTypeJson.getString("car"));
                                vehicle_type.add(carType);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(customRequest);
    }

    // 事件源定义
    private class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightBtn://确定
                    System.out.println("确定按钮");
                    // All three required fields must pass StringUtil.inputCheck before anything is
                    // submitted. The && stops at the first field that fails.
                    if (StringUtil.inputCheck(license_plate) && StringUtil.inputCheck(brand)
                            && StringUtil.inputCheck(vehicle_type_txt)) {
                        addOrEditCarNetWork();
                    }
                    break;
                case R.id.car_brand_layout://品牌
                    Intent intent = new Intent(mContext, BrandActivity.class);
                    // The result comes back in onActivityResult with request code 100.
                    startActivityForResult(intent, 100);
                    break;
                case R.id.vehicle_type_layout://车辆类型
                    CustomCarTypeDialog carTypeDialog = new CustomCarTypeDialog();
                    Bundle args = new Bundle();
                    // Opens the picker only once the options have loaded. An empty list means
                    // getParamNetWork has not succeeded yet.
                    if(vehicle_type!=null&&vehicle_type.size()!=0){
                        args.putSerializable("list", (Serializable) vehicle_type);
                        carTypeDialog.setArguments(args);
                        carTypeDialog.setDialogInterface(new CustomCarTypeDialog.DialogInterface() {
                            @Override
                            public void itemOnClick(HashMap<String, String> map) {
                                vehicle_type_txt.setText(map.get("car"));
                                vehicle_type_txt.setTag(map.get("id"));
                                // Clears any error previously set on the type field.
                                vehicle_type_txt.setError(null);
                            }
                        });
                        carTypeDialog.show(getSupportFragmentManager(), "dialog");
                    }else{
                        CarAddOrEditActivity.this.showToast("网络不给力,请检查网络!");
                    }


                    break;
                case R.id.car_insurance_layout://保险公司
                    CustomCarInsuranceDialog carInsuranceDialog = new  CustomCarInsuranceDialog();
                    carInsuranceDialog.setDialogInterface(new CustomCarInsuranceDialog.DialogInterface() {
                        @Override
                        public void itemOnClick(HashMap<String, String> map) {
                            String value=map.get("insurance");
                            // A blank or missing name is ignored and the previous choice stays.
                            if (value!=null&&!"".equals(value.trim())){
                                // A name over 10 characters shows as its first 10 characters plus
                                // "...". For example, a 14-character name shows 10 characters and
                                // the ellipsis, while insuranceName keeps all 14 for submission.
                                if(value.length()>10){
                                    insurance.setText(value.substring(0,10)+"...");
                                }else{
                                    insurance.setText(value);
                                }
                                insurance.setTag(map.get("id"));
                                insuranceName = value;
                            }
                        }
                    });
                    carInsuranceDialog.show(getSupportFragmentManager(), "carInsuranceDialog");
                    break;
            }
        }
    }
}
