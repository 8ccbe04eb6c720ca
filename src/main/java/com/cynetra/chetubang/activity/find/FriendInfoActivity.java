/*
 * Shows another user's profile. init reads the signed-in user's id and the "friendId" extra,
 * getFriendInfo posts both to the user-info service, and refreshUI fills the views from the parsed
 * FriendInfo. Taps open a private letter, the friend's photo album or the friend's topics, or
 * toggle following. The follow button's tag holds the current follow state, which attention reads
 * to choose between follow and unfollow. After a successful toggle the profile is fetched again,
 * so the button text and tag show the server's new state.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.user.LetterActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.entity.FriendInfo;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

public class FriendInfoActivity extends BaseActivity {
	
	@ViewID(id = R.id.scrollView)
	private ScrollView mScrollView;
	@ViewID(id = R.id.headPhoto)
	private ImageView headPhotoView;
	@ViewID(id = R.id.nickname)
	private TextView nicknameView;
	@ViewID(id = R.id.driveYears)
	private TextView driveYearsView;
	@ViewID(id = R.id.sign)
	private TextView signView;
	@ViewID(id = R.id.photo0)
	private ImageView photo0View;
	@ViewID(id = R.id.photo1)
	private ImageView photo1View;
	@ViewID(id = R.id.photo2)
	private ImageView photo2View;
	@ViewID(id = R.id.realname)
	private TextView realnameView;
	@ViewID(id = R.id.sex)
	private TextView sexView;
	@ViewID(id = R.id.birthday)
	private TextView birthdayView;
	@ViewID(id = R.id.carType)
	private TextView carTypeView;
	@ViewID(id = R.id.address)
	private TextView addressView;
	@ViewID(id = R.id.attention)
	private Button attentionButton;
	
	/**
	 * Signed-in user's id, or -1 when GlobalData has no user.
	 */
	private int userId;
	/**
	 * Profile owner's id from the "friendId" extra, or -1 if the extra is absent; it is also
	 * forwarded to the album and topic screens.
	 */
	private int friendId;
	/**
	 * Last profile loaded. It stays null until a response parses, so the private-letter action
	 * does nothing until then.
	 */
	private FriendInfo mFriendInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("车友信息", "私信");
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.photos_tableRow).setOnClickListener(this);
		findViewById(R.id.topic).setOnClickListener(this);
		attentionButton.setOnClickListener(this);
	}
	
	@Override
	protected void init() {
		super.init();
		User user = GlobalData.getInstance().getUser();
		userId = user != null ? user.getUserId() : -1;
		friendId = getIntent().getIntExtra("friendId", -1);
		
		getFriendInfo();
	}
	
	private void getFriendInfo() {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("user_id", userId);
		datas.put("to_user_id", friendId);
		String params = JsonUtils.getParams(datas);
		
		String url = "http://203.0.113.1:7001/services/chat/gainUserInfo";
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				stopProgressDialog();
				
				// A response that does not parse to FriendInfo leaves the screen and mFriendInfo
				// unchanged; only the dialog is dismissed.
				FriendInfo friendInfo = JsonUtils.fromJson(response, FriendInfo.class);
				if (friendInfo != null) {
					refreshUI(friendInfo);
					mFriendInfo = friendInfo;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		// The request is queued before the progress dialog is shown, and both callbacks dismiss
		// that dialog.
		executeRequest(request);
		startProgressDialog("加载中...");
	}
	
	/**
	 * Makes the scroll view visible and writes every field. It runs on each successful load,
	 * including the reload after a follow toggle.
	 */
	public void refreshUI(FriendInfo friendInfo) {
		mScrollView.setVisibility(View.VISIBLE);
		ApiClient.getInstance().getImage(friendInfo.getPhotoUrl(), headPhotoView);
		nicknameView.setText(friendInfo.getNickname());
		
		// Only these two member-level strings add an icon, drawn at 32×32 to the right of the
		// nickname; any other level leaves the nickname's compound drawables as they were.
		if ("VIP金卡会员".equals(friendInfo.getMember_level())) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.vip_icon_2);
			drawable.setBounds(0, 0, 32, 32);
			nicknameView.setCompoundDrawables(null, null, drawable, null);
		} else if ("VIP联盟卡会员".equals(friendInfo.getMember_level())) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.vip_icon_3);
			drawable.setBounds(0, 0, 32, 32);
			nicknameView.setCompoundDrawables(null, null, drawable, null);
		}
		
		Drawable sexDrawable = null;
		// Any sex value other than the male string, including null, gets the female icon.
		if ("男".equals(friendInfo.getSex())) {
			sexDrawable = getResources().getDrawable(R.drawable.ico_sex_male);
		} else {
			sexDrawable = getResources().getDrawable(R.drawable.ico_sex_female);
		}
		sexDrawable.setBounds(0, 0, sexDrawable.getMinimumWidth(), sexDrawable.getMinimumHeight());
		driveYearsView.setCompoundDrawables(sexDrawable, null, null, null);
		// Car type and driving years share one line, separated by three spaces.
		driveYearsView.setText(friendInfo.getCarType()+"   "+friendInfo.getDriveYears());
		
		signView.setText(friendInfo.getSign());
		realnameView.setText(friendInfo.getRealname());
		sexView.setText(friendInfo.getSex());
		birthdayView.setText(friendInfo.getBirthday());
		carTypeView.setText(friendInfo.getCarType());
		// Province and city are joined with no separator.
		addressView.setText(friendInfo.getProvince()+friendInfo.getCity());
		
		// At most three photos are shown, because indexes 0 to 2 map to the three image views and
		// later entries fall through the switch. With 5 URLs, photos 0 to 2 load and 3 and 4 are
		// ignored; with 1 URL only photo0View is made visible.
		String[] photos = friendInfo.getPhotos();
		if (photos != null && photos.length > 0) {
			for (int i=0; i<photos.length; i++) {
				switch (i) {
				case 0:
					ApiClient.getInstance().getImage(photos[i], photo0View);
					photo0View.setVisibility(View.VISIBLE);
					break;
				case 1:
					ApiClient.getInstance().getImage(photos[i], photo1View);
					photo1View.setVisibility(View.VISIBLE);
					break;
				case 2:
					ApiClient.getInstance().getImage(photos[i], photo2View);
					photo2View.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
		// isAttention 1 means followed, 2 means mutual follow, and anything else means not
		// followed. The tag stores the same 0, 1 or 2 for attention() to read.
		if (friendInfo.getIsAttention() == 1) {
			attentionButton.setText("取消(已关注)");
			attentionButton.setTag(1);
		} else if (friendInfo.getIsAttention() == 2) {
			attentionButton.setText("取消(相互关注)");
			attentionButton.setTag(2);
		} else {
			attentionButton.setText("添加关注");
			attentionButton.setTag(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
			// Uses the id from the loaded profile rather than friendId, and does nothing before
			// the first load succeeds.
			case R.id.rightBtn://发私信
				if (mFriendInfo != null) {
					Intent intent = new Intent(mContext, LetterActivity.class);
					intent.putExtra("toUserId", mFriendInfo.getFriendId());
					intent.putExtra("title", mFriendInfo.getNickname());
					startActivity(intent);
				}
				break;
			case R.id.photos_tableRow:
				startActivity(new Intent(mContext, FriendPhotosActivity.class)
						.putExtra("friendId", friendId));
				break;
			case R.id.topic:
				Intent intent = new Intent(this, TopicActivity.class);
				// An empty Circle is passed together with friendId.
				intent.putExtra("circle", new Circle());
				intent.putExtra("friendId", friendId);
				startActivity(intent);
				break;
			case R.id.attention:
				attention();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Toggles following. Tag 0 sends opr_type 1 (follow), and tag 1 or 2 sends opr_type 0
	 * (unfollow); for example, a mutual follow (tag 2) sends 0.
	 */
	private void attention() {
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("user_id", userId);
		datas.put("to_user_id", friendId);
		datas.put("opr_type", (((Integer) attentionButton.getTag()).intValue() == 0) ? 1 : 0);
		String params = JsonUtils.getParams(datas);
		
		String url = "http://203.0.113.1:7001/services/chat/attentionPeople";
		CustomRequest request = new CustomRequest(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The dialog is not stopped here. The reload's own callbacks call
				// stopProgressDialog, and its refreshUI resets the button text and tag.
				getFriendInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
		startProgressDialog("处理中...");
	}
}
