/*
 * Shows one inquiry and the seller replies to it in a paged, pull-to-refresh list. The inquiry id
 * arrives as an intent extra, and each refresh or load-more calls getReplyContent with that id and
 * the current pageIndex. One response carries both the inquiry and a seller_replys array: on page
 * 0 mDatas is rebuilt with the Inquiry first and its replies after it, while later pages only
 * append replies. mDatas is therefore a mixed list of Inquiry and InquiryReply objects that
 * InquiryInfoAdapter renders.
 */
package com.cynetra.chetubang.activity.inquiry;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.InquiryInfoAdapter;
import com.cynetra.chetubang.entity.Inquiry;
import com.cynetra.chetubang.entity.InquiryReply;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

// 商户回复询价界面
public class InquiryInfoActivity extends BaseActivity {

    /**
     * Typed as Object because index 0 holds the Inquiry and the remaining entries hold
     * InquiryReply objects.
     */
    private final List<Object> mDatas = new ArrayList<Object>();
    private InquiryInfoAdapter mAdapter;

    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;

    /**
     * Set from the inquiryId extra; it defaults to 0 when the extra is absent.
     */
    private int inquiryId;
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_info);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("商家询价回复", null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes the next response rebuild the list with the inquiry at the top.
                pageIndex = 0;
                getReplyContent();
            }

            @Override
            public void onLoadMore() {
                // On failure the error handler steps this back so the same page is retried.
                pageIndex += 1;
                getReplyContent();
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // Read before the first refresh so the initial request carries the right id.
        inquiryId = getIntent().getIntExtra("inquiryId", 0);
        mAdapter = new InquiryInfoAdapter(mApplication, mContext, mDatas);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.onManualRefresh();
    }

    private void getReplyContent() {
        String url = "http://203.0.113.1:7001/services/mobile/gainInquiryInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inquiry_id", inquiryId);
            jsonObject.put("page_index", pageIndex);
            jsonObject.put("page_size", 12);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = JsonUtils.getParams(jsonObject);

        CustomRequest request = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mRefreshListView.onRefreshComplete();
                        // The full response object is parsed as the Inquiry itself; only the
                        // seller_replys field is taken out separately for the reply list.
                        String inquiryJson = response;
                        String replyJson = null;
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject.has("seller_replys")) {
                                replyJson = responseObject.getString("seller_replys");
                            } else {
                                // A response without seller_replys is treated as an empty reply
                                // array, so only the inquiry is shown.
                                replyJson = "[]";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Inquiry inquiry = JsonUtils.fromJson(inquiryJson, Inquiry.class);
                        List<InquiryReply> inquiryReplies = JsonUtils.fromJson(replyJson, new TypeToken<List<InquiryReply>>() {}.getType());
                        // Only page 0 re-adds the Inquiry; later pages append replies below the
                        // existing ones.
                        if (pageIndex == 0) {
                            mDatas.clear();
                            mDatas.add(inquiry);
                        }
                        if (inquiryReplies != null) {
                            mDatas.addAll(inquiryReplies);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the advance from onLoadMore; page 0 is never moved below zero.
                        if (pageIndex > 0) {
                            pageIndex -= 1;
                        }
                        mRefreshListView.onRefreshComplete();
                        showToast(VolleyErrorHelper.getMessage(error));
                    }
                });
        executeRequest(request);
    }

}
