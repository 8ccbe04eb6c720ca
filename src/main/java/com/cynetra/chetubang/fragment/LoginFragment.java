/*
 * Login dialog. It prefills saved credentials, checks that both fields are non-blank, then posts
 * the account, password and device id to the login service. On success it stores the credentials
 * (depending on the checkbox) and the response as the user. It then requests basic user info to
 * store the member level, closes the dialog and broadcasts REFRESH_USER_INFO so CardsFragment
 * reloads. The progress dialog opened in login stays up across both requests, and the second
 * request's callbacks close it.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.user.FindPasswordActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

import me.mivolix.clearedittext.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	@ViewID(id = R.id.username)
	private ClearEditText usernameText;
	@ViewID(id = R.id.password)
	private ClearEditText passwordText;
	@ViewID(id = R.id.checkBox)
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run in onCreate, before the dialog is built, for STYLE_NO_FRAME and the
		// theme to take effect.
		setStyle(STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		initViews(view);
		initEvents(view);
		return view;
	}

	/**
	 * 初始化view控件
	 * 
	 * @param view
	 *            包含View控件的view对象
	 */
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		boolean isRememberPassword = GlobalData.getInstance()
				.isRememberPassword();
		if (isRememberPassword) {// 检查是否保存了用户名和密码
			// Index 0 is taken as the username and index 1 as the password.
			String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
			usernameText.setText(usernameAndPassword[0]);
			passwordText.setText(usernameAndPassword[1]);
			checkBox.setChecked(true);
		}
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.login).setOnClickListener(this);
		view.findViewById(R.id.findPassword).setOnClickListener(this);
		view.findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog window exists here, so the custom animation replaces the system one.
		getDialog().getWindow().setWindowAnimations(
				R.style.Animation_DialogFragment);// 使用自定义动画，关闭系统动画
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.findPassword:
			startActivity(new Intent(mContext, FindPasswordActivity.class));
			break;
		case R.id.login:
			login();
			break;
		case R.id.register:
			RegisterFragment dialog = new RegisterFragment();
			// Using the child fragment manager nests the register dialog inside this one. No tag
			// is given.
			dialog.show(getChildFragmentManager(), null);
			break;
		}
	}

	private void login() {
		// The raw text is sent. Trimming is used only for the blank checks, so "  bob " is posted
		// with its spaces.
		final String username = usernameText.getText().toString();// 获取用户输入的帐号
		final String password = passwordText.getText().toString();// 获取用户输入的密码
		// The account is checked first, so when both fields are blank only the account prompt
		// appears.
		if ("".equals(username.trim())) {
			showToast("请输入账号");
		} else if ("".equals(password.trim())) {
			showToast("请输入密码");
		} else {
			// The checkbox is read at submit time and captured for the callback. Changing it while
			// the request runs has no effect.
			final boolean isRememberPassword = checkBox.isChecked();// 检查是否保存了用户名和密码
			String url = "http://203.0.113.10:7001/services/mobile/login";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("account", username);
			params.put("password", password);
			params.put("mobile_serial", mApplication.getDeviceID());

			String content = JsonUtils.getParams(params);
			CustomRequest request = new CustomRequest(url, content,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The user must be saved before getUserInfo runs, because getUserInfo
							// reads the user back from GlobalData.
							GlobalData.getInstance().saveUsernameAndPassword(
									isRememberPassword, username, password);
							GlobalData.getInstance().saveUser(response);
							getUserInfo();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {// 请求失败操作
							stopProgressDialog();
							showToast(VolleyErrorHelper.getMessage(error));
						}
					});
			executeRequest(request);// 发出请求
			// Volley delivers callbacks on the main thread, so no response can run before this
			// dialog is shown.
			startProgressDialog("登陆中，请稍等...");
		}
	}

	private void getUserInfo() {
		User user = GlobalData.getInstance().getUser();
		// Without a saved user there is no user_id to send, so no second request is made.
		if (user == null) {
			return;
		}
		String url = "http://203.0.113.10:7001/services/mobile/gainUserBasicInfo";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user.getUserId());
		String content = JsonUtils.getParams(params);
		CustomRequest request = new CustomRequest(url, content,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The progress dialog is stopped first, whether or not the response
						// parses.
						stopProgressDialog();
						try {
							JSONObject jo = new JSONObject(response);
							// getString throws if "member_level" is absent. The catch keeps the
							// old level, but the dialog is still dismissed and the broadcast still
							// sent.
							String member_level = jo.getString("member_level");
							System.out.println("==" + member_level);
							// A blank level leaves the previously stored level unchanged.
							if (member_level != null && !"".equals(member_level.trim())) {
								GlobalData.getInstance().setMember_level(member_level);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismiss();
						// Sent after dismiss, so listeners such as CardsFragment reload the cards
						// for the new user.
						mContext.sendBroadcast(new Intent("REFRESH_USER_INFO"));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {// 请求失败操作
						// The user is already saved at this point, but the login dialog stays open
						// with only a toast.
						stopProgressDialog();
						showToast(VolleyErrorHelper.getMessage(error));
					}
				});
		executeRequest(request);

	}
}
