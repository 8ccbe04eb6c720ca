/*
 * Lets the signed-in user change their email address. The new email, the login password and the
 * user id are posted to the modifyUserEmail service. On success, refreshUserNetWork logs in again
 * with the stored account, password and device id, and saves the response as the cached user. One
 * progress dialog covers both requests, and whichever callback ends the chain closes it.
 */
package com.cynetra.chetubang.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

public class UpdateEmailActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Current login password, sent along with the new email for the change request.
	 */
	@ViewID(id = R.id.password)
	private EditText password;

	@ViewID(id = R.id.new_email)
	private EditText new_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_email);
		initViews();
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("安全邮箱", "确定");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Switches the field between two fixed input types as the toggle flips; the text in
			// the field is kept.
			password.setInputType(0x91);
		} else {
			password.setInputType(0x81);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.rightBtn:
			updateEmail();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改邮箱
	 */
	private void updateEmail() {
		String passwordValue = password.getText().toString();
		String emailValue = new_email.getText().toString();
		// Email is checked before password, and only the first blank field is reported.
		// Whitespace-only input counts as blank, but the untrimmed text is what gets sent.
		if ("".equals(emailValue.trim())) {
			showToast("请输入新邮箱!");
		} else if ("".equals(passwordValue.trim())) {
			showToast("请输入登录密码!");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			User user = GlobalData.getInstance().getUser();
			// With no cached user there is no user_id to send, so no request is made.
			if (user == null) {
				showToast("获取用户信息失败!");
			} else {
				data.put("user_id", user.getUserId());
				data.put("new_email", emailValue);
				data.put("password", passwordValue);
				String requestBody = JsonUtils.getParams(data);
				String url = "http://203.0.113.1:7001/services/mobile/"
						+ "modifyUserEmail";
				CustomRequest request = new CustomRequest(url,
						requestBody,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Success here closes neither the dialog nor the screen;
								// refreshUserNetWork does both once the fresh user data is saved.
								refreshUserNetWork();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								stopProgressDialog();
								showToast(VolleyErrorHelper.getMessage(error));
							}
						});
				// The dialog is started after the request is queued, and every callback path ends
				// by stopping it.
				executeRequest(request);
				startProgressDialog("提交中...");
			}
		}
	}

	/**
	 * 修改成功 , 更新用户信息
	 */
	public void refreshUserNetWork() {
		String url = "http://203.0.113.1:7001/services/mobile/" + "login";
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Index 0 of the stored pair is the account and index 1 the password.
		// UpdatePasswordActivity rewrites this pair after a password change, so the re-login uses
		// the current password.
		String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
		data.put("account", usernameAndPassword[0]);
		data.put("password", usernameAndPassword[1]);
		data.put("mobile_serial", mApplication.getDeviceID());
		String requestBody = JsonUtils.getParams(data);
		CustomRequest request = new CustomRequest(url,
				requestBody, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The login response replaces the cached user data before the dialog
						// closes and the screen finishes.
						GlobalData.getInstance().saveUser(response);
						stopProgressDialog();
						showToast("操作成功!");
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// By this point the email change has already succeeded; only the cached
						// user data is left unrefreshed.
						stopProgressDialog();
						showToast(error.getMessage());
					}
				});
		executeRequest(request);
	}
}
