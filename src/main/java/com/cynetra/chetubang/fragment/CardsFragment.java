/*
 * Shows the logged-in user's member cards. Once the activity exists, it binds a CardsAdapter to
 * mDatas, registers for the REFRESH_USER_INFO broadcast and parses the cached user-info JSON into
 * Card objects. The same list feeds both the adapter rows and a header strip of card-number
 * TextViews, and every reload rebuilds the two together. Header buttons open VIP upgrade,
 * recharge, card binding and cash trading; the last three require a user in GlobalData. A
 * broadcast either clears everything when no user is present or reparses the cards.
 */
package com.cynetra.chetubang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.BindCardActivity;
import com.cynetra.chetubang.activity.MemberCardInfoActivity;
import com.cynetra.chetubang.activity.RechargeActivity;
import com.cynetra.chetubang.activity.UpdateVIPActivity;
import com.cynetra.chetubang.activity.user.CardTradingActivity;
import com.cynetra.chetubang.activity.user.CashTradingActivity;
import com.cynetra.chetubang.adapter.CardsAdapter;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardsFragment extends BaseFragment implements View.OnClickListener {

	@ViewID(id = R.id.listView)
	private ListView mListView;

	private CardsAdapter mAdapter;

	/**
	 * The adapter holds this same list, so clear and add must be followed by notifyDataSetChanged
	 * for the rows to update.
	 */
	private final List<Object> mDatas = new ArrayList<Object>();
	/**
	 * Container in the list header that holds one TextView per card number. It is rebuilt on every
	 * reload.
	 */
	private LinearLayout mycard_item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cards, null);
		initViews(view);
		initEvents(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		View viewHeader = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_cards_header, null);
		mycard_item = (LinearLayout) viewHeader.findViewById(R.id.mycard_item);
		// Passing false makes the header row unselectable, so it raises no item click. It still
		// counts toward the item position.
		mListView.addHeaderView(viewHeader,null,false);
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		view.findViewById(R.id.update).setOnClickListener(this);
		view.findViewById(R.id.recharge).setOnClickListener(this);
		view.findViewById(R.id.bind).setOnClickListener(this);
		view.findViewById(R.id.trading).setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The Card is read from the tag of the row's card_name view rather than looked up
				// by position, so the header's position offset does not matter.
				TextView textView=(TextView)view.findViewById(R.id.card_name);
				Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", (Serializable)textView.getTag());
					 intent.putExtras(bundle); 
					 intent.setClass(mContext, MemberCardInfoActivity.class);
					 startActivity(intent); 
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here, after onCreateView has bound mListView and the header.
		init();
	}

	@Override
	protected void init() {
		super.init();
		// The adapter is attached before loadCards, so the notifyDataSetChanged call in loadCards
		// reaches it.
		mAdapter = new CardsAdapter(mApplication, mContext, mDatas);
		mListView.setAdapter(mAdapter);
		registerBroadcastReceiver();
		loadCards();
	}

	@Override
	public void onClick(View v) {
		User user = GlobalData.getInstance().getUser();
		switch (v.getId()) {
		// Upgrading is the only action that needs no logged-in user.
		case R.id.update:// 升级VIP
			startActivity(new Intent(mContext, UpdateVIPActivity.class));
			break;
		case R.id.recharge:// 充值
			if (user == null) {
				showToast("请先登录再执行该操作!");
			} else {
				startActivity(new Intent(mContext, RechargeActivity.class));
			}
			break;
		case R.id.bind:// 绑卡
			if (user == null) {
				showToast("请先登录再执行该操作!");
			} else {
				// Uses request code 0.
				startActivityForResult(new Intent(mContext, BindCardActivity.class), 0);
			}
			break;
		case R.id.trading:// 交易
			if (user == null) {
				showToast("请先登录再执行该操作!");
			} else {
				startActivity(new Intent(mContext, CashTradingActivity.class));
			}
			break;
		}
	}

	/**
	 * 加载会员卡
	 */
	private void loadCards() {
		//获取用户信息
		String json = GlobalData.getInstance().getUserInfo();
		// An empty cached string leaves mDatas and the header exactly as they were.
		if (json.isEmpty()) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			//判断用户所绑定的卡
			if (jsonObject.has("member_card")) {
				JSONArray jsonArray = jsonObject.getJSONArray("member_card");
				// Clearing first means repeated loads replace the cards instead of appending
				// duplicates.
				mDatas.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonCard = jsonArray.getJSONObject(i);//循环每个卡
					Card card = new Card();
					card.setId(jsonCard.getString("id"));
					card.setCard_level(jsonCard.getString("card_level"));
					card.setMember_card_id(jsonCard.getString("member_card_id"));
					card.setCard_type_id(jsonCard.getString("card_type_id"));

					// Each card has a "list" array. Only the balance is chosen by ccy.
					// channelname, OpenDate and enddate are overwritten on every entry. For
					// example, with [{ccy:"01",Bal:" 100 "},{ccy:"02"}], Bal becomes "100" and the
					// other three fields come from the second entry.
					JSONArray jsonChannelArray = jsonCard.getJSONArray("list");
					for (int j = 0; j < jsonChannelArray.length(); j++) {
						JSONObject jsonStockChannel = jsonChannelArray.getJSONObject(j);
						if (jsonStockChannel.has("ccy")) {
							if (jsonStockChannel.getString("ccy").equals("01")) {
								card.setBal(jsonStockChannel.getString("Bal").trim());
							}
						}
						card.setChannelname(jsonStockChannel.getString("channelname"));
						card.setOpenDate(jsonStockChannel.getString("OpenDate"));
						if (jsonStockChannel.has("enddate")) {
							card.setEnddate(jsonStockChannel.getString("enddate"));
						}else{
							card.setEnddate("无");
						}
					}
					mDatas.add(card);
				}
				addCardItemView();
				mAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			addCardItemView();
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 添加卡号信息
	 * 
	 */
	private void addCardItemView() {
		// Views are removed first, so repeated calls do not stack numbers. With an empty list, the
		// header stays blank.
		mycard_item.removeAllViews();
		if (mDatas==null||mDatas.size() == 0) {
			return;
		}
		for (int i = 0; i < mDatas.size(); i++) {
			// The cast holds because loadCards only adds Card objects to mDatas.
			final Card card= (Card) mDatas.get(i);
			TextView tv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.textview_card_number, null);
			// Each listener captures its own final card, so tapping a number opens trading for
			// that card.
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("card",card);
					startActivity(new Intent(mContext,CardTradingActivity.class).putExtras(bundle));
				}
			});
			tv.setText(card.getMember_card_id());
			mycard_item.addView(tv);
		}
	}

	public void registerBroadcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// This action name matches the broadcast LoginFragment sends after a login finishes.
		myIntentFilter.addAction("REFRESH_USER_INFO");
		// The receiver is registered on the context, so it must be unregistered in onDestroy.
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("REFRESH_USER_INFO")) {
				User user = GlobalData.getInstance().getUser();
				// When no user is present, the header, list and adapter are emptied without
				// reparsing the JSON.
				if (user == null) {
					mycard_item.removeAllViews();
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					loadCards();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

}
