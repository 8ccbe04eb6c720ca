/*
 * Shows the personal-center tab and switches between a logged-out panel and a logged-in profile
 * panel. onCreateView starts cursor loader 0 on the host activity's loader manager, and
 * onLoadFinished turns the cursor's stored user JSON into a User for refreshUI. When GlobalData
 * already holds a user, init re-posts the saved credentials to the login service and hands the raw
 * response to GlobalData.saveUser. The screen itself changes only through onLoadFinished, never
 * directly from that response. Logout clears the stored user and broadcasts REFRESH_USER_INFO, and
 * onDestroyView tears down loader 0.
 */
package com.cynetra.chetubang.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.user.CarManagerActivity;
import com.cynetra.chetubang.activity.user.FansAndAttentionActivity;
import com.cynetra.chetubang.activity.user.MessageActivity;
import com.cynetra.chetubang.activity.user.PhotosActivity;
import com.cynetra.chetubang.activity.user.SafeManageActivity;
import com.cynetra.chetubang.activity.user.SharedSetActivity;
import com.cynetra.chetubang.activity.user.UserInfoActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

import me.mivolix.roundedimageview.view.RoundedImageView;

/**
 * 个人中心
 *
 */
public class MainTab4Fragment extends BaseFragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	@ViewID(id = R.id.offline_layout_ref)
	private View offlineView;

	@ViewID(id = R.id.online_layout_ref)
	private View onlineView;

	@ViewID(id = R.id.messages)
	private Button messages;

	@ViewID(id = R.id.fans)
	private Button fans;

	@ViewID(id = R.id.attentions)
	private Button attentions;

	@ViewID(id = R.id.nickname)
	private TextView nickname;

	@ViewID(id = R.id.carType)
	private TextView carType;

	@ViewID(id = R.id.points)
	private TextView points;

	@ViewID(id = R.id.roundedImageView)
	private RoundedImageView roundedImageView;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_tab4, null);
		initViews(view);
		initEvents(view);
		// Loader id 0 is registered on the activity's loader manager rather than the fragment's,
		// so onDestroyView must destroy the same id 0.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		// Every clickable view goes to this fragment's onClick, which dispatches on the view id.
		view.findViewById(R.id.login).setOnClickListener(this);
		view.findViewById(R.id.register).setOnClickListener(this);
		offlineView.setOnClickListener(this);
		view.findViewById(R.id.logout).setOnClickListener(this);
		messages.setOnClickListener(this);
		fans.setOnClickListener(this);
		attentions.setOnClickListener(this);
		view.findViewById(R.id.userInfo).setOnClickListener(this);
		view.findViewById(R.id.photos).setOnClickListener(this);
		view.findViewById(R.id.safeManage).setOnClickListener(this);
		view.findViewById(R.id.carsManage).setOnClickListener(this);
		view.findViewById(R.id.share).setOnClickListener(this);
		roundedImageView.setOnClickListener(this);
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Always queries the row for user 1 at this content URI, whoever is logged in.
		Uri uri = Uri.parse("content://com.cynetra.chetubang/user/" + 1);
		return new CursorLoader(mContext, uri, null, null, null, null);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	
	@Override
	protected void init() {
		super.init();
		// The refresh request runs only when GlobalData already holds a user, because it resends
		// stored credentials. A logged-out state skips the network entirely.
		User user = GlobalData.getInstance().getUser();
		if (user != null) {
			getUserInfo();
		}
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		User user = null;
		// An empty cursor leaves user null, which makes refreshUI show the offline panel.
		if (data.moveToFirst()) {
			String json = data.getString(data.getColumnIndex("json"));
			user = JsonUtils.fromJson(json, User.class);
		}
		refreshUI(user);
	}

	public void refreshUI(User user) {
		// A null user hides the profile panel and shows the logged-out panel. Otherwise the panels
		// swap and every profile field is filled from the User.
		if (user == null) {
			onlineView.setVisibility(View.GONE);
			offlineView.setVisibility(View.VISIBLE);
		} else {
			offlineView.setVisibility(View.GONE);
			onlineView.setVisibility(View.VISIBLE);
			ApiClient.getInstance().getImage(user.getPhotoUrl(), roundedImageView);
			nickname.setText(user.getNickname());
			// Only these two member-level strings get a badge after the nickname. Any other level,
			// including null, clears the compound drawables so an earlier badge is not left
			// behind.
			if ("VIP金卡会员".equals(user.getMemberLevel())) {
				Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_2);
				// setCompoundDrawables draws nothing unless bounds are set, so the badge is fixed
				// at 32 by 32 pixels.
				right.setBounds(0, 0, 32, 32);
				nickname.setCompoundDrawables(null, null, right, null);
			} else if ("VIP联盟卡会员".equals(user.getMemberLevel())) {
				Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_3);
				right.setBounds(0, 0, 32, 32);
				nickname.setCompoundDrawables(null, null, right, null);
			} else {
				nickname.setCompoundDrawables(null, null, null, null);
			}
			Drawable left;
			String sex = user.getSex();
			// Any sex value other than this exact string, including null, gets the female icon.
			if ("男".equals(sex)) {
				left = getResources().getDrawable(R.drawable.ico_sex_male);
			} else {
				left = getResources().getDrawable(R.drawable.ico_sex_female);
			}
			// Bounds come from the drawable's own minimum size, unlike the fixed 32-pixel badge.
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			carType.setCompoundDrawables(left, null, null, null);
			// Driver years and score are joined into labels; for example, 5 years gives "5年驾龄" and
			// a score of 120 gives "积分：120分".
			carType.setText(user.getDriverYears() + "年驾龄");
			points.setText("积分：" + user.getScore() + "分");
			// The count and label sit on two lines of one button, for example "3\n消息".
			messages.setText(user.getMessageCount() + "\n" + "消息");
			fans.setText(user.getFans() + "\n" + "粉丝");
			attentions.setText(user.getAttentions() + "\n" + "关注");
		}
	}
	
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		String url = "http://203.0.113.10:7001/services/mobile/login";
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Element 0 of the stored pair is sent as the account and element 1 as the password.
		String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
		data.put("account", usernameAndPassword[0]);
		data.put("password", usernameAndPassword[1]);
		data.put("mobile_serial", mApplication.getDeviceID());
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url, requestBody,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Both the success and error paths dismiss the progress dialog before doing
				// anything else.
				stopProgressDialog();
				// The raw response string is stored as is. This fragment does not parse it or
				// redraw from it.
				GlobalData.getInstance().saveUser(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				showToast(VolleyErrorHelper.getMessage(error));
			}
		});
		executeRequest(request);
	}
	
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				// Login and register open as dialog fragments under the child fragment manager,
				// with no tag.
				new LoginFragment().show(getChildFragmentManager(),null);
				break;
			case R.id.register:
				new RegisterFragment().show(getChildFragmentManager(), null);
				break;
			case R.id.share:
				startActivity(new Intent(mContext, SharedSetActivity.class));
				break;
			// Tapping the logged-out panel opens the shared web view with a title and a page URL
			// as extras.
			case R.id.offline_layout_ref:
				startActivity(new Intent(mContext, CommWebViewActivity.class)
						.putExtra("title", "会员权益")
						.putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/member_rights.html"));
				break;
			// The avatar and the userInfo row open the same UserInfoActivity.
			case R.id.roundedImageView:
				startActivity(new Intent(mContext, UserInfoActivity.class));
				break;
			case R.id.messages:
				startActivity(new Intent(mContext, MessageActivity.class));
				break;
			case R.id.fans:
				// The same activity serves both lists: type 1 for fans and type 0 for followed
				// users.
				startActivity(new Intent(mContext, FansAndAttentionActivity.class).putExtra("type", 1));
				break;
			case R.id.attentions:
				startActivity(new Intent(mContext, FansAndAttentionActivity.class).putExtra("type", 0));
				break;
			case R.id.userInfo:
				startActivity(new Intent(mContext, UserInfoActivity.class));
				break;
			case R.id.photos:
				startActivity(new Intent(mContext, PhotosActivity.class));
				break;
			case R.id.safeManage:
				startActivity(new Intent(mContext, SafeManageActivity.class));
				break;
			case R.id.carsManage:
				startActivity(new Intent(mContext, CarManagerActivity.class));
				break;
			case R.id.logout:
				showAlertLogoutDialog();
				break;
		}
	}
	
	
	/**
	 * 显示退出登录提示对话框
	 */
	private void showAlertLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("退出登录？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming deletes the stored user, resets the member level to an empty string,
				// then broadcasts REFRESH_USER_INFO so listeners can redraw. The negative button
				// has no listener and only closes the dialog.
				GlobalData.getInstance().deleteUser();
				GlobalData.getInstance().setMember_level("");
				mContext.sendBroadcast(new Intent("REFRESH_USER_INFO"));
			}

		});
		builder.setNegativeButton("否", null);
		builder.create().show();
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getSupportLoaderManager().destroyLoader(0);
	}
	
	
}
