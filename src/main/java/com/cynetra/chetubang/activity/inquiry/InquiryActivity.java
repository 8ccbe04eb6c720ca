/*
 * Shows the user's inquiries as a paged, pull-to-refresh list, filtered by a two-way radio choice.
 * Every load goes through getInquiry, which posts user_id, page_index, page_size and type, then
 * either replaces mDatas (page 0) or appends to it and tells mAdapter to redraw. The refresh
 * listener resets pageIndex to 0 and load-more advances it, so pageIndex and type are the shared
 * state each request reads. Tapping an item opens InquiryInfoActivity with its id, and the right
 * action-bar button opens SendInquiryActivity, whose RESULT_OK causes a fresh reload.
 */
package com.cynetra.chetubang.activity.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.InquiryAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Inquiry;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *　询价列表界面
 *
 */
public class InquiryActivity extends BaseActivity {

    /**
     * Backing list shared with mAdapter; it is only changed in place (clear and addAll), so the
     * adapter keeps the same reference.
     */
    private final List<Inquiry> mDatas = new ArrayList<Inquiry>();
    private InquiryAdapter mAdapter;

    @ViewID(id = R.id.radioGroup)
    private RadioGroup mRadioGroup;
    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;

    /**
     * Inquiry category sent as type: 1 for radio0, 2 for radio1.
     */
    private int type = 1;
    /**
     * Zero-based page number; 0 means the next response replaces the list, and higher values
     * append to it.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child returning RESULT_OK, such as
        // SendInquiryActivity after a successful post, triggers a reload.
        if (resultCode == RESULT_OK) {
            mRefreshListView.onManualRefresh();
            mRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("询价", "发布询价");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two radios leave type unchanged but still reload.
                switch (checkedId) {
                    case R.id.radio0:
                        type = 1;
                        break;
                    case R.id.radio1:
                        type = 2;
                        break;
                }
                // Reloads the list for the new type and scrolls back to the first row.
                mRefreshListView.onManualRefresh();
                mRefreshListView.setSelection(0);
            }
        });
        mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                getInquiry();
            }

            @Override
            public void onLoadMore() {
                // Advances the page before requesting; the error handler undoes this if the
                // request fails.
                pageIndex += 1;
                getInquiry();
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, InquiryInfoActivity.class);
                // Subtracts one from the clicked position to index mDatas, so position 1 opens
                // mDatas[0].
                intent.putExtra("inquiryId", mDatas.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // The adapter is attached before the first refresh so the first response has a view to
        // notify.
        mAdapter = new InquiryAdapter(mApplication, mContext, mDatas);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.onManualRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rightBtn:
                Intent intent = new Intent(this, SendInquiryActivity.class);
                // Request code 0; onActivityResult ignores it and reacts to RESULT_OK alone.
                startActivityForResult(intent, 0);
                break;
        }
    }

    // 获取询价信息
    private void getInquiry() {
        String url = "http://203.0.113.1:7001/services/mobile/gainUserInquirys";
        JSONObject jsonObject = new JSONObject();
        User user = GlobalData.getInstance().getUser();
        try {
            // With no logged-in user an empty user_id is sent rather than skipping the request.
            jsonObject.put("user_id", user == null ? "" :user.getUserId());
            jsonObject.put("page_index", pageIndex);
            // Pages hold 12 items; for example page_index 2 asks for the third block of 12.
            jsonObject.put("page_size", 12);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = JsonUtils.getParams(jsonObject);

        CustomRequest request = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Ends the refresh or load-more indicator before touching the data.
                        mRefreshListView.onRefreshComplete();
                        List<Inquiry> inquiries = JsonUtils.fromJson(response, new TypeToken<List<Inquiry>>() {}.getType());
                        // pageIndex is read when the response arrives, so a page-0 result clears
                        // earlier rows before the new ones are added.
                        if (pageIndex == 0) {
                            mDatas.clear();
                        }
                        // A null parse result adds nothing, but the adapter is still notified.
                        if (inquiries != null) {
                            mDatas.addAll(inquiries);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Rolls back a failed load-more so the next attempt re-requests the same
                        // page: if page 2 fails pageIndex drops to 1, and the next load-more asks
                        // for 2 again; page 0 stays at 0.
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
