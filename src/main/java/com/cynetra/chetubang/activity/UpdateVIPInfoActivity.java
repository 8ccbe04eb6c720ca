/*
 * Detail screen for the membership card passed in the "card" extra. init styles the header by the
 * card's type id and fills in name and price. It then requests that type's rights, a list of
 * key/value maps shown through RightAdapter. The buy button chooses the next screen by type id:
 * any type other than "1" opens BuyMemberCardActivity with this card. Type "1", or a missing card,
 * opens RechargeActivity with a fresh empty Card.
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
import com.google.gson.reflect.TypeToken;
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

/**
 * 会员车卡详情
 */
public class UpdateVIPInfoActivity extends BaseActivity {

    /**
     * Receives the right maps from loadMemberRightsNetWork, appended and never cleared.
     */
    private final List<Object> mDatas = new ArrayList<>();
    /**
     * Set in onCreate before init runs. init dereferences it, so the "card" extra must be present.
     */
    Card card = null;
    private RightAdapter mAdapter;
    @ViewID(id = R.id.listView)
    private ListView mListView;
    @ViewID(id = R.id.ico_layout)
    private LinearLayout ico_layout;
    @ViewID(id = R.id.buy_btn)
    private Button buy_btn;
    @ViewID(id = R.id.card_name)
    private TextView card_name;
    @ViewID(id = R.id.level_name)
    private TextView level_name;
    @ViewID(id = R.id.card_right)
    private TextView card_right;
    @ViewID(id = R.id.card_money_str)
    private TextView card_money_str;
    @ViewID(id = R.id.level_ico)
    private ImageView level_ico;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_vip_info);
        // getExtras() must be non-null and hold a Card under "card", otherwise this line throws.
        this.card = (Card) getIntent().getExtras().getSerializable("card");

        initViews();
        initEvents();
        init();
    }

    protected void initEvents() {
        super.initEvents();
        buy_btn.setOnClickListener(new myOnclickListener());
    }

    protected void initViews() {
        super.initViews();
        initActionBarDefault("会员卡详情", null);

    }

    protected void init() {
        super.init();
        // The three type checks are independent. A type id that matches none keeps the layout's
        // default background and icon.
        if ("4".equals(card.getCard_type_id())) {//橙卡
            ico_layout.setBackgroundResource(R.drawable.orange_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_2);
        }
        if ("5".equals(card.getCard_type_id())) {//蓝卡
            ico_layout.setBackgroundResource(R.drawable.blue_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_3);
        }
        if ("1".equals(card.getCard_type_id())) {//粉卡
            ico_layout.setBackgroundResource(R.drawable.pink_card_bg);
            level_ico.setImageResource(R.drawable.vip_icon_4);
        }
        // The card name is shown in three views; the rights header adds the suffix 权益 to it.
        this.level_name.setText(card.getCard_name());
        this.card_money_str.setText(card.getCard_money_str());
        this.card_name.setText(card.getCard_name());
        this.card_right.setText(card.getCard_name() + "权益");
        // The request is started before mAdapter is created, which is fine because the response is
        // delivered later on the main thread.
        loadMemberRightsNetWork(card);
        mAdapter = new RightAdapter(mApplication, mContext, mDatas);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 会员车卡权益
     */
    public void loadMemberRightsNetWork(final Card card) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("card_type_id", card.getCard_type_id());
        String params = JsonUtils.getParams(map);
        String url = "http://203.0.113.10:7001/services/card/gainMemberRights";
        CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each element must be an object whose "key" and "value" fields become one row in
                // RightAdapter.
                List<Map<String, String>> rights = JsonUtils.fromJson(response, new TypeToken<List<Map<String, String>>>() {
                }.getType());
                if (null == rights || rights.size() == 0) {
                    showToast("暂无数据!");
                } else {
                    mDatas.addAll(rights);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast(VolleyErrorHelper.getMessage(volleyError));
            }
        });
        executeRequest(request);
    }

    /**
     * Renders each right map as a key/value row, reusing rows through a ViewHolder stored in the
     * view tag.
     */
    private class RightAdapter extends BaseObjectAdapter {

        public RightAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
            super(application, context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_vip_info, null);
                viewHolder = new ViewHolder(convertView);
                // The holder is kept in the tag so recycled rows skip findViewById on later calls.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Unchecked cast: every entry in the adapter's list must be a Map<String, String>.
            Map<String, String> map = (Map<String, String>) mDatas.get(position);
            viewHolder.right_key.setText(map.get("key"));
            viewHolder.right_value.setText(map.get("value"));

            return convertView;
        }

        class ViewHolder {
            private final TextView right_key;
            private final TextView right_value;

            public ViewHolder(View convertView) {
                right_key = (TextView) convertView.findViewById(R.id.right_key);
                right_value = (TextView) convertView.findViewById(R.id.right_value);
            }
        }
    }

    /**
     * Handles clicks by view id; only buy_btn is wired to it, in initEvents.
     */
    private class myOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_btn:
                    Bundle bundle = new Bundle();
                    // For example, type "4" goes to BuyMemberCardActivity with this card, while
                    // type "1" goes to RechargeActivity with a new, empty Card instead of the
                    // selected one.
                    if (card != null && !"1".equals(card.getCard_type_id().trim())) {
                        bundle.putSerializable("card", card);
                        startActivity(new Intent().putExtras(bundle).setClass(mContext, BuyMemberCardActivity.class));
                    } else {
                        Card newcard = new Card();
                        bundle.putSerializable("card", newcard);
                        startActivity(new Intent(mContext, RechargeActivity.class).putExtras(bundle));
                    }
                    break;

                default:
                    ;
            }
        }
    }
}
