/*
 * Collects free-text feedback and posts it, with the signed-in user's id and an empty title, to
 * the feedback service. Success toasts and closes the screen, while failure toasts the Volley
 * error; both dismiss the progress dialog started after the request is queued.
 */
package com.cynetra.chetubang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class FeedbackActivity extends BaseActivity {

    @ViewID(id = R.id.content)
    private EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("意见反馈", "完成");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightBtn:
                feedback();
                break;
        }
    }

    /**
     * 用户反馈
     */
    private void feedback() {
        String content = contentText.getText().toString();
        // Whitespace-only input counts as empty and is rejected before the login check.
        if("".equals(content.trim())){
            showToast("请输入反馈内容");
            return;
        }

        String url  = "http://203.0.113.10:7001/services/mobile/feedback";
        HashMap<String, Object> data = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        // A missing user stops the submit here, before anything is sent.
        if(user == null){
            showToast("请先登录再执行该操作!");
            return;
        }
        // The title is sent as an empty string; only the content comes from the form.
        data.put("user_id", user == null ? 0 : user.getUserId());
        data.put("title", "");
        data.put("content", content);
        String requestBody = JsonUtils.getParams(data);
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply body is not read, so any successful HTTP response counts as a
                        // successful submit.
                        stopProgressDialog();
                        showToast("成功提交反馈");
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(request);
        // The dialog is started after queuing because Volley delivers the callbacks later on the
        // main thread, where they close it.
        startProgressDialog("提交中...");
    }

}
