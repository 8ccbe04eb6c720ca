/*
 * Form for publishing a new inquiry: the user picks a car brand in BrandActivity, fills in model,
 * year, phone and content, then taps the right action-bar button. sendInquiry checks that a brand
 * was chosen and that content is not blank, then builds a JSON body from the form, the logged-in
 * user and the cached location, and posts it. On success it returns RESULT_OK and finishes, which
 * makes InquiryActivity reload its list; on failure it stays open and shows an error toast.
 */
package com.cynetra.chetubang.activity.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布询价界面
 */
public class SendInquiryActivity extends BaseActivity {

    /**
     * Its text holds the chosen brand name and its tag holds the brand id; a null tag means no
     * brand has been picked yet.
     */
    @ViewID(id = R.id.brand)
    private TextView brandView;
    @ViewID(id = R.id.carType)
    private EditText carTypeText;
    @ViewID(id = R.id.yearType)
    private EditText yearTypeText;
    @ViewID(id = R.id.phone)
    private EditText phoneText;
    @ViewID(id = R.id.content)
    private EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_inquiry);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from BrandActivity updates the brand; a cancelled pick keeps the
        // previous choice.
        if (resultCode == RESULT_OK) {
            brandView.setText(data.getStringExtra("brand"));
            brandView.setTag(data.getStringExtra("brandId"));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("发布询价", "确定");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        brandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0; onActivityResult does not check it.
                Intent intent = new Intent(SendInquiryActivity.this, BrandActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightBtn:
                sendInquiry();
                break;
        }
    }

    // 提交询价
    private void sendInquiry() {
        String brandName = brandView.getText().toString();
        // The tag, not the text, decides whether a brand was selected.
        Object brandId = brandView.getTag();
        String carType = carTypeText.getText().toString();
        String yearType = yearTypeText.getText().toString();
        String phone = phoneText.getText().toString();
        String content = contentText.getText().toString();

        if (brandId == null) {
            showToast("请选择车辆品牌");
        } else if ("".equals(content.trim())) {
            showToast("请输入询价内容");
        } else {
            String url = "http://203.0.113.1:7001/services/mobile/publishInquiry";
            JSONObject jsonObject = new JSONObject();
            User user = GlobalData.getInstance().getUser();
            try {
                // Without a logged-in user an empty user_id is posted.
                jsonObject.put("user_id", user == null ? "" : user.getUserId());
                jsonObject.put("content", content);

                // The cached location supplies province, city, district, street address and
                // coordinates for the inquiry.
                Location location = GlobalData.getInstance().getLocationCache();

                jsonObject.put("province", location.getProvince());
                jsonObject.put("city", location.getCity());
                jsonObject.put("area", location.getDistrict());
                jsonObject.put("detailaddress", location.getAddrstr());
                jsonObject.put("longitude", location.getLongitude());
                jsonObject.put("latitude", location.getLatitude());

                // The brand name is sent; the id in the tag only serves the validation above.
                jsonObject.put("car_brand", brandName);
                jsonObject.put("car_ratio", carType);
                jsonObject.put("car_year", yearType);
                // car_ratio and car_modulus both carry the model text.
                jsonObject.put("car_modulus", carType);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = JsonUtils.getParams(jsonObject);

            CustomRequest request = new CustomRequest(url, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            stopProgressDialog();
                            showToast("提交成功");
                            // RESULT_OK lets InquiryActivity's onActivityResult refresh its list.
                            setResult(RESULT_OK);
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The dialog closes on failure too, and the form stays filled so the
                            // user can resend.
                            stopProgressDialog();
                            showToast(VolleyErrorHelper.getMessage(error));
                        }
                    });
            executeRequest(request);
            // The progress dialog is shown right after the request is queued and is closed by
            // whichever callback runs.
            startProgressDialog("提交询价信息中...");
        }
    }

}
