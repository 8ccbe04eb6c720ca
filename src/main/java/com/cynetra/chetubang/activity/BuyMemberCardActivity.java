/*
 * Shows the member card passed in the launching intent and, on confirm, runs a two-step purchase.
 * First it asks the card service to create an order for the displayed amount, tagged with the
 * cached location, the user and the card type. Any order number that comes back is then handed to
 * the payment SDK on a background thread. The SDK's result string returns through mHandler into
 * handleMessage, which cuts it to a status text and toasts it. On success it broadcasts
 * REFRESH_USER_INFO and moves on to UpdatePayPasswordActivity with isNewBuy set.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.user.UpdatePayPasswordActivity;
import com.cynetra.chetubang.alipay.AlipayHelper;
import com.cynetra.chetubang.alipay.Result;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyMemberCardActivity extends BaseActivity implements Handler.Callback {

    @ViewID(id = R.id.card_type_value)
    private TextView card_type_value;
    @ViewID(id = R.id.card_money_value)
    private TextView card_money_value;
    @ViewID(id = R.id.integral_value)
    private TextView integral_value;
    @ViewID(id = R.id.payment_type_value)
    private RadioGroup payment_type_value;
    /**
     * Stays null unless the intent carried a "card" extra; createOrder reads its type id from
     * here.
     */
    private Card card = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_membercard);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void init() {
        super.init();

        // The extra is read twice; this first read only checks that it is present.
        if(getIntent().getSerializableExtra("card") != null){
            card = (Card) getIntent().getSerializableExtra("card");
            card_type_value.setText(card.getCard_name());
            card_money_value.setText(card.getCard_money());
            integral_value.setText(card.getCard_money());        //购买卡的数量也就是积分的数量1:1
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("购买支付", "确认支付");
        ActionBar actionBar = getSupportActionBar();
        actionBar.getCustomView().findViewById(R.id.rightBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightBtn:
                createOrder();
                break;
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        HashMap<String, Object> data = new HashMap<>();
        GlobalData globaldata = GlobalData.getInstance();
        User user = globaldata.getUser();
        if(user == null) {
            showToast("请先登录再进行购买操作!");
            return;
        }

        // The amount is taken from the label filled in init, and payNetWork reads the same label,
        // so the order and the payment carry the same text.
        data.put("amount", card_money_value.getText().toString());
        Location location = globaldata.getLocationCache();
        data.put("province", location.getProvince());
        data.put("city", location.getCity());
        data.put("street", location.getStreet());
        GeoPoint geopoint = globaldata.getGeoPoint();
        // Coordinates are sent as the GeoPoint's E6 integers, which are degrees times one million;
        // for example, 30.5 degrees becomes 30500000.
        data.put("longitude", geopoint.getLongitudeE6());
        data.put("latitude", geopoint.getLatitudeE6());
        data.put("businessId", "0");
        data.put("userId", user.getUserId());
        data.put("memlvlid", card.getCard_type_id());

        // This overload of getParams takes an extra code that the other screens' plain getParams
        // calls do not pass.
        String requestBody = JsonUtils.getParams(data, 2003);
        String url = "http://203.0.113.10:7005/card/service";
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            // An empty res_code is treated as a failure and its res_msg is shown;
                            // any other code is treated as success.
                            if("".equals(res_code)){
                                showToast(jsonObject.getString("res_msg"));
                            }else{
                                String order_num = "";
                                // order_number is optional in the reply. When it is missing or
                                // empty the purchase stops here with no message.
                                if(jsonObject.has("order_number")){
                                    order_num = jsonObject.getString("order_number");
                                }
                                if(!TextUtils.isEmpty(order_num)){
                                    payNetWork(order_num);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("订单创建失败,请稍后再试!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        // Sets a 30 s timeout with one retry. Volley adds timeout times multiplier before
        // retrying, so a multiplier of 1.0 makes the second attempt wait 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        executeRequest(request);
    }

    /**
     * 开始支付
     */
    private void payNetWork(String orderNum){
        // The order number and displayed amount are combined with fixed subject and body texts.
        // The result is final so that the thread below can capture it.
        final String orderInfo = AlipayHelper.getmInstance().createOrderInfo(orderNum, "购卡", "用户购买权益卡", card_money_value.getText().toString());

        // pay runs off the main thread, and its result string is posted back to mHandler as
        // msg.obj with what = 0.
        Thread payThread = new Thread() {
            public void run() {
                AliPay alipay = new AliPay(BuyMemberCardActivity.this, mHandler);
                String result = alipay.pay(orderInfo);
                Message msg = mHandler.obtainMessage(0, result);
                msg.sendToTarget();
            }
        };
        payThread.start();
    }

    /**
     * The handler is created with this activity as its callback on the thread that builds the
     * activity, so handleMessage runs on the main thread, where toasts and startActivity are
     * allowed.
     */
    Handler mHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // msg.obj is the raw result string posted by payThread.
            Result payResult = new Result((String) msg.obj);
            payResult.parseResult();
            String status = payResult.getStatus();
            // Keeps only the text before the first "(", so "abc(1)" becomes "abc". A status with
            // no "(" makes substring throw, which ends in the catch below.
            status = status.substring(0, status.indexOf("("));
            if(status == null || "".equals(status.trim())){
                showToast("网络异常!");
                return true;
            }
            showToast(status);
            // Only this exact text counts as success. The broadcast lets other screens reload the
            // user, and the next screen is told that the card was just bought.
            if("操作成功".equals(status)){
                Intent mIntent = new Intent("REFRESH_USER_INFO");
                sendBroadcast(mIntent);
                Intent intent = new Intent(mContext, UpdatePayPasswordActivity.class);
                intent.putExtra("isNewBuy", true);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            showToast("网络异常!");
        }
        return true;
    }
}
