/*
 * Lets the user top up an account balance through Alipay. init fills a card spinner with either
 * the single card passed in the "card" extra or, if there is none, the member_card list returned
 * by a login request. Each radio button copies its label into the pay amount and points fields,
 * and the action bar's right button calls createOrder. A successful order response hands its order
 * number to payNetWork, which runs the payment on a background thread and posts the result to
 * handler, so handleMessage runs on the thread that built the activity. A success status triggers
 * refreshUserNetWork, which logs in again, saves the user, broadcasts REFRESH_USER_INFO and closes
 * the screen.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.alipay.AlipayHelper;
import com.cynetra.chetubang.alipay.Result;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,
        Handler.Callback {

    /**
     * Made visible only by initCardItem, once the spinner has card ids.
     */
    @ViewID(id = R.id.cards_layout)
    private TableRow cards_layout;
    /**
     * Shows the same text as paymount, because every radio case sets both fields to the chosen
     * radio's label.
     */
    @ViewID(id = R.id.integral)
    private TextView integral;
    // 支付金额
    @ViewID(id = R.id.paymount)
    private TextView paymount;
    // 充值
    @ViewID(id = R.id.radio0)
    private RadioButton radio0;
    @ViewID(id = R.id.radio1)
    private RadioButton radio1;
    @ViewID(id = R.id.radio2)
    private RadioButton radio2;
    @ViewID(id = R.id.radio3)
    private RadioButton radio3;
    @ViewID(id = R.id.radio4)
    private RadioButton radio4;
    @ViewID(id = R.id.radio5)
    private RadioButton radio5;
    @ViewID(id = R.id.radio6)
    private RadioButton radio6;
    @ViewID(id = R.id.radio7)
    private RadioButton radio7;

    /**
     * Holds the card ids. Its selected item decides whether createOrder sends a card number or an
     * empty one.
     */
    @ViewID(id = R.id.card_num)
    private Spinner card_num;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void init() {
        super.init();
        Serializable obj = getIntent().getSerializableExtra("card");
        // With no card passed, the card list comes from a login request and is filled in
        // asynchronously.
        if (obj == null) {
            getMemberCardsNetWork();
        } else {
            Card card = (Card) obj;
            // A card with a null or empty id adds no spinner items. The selection then stays null,
            // and orders go out with an empty card number.
            if (card.getMember_card_id() != null
                    && card.getMember_card_id().length() > 0) {
                initCardItem(new String[] { card.getMember_card_id() });
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("账户充值", "支付宝支付");
        ActionBar actionBar = getSupportActionBar();
        View view = actionBar.getCustomView();
        // The custom action bar view's right button, labelled for Alipay payment, reaches onClick
        // as R.id.rightBtn.
        view.findViewById(R.id.rightBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.radio0:
                // The label text itself is the amount. For example, a radio reading "100" makes
                // paymount and integral both "100", and that string is sent as amount.
                paymount.setText(radio0.getText());
                integral.setText(radio0.getText());
                break;
            case R.id.radio1:
                paymount.setText(radio1.getText());
                integral.setText(radio1.getText());
                break;
            case R.id.radio2:
                paymount.setText(radio2.getText());
                integral.setText(radio2.getText());
                break;
            case R.id.radio3:
                paymount.setText(radio3.getText());
                integral.setText(radio3.getText());
                break;
            case R.id.radio4:
                paymount.setText(radio4.getText());
                integral.setText(radio4.getText());
                break;
            case R.id.radio5:
                paymount.setText(radio5.getText());
                integral.setText(radio5.getText());
                break;
            case R.id.radio6:
                paymount.setText(radio6.getText());
                integral.setText(radio6.getText());
                break;
            case R.id.radio7:
                paymount.setText(radio7.getText());
                integral.setText(radio7.getText());
                break;
            case R.id.rightBtn:
                // 创建服务端订单
                if (card_num.getSelectedItem() != null&& !"".equals(card_num.getSelectedItem().toString().trim())) {
                    createOrder(card_num.getSelectedItem().toString(),paymount.getText().toString());
                } else {
                    createOrder("",paymount.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        radio0.setOnClickListener(this);
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radio4.setOnClickListener(this);
        radio5.setOnClickListener(this);
        radio6.setOnClickListener(this);
        radio7.setOnClickListener(this);
    }

    private void createOrder(String cardNum, String amount) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        GlobalData globaldata = GlobalData.getInstance();
        User user = globaldata.getUser();
        // Returns before any request is sent when no user is logged in.
        if (user == null) {
            showToast("获取当前登陆用户信息失败!");
            return;
        }
        data.put("amount", amount);
        data.put("cardNum", cardNum);
        data.put("rightsNum", "01");
        // Location and geo point come from the values cached in GlobalData. Coordinates are sent
        // in E6 integer form, so a longitude of 116.4 is sent as 116400000.
        Location location = globaldata.getLocationCache();
        data.put("province", location.getProvince());
        data.put("city", location.getCity());
        data.put("street", location.getStreet());
        GeoPoint geopoint = globaldata.getGeoPoint();
        data.put("longitude", geopoint.getLongitudeE6());
        data.put("latitude", geopoint.getLatitudeE6());

        data.put("businessId", "0"); // 商家信息，默认格式为 0
        data.put("userId", user.getUserId());
         // Without a card number the order also carries memlvlid "1".
         if (cardNum == null || "".equalsIgnoreCase(cardNum)) {
             data.put("memlvlid", "1");
         }

        String params = null;
        // The card number picks the request code: an empty one uses 2003 and a present one uses
        // 2001.
        if (cardNum == null || "".equalsIgnoreCase(cardNum)) {
            // 创建服务端订单
            params = JsonUtils.getParams(data, 2003);
        } else {
            //创建订单
            params = JsonUtils.getParams(data, 2001);
        }
        String url = "http://203.0.113.10:7005/card/service/";
        CustomRequest jsonRequest = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            // An empty res_code counts as failure, and res_msg is shown. Any other
                            // code goes on to payment only if order_number is present and
                            // non-empty; otherwise nothing visible happens.
                            if ("".equalsIgnoreCase(res_code)) {
                                showToast(jsonObject.getString("res_msg"));
                            } else {
                                String order_number = "";
                                if (jsonObject.has("order_number")) {
                                    order_number = jsonObject
                                            .getString("order_number");
                                }
                                if (!TextUtils.isEmpty(order_number)) {
                                    payNetWork(order_number);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        // Sets a 30-second timeout and one retry, so the order request is sent at most twice.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,1.0f));
        executeRequest(jsonRequest);

    }

    /**
     * Replaces any previous adapter. The card row is made visible only here, so it keeps its
     * layout visibility until ids arrive.
     */
    private void initCardItem(String[] cards) {
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        card_num.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        cards_layout.setVisibility(View.VISIBLE);
    }

    private void getMemberCardsNetWork() {
        startProgressDialog("数据加载中,请稍候...");
        String url = "http://203.0.113.10:7001/services/mobile/login";
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Stored credentials: index 0 is the account and index 1 the password.
        String user[] = GlobalData.getInstance().getUsernameAndPassword();
        data.put("account", user[0]);
        data.put("password", user[1]);
        data.put("mobile_serial", mApplication.getDeviceID());

        String params = JsonUtils.getParams(data);
        CustomRequest jsonRequest = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("member_card")) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("member_card");
                                // Joins the ids with commas and later splits them back apart. For
                                // example, ids "A1" and "B2" give "A1,B2" and two spinner items.
                                String cards = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    if ("".equals(cards)) {
                                        cards = obj.getString("member_card_id");
                                    } else {
                                        cards = cards+ (","+ obj.getString("member_card_id"));
                                    }
                                }
                                // An empty member_card array leaves the spinner without an
                                // adapter.
                                if (!"".equals(cards)) {
                                    initCardItem(cards.split(","));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();

                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(jsonRequest);
    }


    private void payNetWork(final String orderNum) {
        // The order info combines the order number from createOrder with the amount currently
        // shown in paymount.
        final String orderInfo = AlipayHelper.getmInstance().createOrderInfo(orderNum, "充值","帐户购买邦币",paymount.getText().toString());
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AliPay 对象
                AliPay alipay = new AliPay(RechargeActivity.this, handler);
                // 调用支付接口
                String result = alipay.pay(orderInfo);

                Message msg = handler.obtainMessage(0, result);
                msg.sendToTarget();
            }
        };
        // 在后台线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with this as its callback on the thread that initializes the activity, so results
     * posted from payThread are handled there by handleMessage.
     */
    private final Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {

        try {
            Result result = new Result((String) msg.obj);
            result.parseResult();
            String status = result.getStatus();
            // Keeps only the text before the first "(", so "abc(1)" becomes "abc". With no "(",
            // substring throws and the catch shows the network-error toast.
            status = status.substring(0,status.indexOf("("));
            if (status != null && !"".equals(status.trim())) {
                // Only the exact success text refreshes the user. Any other status is shown as a
                // toast.
                if ("操作成功".equals(status)) {
                    refreshUserNetWork();
                } else {
                    showToast(status);
                }
            } else {
                showToast("网络异常!");
            }
        } catch (Exception e) {
            showToast("网络异常!");
        }
        // The message is reported as handled in every case.
        return true;
    }

    /**
     * Repeats the login request used by getMemberCardsNetWork, without a progress dialog, to fetch
     * the updated user after payment.
     */
    public void refreshUserNetWork() {

        String url = "http://203.0.113.10:7001/services/mobile/login";
        HashMap<String, Object> data = new HashMap<String, Object>();
        String strings[] = GlobalData.getInstance().getUsernameAndPassword();
        data.put("account", strings[0]);
        data.put("password", strings[1]);
        data.put("mobile_serial", mApplication.getDeviceID());
        String params = JsonUtils.getParams(data);

        CustomRequest jsonRequest = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is saved as the user. Receivers of REFRESH_USER_INFO
                        // are then told to reload, and this screen closes.
                        GlobalData.getInstance().saveUser(response);
                        sendBroadcast(new Intent("REFRESH_USER_INFO"));
                        showToast("操作成功!");
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This listener shows the error's own message rather than the text from
                // VolleyErrorHelper.
                showToast(error.getMessage());
            }
        });
        executeRequest(jsonRequest);
    }
}
