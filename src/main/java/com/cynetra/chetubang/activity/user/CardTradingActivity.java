/*
 * Shows the paged transaction history of the card passed in the intent extra "card". The
 * RefreshListView drives the paging: onRefresh resets page_index to 0 and onLoadMore increments
 * it. Both then call getCardBusinessListNetWork, which asks for pages of 10 records and fills
 * mDatas, the list behind mAdapter. An empty first page closes the screen with a toast.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.CashTradingAdapter;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.CashTrading;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 邦币卡交易明细
 */
public class CardTradingActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    @ViewID(id = R.id.card_num)
    private TextView card_num;
    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;
    @ViewID(id = R.id.card_type_img)
    private ImageView card_type_img;

    /**
     * Zero-based index of the page to request. It is lowered again when a load-more request fails.
     */
    private int page_index;
    private CashTradingAdapter mAdapter;
    private Card card;
    /**
     * Shared with CashTradingAdapter; changes here show after notifyDataSetChanged.
     */
    private final List<CashTrading> mDatas = new ArrayList<CashTrading>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_trading);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        super.initViews();
        card  = (Card) getIntent().getSerializableExtra("card");
        initActionBarDefault("邦币卡消费明细", null);
        mAdapter = new CashTradingAdapter(mApplication, mContext, mDatas);
        mRefreshListView.setAdapter(mAdapter);
        mRefreshListView.setOnRefreshListener(this);
        if(null != card ) {
            card_num.setText("NO. " + card.getMember_card_id());
        }
        // Asks for the first load as soon as the views are set up.
        mRefreshListView.onManualRefresh();
    }


    @Override
    protected void initEvents() {
        super.initEvents();
        mRefreshListView.setOnRefreshListener(this);
    }

    // 获取邦币卡消费明细网络请求
    private void getCardBusinessListNetWork() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("page_index",page_index);
        data.put("page_size",10);
        // The card passed in the intent is needed here; its member card id selects the records.
        data.put("card_num",card.getMember_card_id());
        String params = JsonUtils.getParams(data);
        String urlPrefix = "http://203.0.113.10:7001/services/mobile/gainUserBusinessList";
        CustomRequest customRequest = new CustomRequest(urlPrefix, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRefreshListView.onRefreshComplete();
                // A reply that starts with { is taken as no data rather than a list. On the first
                // page the screen closes; on later pages nothing changes.
                if (response.startsWith("{")) {
                    if (page_index == 0) {
                        showToast("暂无相关数据!");
                        CardTradingActivity.this.finish();
                    }
                } else {
                    Type type = new TypeToken<List<CashTrading>>() {}.getType();
                    List<CashTrading>  mList = JsonUtils.fromJson(response, type);
                    if (page_index == 0 && (mList == null || mList.isEmpty())) {
                        showToast("暂无相关数据!");
                        CardTradingActivity.this.finish();
                    } else {
                        // A refresh replaces the rows and a load-more appends to them. For
                        // example, page 0 clears the list, while page 2 adds up to 10 records
                        // after the first 20.
                        if (page_index == 0) mDatas.clear();
                        if (null != mList && mList.size() != 0) {
                            mDatas.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshListView.onRefreshComplete();
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again. For example, a failing page 3 leaves page_index at 2.
                if (page_index > 0) page_index--;
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(customRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a started activity triggers the list's manual refresh.
        if (resultCode == Activity.RESULT_OK) {
            System.out.println("刷新列表.....");
            mRefreshListView.onManualRefresh();
        }
    }

    @Override
    public void onRefresh() {
        page_index = 0 ;
        getCardBusinessListNetWork();
    }

    @Override
    public void onLoadMore() {
        page_index++;
        getCardBusinessListNetWork();
    }
}
