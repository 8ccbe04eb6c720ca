/*
 * Shows one system message in detail. The message id arrives as the "message_id" intent extra and
 * is posted as a JSON body. The parsed title, time and content are written into three TextViews.
 * init checks the id before any request is made, and a progress dialog covers the time the request
 * is in flight.
 */
package com.cynetra.chetubang.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.SystemMessage;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

/**
 * 系统消息详情
 */
public class MessageInfoActivity extends BaseActivity {

    @ViewID(id = R.id.message_title)
    private TextView message_title;
    @ViewID(id = R.id.message_time)
    private TextView message_time;
    @ViewID(id = R.id.message_content)
    private TextView message_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);

        initViews();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("系统消息", null);
    }

    @Override
    protected void init() {
        super.init();

        // A missing or whitespace-only id, such as "  ", takes the toast branch and no request is
        // sent.
        String message_id = getIntent().getStringExtra("message_id");

        if(message_id != null && !"".equals(message_id.trim()))
            getSystemMessageInfoNetWork(message_id);
        else
            showToast("获取消息内容异常,请稍后再试!");
    }

    /**
     * 从网络获取消息内容
     * @param message_id
     */
    private void getSystemMessageInfoNetWork(String message_id) {
        String url = "http://203.0.113.10:7001/services/system/gainSystemMessageInfo";

        HashMap<String, Object> data = new HashMap<>();
        data.put("message_id", message_id);
        // JsonUtils.getParams turns the map into the request body, whose only key is message_id.
        String requestBody = JsonUtils.getParams(data);

        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopProgressDialog();

                        SystemMessage systemMessage = JsonUtils.fromJson(response, SystemMessage.class);
                        // A response that parses to nothing leaves the three fields unchanged and
                        // only shows a toast.
                        if(systemMessage == null){
                            showToast("没有找到相关消息!");
                            return;
                        }

                        message_title.setText(systemMessage.getTitle());
                        message_time.setText(systemMessage.getTime());
                        message_content.setText(systemMessage.getContent());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                // Shows the raw Volley error message, where OrderCommentActivity passes the error
                // through VolleyErrorHelper.
                showToast(error.getMessage());
            }
        });
        executeRequest(request);
        // The dialog starts after the request is queued, and both callbacks stop it.
        startProgressDialog("努力加载中,请稍后...");
    }
}
