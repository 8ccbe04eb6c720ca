/*
 * Shows the security screen: a masked phone number, the email, buttons that open the phone,
 * password and email editors, and a member-card list. Each onResume logs in again with the stored
 * account and password and saves the reply through GlobalData. It then redraws the user fields and
 * rebuilds the cards from GlobalData's stored user info JSON. init only shows the cached user and
 * attaches an empty CardAdapter, so cards appear after the first refresh reply.
 */
package com.cynetra.chetubang.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 安全中心
 */
public class SafeManageActivity extends BaseActivity {

	@ViewID(id = R.id.moblie_value)
	private TextView moblie_value;
	@ViewID(id = R.id.moblie_edit_btn)
	private TextView moblie_edit_btn;
	@ViewID(id = R.id.pwd_edit_btn)
	private TextView pwd_edit_btn;
	@ViewID(id = R.id.mail_value)
	private TextView mail_value;
	@ViewID(id = R.id.mail_edit_btn)
	private TextView mail_edit_btn;
	@ViewID(id = R.id.listview)
	private ListView mListView;
	@ViewID(id = R.id.content)
	private LinearLayout content;

	private CardAdapter mAdapter;
	/**
	 * Typed as Object to match CardAdapter's constructor. getView casts each entry back to Card.
	 */
	private final List<Object> mDatas = new ArrayList<Object> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_manage);

		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		
		moblie_edit_btn.setOnClickListener(new myOnclickListener());
		pwd_edit_btn.setOnClickListener(new myOnclickListener());
		mail_edit_btn.setOnClickListener(new myOnclickListener());
	}

	
	
	@Override
	protected void initViews() {
		super.initViews();

		initActionBarDefault("安全中心", null);
	}

	@Override
	protected void init() {
		super.init();

		//设置从本地显示相应的值
		setUserInfoToView();
		
		mAdapter = new CardAdapter(mApplication, mContext, mDatas);
		mListView.setAdapter(mAdapter);
		
	}
	
	
	private void loadCard() {
		// Empties and redraws the list before parsing, so old cards disappear even when the stored
		// info is empty or has no member_card key.
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		String userInfo = GlobalData.getInstance().getUserInfo();
		if (userInfo.isEmpty()) {
			return;
		}
		try {
			JSONObject userJson = new JSONObject(userInfo);
			if (userJson.has("member_card")) {
				JSONArray cardArray =  userJson.getJSONArray("member_card");	
				for (int i = 0; i < cardArray.length(); i++) {
					JSONObject cardJson = cardArray.getJSONObject(i);
					Card card = new Card();
					card.setId(cardJson.getString("id"));
					card.setCard_level(cardJson.getString("card_level"));
					card.setMember_card_id(cardJson.getString("member_card_id"));
					card.setCard_type_id(cardJson.getString("card_type_id"));
					
							
					JSONArray channelArray =  cardJson.getJSONArray("list");	
					for (int j = 0; j < channelArray.length(); j++) {
						 JSONObject channelJson = channelArray.getJSONObject(j);
						 if (channelJson.has("ccy")) {
							 // Only a channel whose ccy is "01" sets the balance, and the last
							 // such channel wins.
							 if (channelJson.getString("ccy").equals("01")) {
								 card.setBal(channelJson.getString("Bal").trim());
							}
						 }
						 // Overwritten on each pass, so a card keeps the name and dates of its
						 // last channel. A missing enddate is stored as "无".
						 card.setChannelname(channelJson.getString("channelname"));
						 card.setOpenDate(channelJson.getString("OpenDate"));
						 if (channelJson.has("enddate")) {
							 card.setEnddate(channelJson.getString("enddate"));
						}else {
							card.setEnddate("无");
						}
						
					}
					mDatas.add(card);
				}
				if (mDatas != null && mDatas.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// A missing key or malformed JSON stops parsing at that point. Cards added before the
			// failure stay in mDatas and are shown by this notify.
			e.printStackTrace();
			mAdapter.notifyDataSetChanged();
		}	
		
	}
	
	
	private class CardAdapter extends BaseObjectAdapter {

		public CardAdapter(BaseApplication application, Context context,
				List<? extends Object> datas) {
			super(application, context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is inflated only when convertView is null. Its ViewHolder is kept in the tag
			// so recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_card, null);
				holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Card card = (Card)mDatas.get(position);
			holder.setValues(card);

			return convertView;
		}

		class ViewHolder {
			ImageView card_type_img;
			TextView card_edit_btn,card_number;

			public ViewHolder(View view) {
				card_type_img = (ImageView) view.findViewById(R.id.card_type_img);
				card_edit_btn = (TextView) view.findViewById(R.id.card_edit_btn);
				card_number = (TextView) view.findViewById(R.id.card_number);
			}

			public void setValues(final Card card) {
				card_number.setText("No. "+card.getMember_card_id());
				card_number.setTag(card);
				// Sets a new listener on each bind, so a recycled row opens the card it now shows.
				// The card goes to UpdatePayPasswordActivity as a Serializable under "card".
				card_edit_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("card", card);
						SafeManageActivity.this.startActivity(new Intent(SafeManageActivity.this.mContext, UpdatePayPasswordActivity.class).putExtras(bundle));
					}
				});
				
				// The default icon is set first so a recycled row never keeps the previous card's
				// icon. card_type_id "1", "4" and "5" each pick their own icon.
				card_type_img.setImageResource(R.drawable.blues_card_icons2x);
				if ("1".equals(card.getCard_type_id())) {
					card_type_img.setImageResource(R.drawable.vip_icon_4);
				}
				if ("4".equals(card.getCard_type_id())) {
					card_type_img.setImageResource(R.drawable.vip_icon_2);
				}
				if ("5".equals(card.getCard_type_id())) {
					card_type_img.setImageResource(R.drawable.vip_icon_3);
				}
				
			}
		}
	}
	
	private class myOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.moblie_edit_btn:
					startActivity(new Intent(mContext,UpdatePhoneActivity.class));
					break;
				case R.id.pwd_edit_btn:
					startActivity(new Intent(mContext,UpdatePasswordActivity.class));
					break;
				case R.id.mail_edit_btn:
					startActivity(new Intent(mContext,UpdateEmailActivity.class));
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshUserNetWork();
		
	}
	
	/**
	 * 设置个人信息到界面
	 */
	private void setUserInfoToView(){
		
		User user = GlobalData.getInstance().getUser();
	
		if (user != null) {
			String phone = user.getPhone();
			// Keeps the first three and last four characters, so "12345678901" becomes
			// "123****8901". The phone must be non-null and at least four characters long.
			phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
			moblie_value.setText(phone);
			
			// A null email switches the button to the add label and another colour and leaves
			// mail_value untouched.
			if (user.getEmail() != null) {
				mail_edit_btn.setText("修改");
				mail_edit_btn.setTextColor(Color.parseColor("#FE7801"));
				mail_value.setText(user.getEmail());
			} else {
				mail_edit_btn.setText("添加");
				mail_edit_btn.setTextColor(Color.parseColor("#268DDD"));
			}
			content.setVisibility(View.VISIBLE);
		} else {
			showToast("获取用户信息失败!");
		}
	}
	
	/**
	 * 从网络刷新用户得信息
	 */
	public void refreshUserNetWork(){
		String url = "http://203.0.113.10:7001/services/mobile/login";
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Index 0 is the stored account and index 1 the password. Both are sent again on every
		// call.
		String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
		data.put("account", usernameAndPassword[0]);
		data.put("password", usernameAndPassword[1]);
		data.put("mobile_serial", mApplication.getDeviceID());
		String requestBody = JsonUtils.getParams(data);

		CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Saved before redrawing, because setUserInfoToView and loadCard both read the
				// refreshed data back out of GlobalData.
				GlobalData.getInstance().saveUser(response);

				stopProgressDialog();

				setUserInfoToView();
				
				loadCard();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(error.getMessage());
			}
		});
		executeRequest(request);
		startProgressDialog("数据加载中...");
	}

}
