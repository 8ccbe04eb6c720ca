/*
 * Lets a signed-in user bind a physical card by card number and password. The action bar's right
 * button checks both fields and then posts them with the cached user's id. A successful bind then
 * repeats the login call with the stored credentials so that the cached user is replaced. The
 * progress dialog started when the bind request is queued is closed by whichever callback ends
 * that chain. Success then broadcasts REFRESH_USER_INFO and closes the screen.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

import me.mivolix.clearedittext.ClearEditText;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    @ViewID(id = R.id.member_card)
    private ClearEditText member_card;
    @ViewID(id = R.id.card_password)
    private ClearEditText card_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The right button is looked up in the custom view that initActionBarDefault installs, so
        // this lookup has to come after that call.
        initActionBarDefault("绑定实物卡", "确定");
        ActionBar actionBar = getSupportActionBar();
        actionBar.getCustomView().findViewById(R.id.rightBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightBtn:
                // Each empty field stops the submit with its own prompt, and break leaves the
                // switch before any request is made.
                if(TextUtils.isEmpty(member_card.getText())){
                    showToast("请输入卡号!");
                    break;
                }
                if(TextUtils.isEmpty(card_password.getText())){
                    showToast("请输入卡号密码!");
                    break;
                }
                bindingUserCardNetWork();
                break;
        }
    }

    /**
     * 手动绑定实物卡
     */
    private void bindingUserCardNetWork(){
        HashMap<String, Object> data = new HashMap<>();
        GlobalData globaldata = GlobalData.getInstance();
        User user = globaldata.getUser();
        // Without a cached user there is no user_id to send, so nothing is posted.
        if(user == null){
            showToast("获取当前登陆用户信息失败!");
            return;
        }
        data.put("member_card_id", member_card.getText().toString());
        data.put("card_password", card_password.getText().toString());
        data.put("user_id", user.getUserId());

        String requestBody = JsonUtils.getParams(data);
        String url = "http://203.0.113.10:7001/services/card/bindingUserCard";
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bind reply is not parsed. The user is fetched again instead, and the
                        // progress dialog stays up until that second call ends.
                        refreshUserNetWork();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });

        executeRequest(request);
        // The dialog is started after queuing because Volley delivers both callbacks later on the
        // main thread, where they can still close it.
        startProgressDialog("请稍候...");
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserNetWork() {
        String url = "http://203.0.113.10:7001/services/mobile/login";
        HashMap<String, Object> data = new HashMap<>();
        String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
        data.put("account", usernameAndPassword[0]);
        data.put("password", usernameAndPassword[1]);
        data.put("mobile_serial", mApplication.getDeviceID());
        String requestBody = JsonUtils.getParams(data);
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The user is saved before the broadcast, so receivers that read
                        // GlobalData see the new data.
                        GlobalData.getInstance().saveUser(response);
                        stopProgressDialog();
                        sendBroadcast(new Intent("REFRESH_USER_INFO"));
                        showToast("操作成功!");
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(error.getMessage());
            }
        });

        executeRequest(request);
    }
}
