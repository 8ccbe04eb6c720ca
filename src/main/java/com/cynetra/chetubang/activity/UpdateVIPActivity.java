/*
 * Screen that lists membership levels the current user can buy and opens a detail screen for the
 * tapped level. onCreate runs initViews, initEvents and init in that order. init starts the level
 * request and then builds the adapter over mDatas, which the response fills. Tapping a row reads
 * the Card stored as the tag of that row's card_name view and passes it as the "card" extra to
 * UpdateVIPInfoActivity.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.UpdateVipAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购买会员界面
 */
public class UpdateVIPActivity extends BaseActivity {

    /**
     * Shared with UpdateVipAdapter. Responses append to it and never clear it, so each load adds
     * its cards after any already present.
     */
    private final List<Object> mDatas = new ArrayList<>();

    private UpdateVipAdapter mAdapter;

    @ViewID(id = R.id.listView)
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_vip);
        initViews();
        initEvents();
        init();
    }


    protected void initViews() {
        super.initViews();
        initActionBarDefault("购买会员", null);
    }

    /**
     * The request is started before mAdapter exists. This works because Volley delivers the
     * response on the main thread after init has returned and mAdapter has been set.
     */
    protected void init() {
        super.init();
        loadMemberLevelsNetWork();
        mAdapter = new UpdateVipAdapter(mApplication, mContext, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter having tagged card_name with a Card. A null tag shows a
                // toast, and a tag of another type fails the cast.
                TextView textview = (TextView) view.findViewById(R.id.card_name);
                Object object = textview.getTag();
                if (null == object) {
                    showToast("会员信息异常,请稍后再试!");
                    return;
                } else {
                    Card card = (Card) object;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The Card goes through the Bundle as Serializable under the key "card", which
                    // UpdateVIPInfoActivity reads back.
                    bundle.putSerializable("card", card);
                    intent.putExtras(bundle);
                    intent.setClass(UpdateVIPActivity.this.mContext, UpdateVIPInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载会员等级列表
     */
    public void loadMemberLevelsNetWork() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        // With no logged-in user the string "0" is sent as the user id.
        map.put("user_id", user != null ? user.getUserId() : "0");
        String params = JsonUtils.getParams(map);
        String url = "http://203.0.113.10:7001/services/card/memberLevels";
        CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopProgressDialog();
                // The body is parsed as a JSON array of Card. A null or empty result only shows a
                // toast and leaves the list as it was.
                List<Card> cards = JsonUtils.fromJson(response, new TypeToken<List<Card>>() {
                }.getType());
                if (null == cards || cards.size() == 0) {
                    showToast("暂无数据!");
                } else {
                    mDatas.addAll(cards);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        executeRequest(request);
        // The progress dialog is opened after the request is queued, and both callbacks close it.
        startProgressDialog("努力加载中,请稍后...");
    }
}
