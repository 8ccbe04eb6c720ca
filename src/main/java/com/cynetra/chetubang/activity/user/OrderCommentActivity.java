/*
 * Lets the user score and review an order. The action-bar right button checks the rating and text,
 * then posts them to the review service with the user id and the order number. The order number
 * comes from the "order_number" intent extra, read in init after initViews and initEvents. On
 * success the activity returns RESULT_OK to its caller and finishes. On failure it stays open with
 * the input intact.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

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

/**
 * 订单评论
 */
public class OrderCommentActivity extends BaseActivity {

    @ViewID(id = R.id.comment_score)
    private RatingBar comment_score;
    @ViewID(id = R.id.comment_content)
    private EditText comment_content;

    /**
     * Replaced in init by the intent extra, which getStringExtra returns as null when the caller
     * did not supply it.
     */
    private String order_number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void init() {
        super.init();

        order_number = getIntent().getStringExtra("order_number");
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("订单评价", "确定");
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // Looks up the right button in the action bar's custom view and routes its clicks to
        // onClick below.
        getSupportActionBar().getCustomView().findViewById(R.id.rightBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rightBtn:

                // Ratings below 1, such as 0 or 0.5, are rejected before any network call.
                if(comment_score.getRating() < 1) {
                    showToast("请打分!");
                    return;
                }

                // Content is checked after trimming, so a text of only spaces counts as empty.
                if(comment_content.getText() == null || "".equals(comment_content.getText().toString().trim())) {
                    showToast("请输入评论信息!");
                    return;
                }

                orderCommentNetWork();
                break;

            default:
                break;
        }
    }

    /**
     * 提交评论到网络
     */
    private void orderCommentNetWork() {

        HashMap<String, Object> data = new HashMap<>();
        User user = GlobalData.getInstance().getUser();
        // The login check runs after the input checks, so a logged-out user is told about a
        // missing score or text first.
        if(user == null) {
            showToast("请登录后再执行该操作!");
            return;
        }
        else {
            data.put("user_id",user.getUserId()); //用户id
        }

        data.put("order_number",order_number); //订单编号
        // The rating goes out as the RatingBar's float value under the key "starts", e.g. 4.5 for
        // four and a half stars.
        data.put("starts",comment_score.getRating()); //评分
        data.put("content",comment_content.getText().toString().trim()); //评论
        String requestBody = JsonUtils.getParams(data);

        String url = "http://203.0.113.10:7001/services/seller/submitReview";
        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        stopProgressDialog();
                        // The response body is never read. Any successful reply counts as a
                        // submitted review and sets RESULT_OK for the caller.
                        setResult(Activity.RESULT_OK);
                        showToast("评论成功!");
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
        startProgressDialog("提交中...");
    }
}
