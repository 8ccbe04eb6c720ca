/*
 * Shows one member card passed in the "card" extra and lists that card's rights, which it fetches
 * from the card service. init fills the header from the Card fields and picks a background and
 * icon by card type id. It then calls loadMemberRightsNetWork, whose listener appends the parsed
 * rights to mDatas, the list shared with RightAdapter, and refreshes the ListView. The buy button
 * hands the same Card to RechargeActivity under the same "card" key.
 */
package com.cynetra.chetubang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardInfoActivity extends BaseActivity {

    /**
     * Set once in onCreate from the launching intent. init and the buy button both read it, so it
     * must be assigned before init runs.
     */
    Card card = null;
    /**
     * Shared by the network listener, which appends rights maps, and RightAdapter, which reads
     * them. It is never cleared, so each load adds to what is already listed.
     */
    private final List<Object> mDatas = new ArrayList<Object>();
    private RightAdapter mAdapter;

    @ViewID(id = R.id.ico_layout)
    private LinearLayout ico_layout;
    @ViewID(id = R.id.level_ico)
    private ImageView level_ico;
    @ViewID(id = R.id.card_type)
    private TextView card_type;
    @ViewID(id = R.id.activation_time)
    private TextView activation_time;
    @ViewID(id = R.id.overdue_time)
    private TextView overdue_time;
    @ViewID(id = R.id.channel)
    private TextView channel;
    @ViewID(id = R.id.card_right)
    private TextView card_right;
    @ViewID(id = R.id.currency_value)
    private TextView currency_value;
    @ViewID(id = R.id.buy_btn)
    private Button buy_btn;
    @ViewID(id = R.id.listView)
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card_info);
        // Read before init, which dereferences card without a null check of its own.
        card = (Card) getIntent().getExtras().getSerializable("card");
        initViews();
        initEvents();
        init();
    }

    private class myOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_btn:
                    // 购买会员卡
                    Bundle bundle = new Bundle();
                    // RechargeActivity.init looks up this same key. With a card present it offers
                    // only this card's id instead of fetching the user's cards.
                    bundle.putSerializable("card",card);
                    startActivity(new Intent(mContext, RechargeActivity.class).putExtras(bundle));
                    break;
            }
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        buy_btn.setOnClickListener(new myOnclickListener());
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("会员卡详情",null);
    }

    @Override
    protected void init() {
        super.init();
        // Separate ifs test the type id. An id other than 4, 5, 1 or 6 leaves the layout's default
        // background and icon untouched.
        if ("4".equals(card.getCard_type_id())) {
            // 橙卡
            ico_layout.setBackgroundResource(R.drawable.orange_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_2);
        }
        if ("5".equals(card.getCard_type_id())) {
            // 蓝卡
            ico_layout.setBackgroundResource(R.drawable.blue_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_3);
        }
        if ("1".equals(card.getCard_type_id())) {
            // 粉卡
            ico_layout.setBackgroundResource(R.drawable.pink_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_4);
        }

        if ("6".equals(card.getCard_type_id())) {
            // 蓝卡
            ico_layout.setBackgroundResource(R.drawable.blues_card_bg);
            level_ico.setImageResource(R.drawable.blues_card_icons2x);
        }

        card_type.setText(card.getCard_level());
        activation_time.setText(card.getOpenDate());  // 激活时间
        overdue_time.setText(card.getEnddate()); // 到期时间
        channel.setText(card.getChannelname());  // 渠道
        // channel may be overwritten later by buyChannel from the rights response.
        currency_value.setText(card.getBal()); // 账户余额

        // The response listener calls mAdapter.notifyDataSetChanged, so it relies on mAdapter
        // being assigned just below before the response is delivered.
        loadMemberRightsNetWork(card);

        mAdapter = new RightAdapter(mApplication, mContext, mDatas);
        mListView.setAdapter(mAdapter);
    }

    public void loadMemberRightsNetWork(final Card card) {

        // The request body holds the card number, an empty rightsNum and index 1, and
        // JsonUtils.getParams wraps it with request code 3001.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("cardNum", card.getMember_card_id());
        data.put("rightsNum", "");
        data.put("index", 1);
        String params = JsonUtils.getParams(data, 3001);
        String url = "http://203.0.113.10:7005/card/service";
        CustomRequest jsonRequest = new CustomRequest(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopProgressDialog();
                        List<Map<String, String>> rights = new ArrayList<Map<String, String>>();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // buyChannel is optional. When present it replaces the channel name
                            // taken from the Card.
                            if(obj.has("buyChannel")){
                                channel.setText(obj.getString("buyChannel"));
                            }

                            // A missing "list" throws JSONException, which is caught below and
                            // leaves rights empty, so the no-data toast is shown.
                            JSONArray array = obj.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("chname", jsonObject.getString("chname"));
                                // Balstr is trimmed and stored under "Bal", the key RightAdapter
                                // reads for the value column. For example, " 100 " becomes "100".
                                map.put("Bal",jsonObject.getString("Balstr").trim());
                                rights.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (rights != null && rights.size() != 0) {
                            mDatas.addAll(rights);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast("暂无相关数据!");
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
        // Started after the request is queued. Both listeners stop it, on success and on failure.
        startProgressDialog("加载中,请稍后...");
    }

    /**
     * Binds each rights map to a two-column row, with chname as the key text and Bal as the value
     * text.
     */
    private class RightAdapter extends BaseObjectAdapter {

        public RightAdapter(BaseApplication application, Context context,
                            List<? extends Object> datas) {
            super(application, context, datas);
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_vip_info,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The unchecked cast holds because every entry is a Map<String,String> built by the
            // response listener.
            Map<String, String> map = (Map<String, String>) mDatas.get(position);
            holder.right_key.setText(map.get("chname"));
            holder.right_value.setText(map.get("Bal"));
            return convertView;
        }

        class ViewHolder {
            private final TextView right_key,right_value;

            public ViewHolder(View view) {
                right_key = (TextView) view.findViewById(R.id.right_key);
                right_value = (TextView) view.findViewById(R.id.right_value);
            }
        }

    }

}
