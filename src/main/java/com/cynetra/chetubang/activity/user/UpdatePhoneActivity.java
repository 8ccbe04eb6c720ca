/*
 * Rebinds the user's mobile number in two steps. First, getCode asks the sendmsg service to send a
 * verification code to the entered number. Then updatePhone posts the user id, password, new
 * number, code and stored account to modifyUserPhone. On success, a re-login with the stored
 * credentials and device id refreshes the cached user, and only then do the progress dialog and
 * the screen close. The two steps are separate calls, so nothing here requires a code request
 * before submitting.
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

import me.mivolix.clearedittext.ClearEditText;

public class UpdatePhoneActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	@ViewID(id = R.id.password)
	private EditText passwordText;

	@ViewID(id = R.id.phone)
	private ClearEditText phoneText;

	/**
	 * Holds the code sent by getCode; only updatePhone reads it.
	 */
	@ViewID(id = R.id.code)
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		initViews();
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(this);
		// 获取验证码
		findViewById(R.id.getcode).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("修改绑定手机", "确定");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The password field's input type follows the toggle state.
			passwordText.setInputType(0x90);
		} else {
			passwordText.setInputType(0x81);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.rightBtn:
			updatePhone();
			break;

		case R.id.getcode:
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		String phone = phoneText.getText().toString();
		// Only blankness and length are checked, so any 11-character string passes whether or not
		// it is all digits. Length is measured untrimmed, so " 1234567890" (10 digits plus a
		// leading space) is accepted.
		if ("".equals(phone.trim()) || phone.length() != 11) {
			showToast("请输入正确的手机号码");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mobile_phone", phone);
			data.put("msg_type", 0);
			data.put("message", "");
			String url = "http://203.0.113.1:7001/services/mobile/" + "sendmsg";
			String requestBody = JsonUtils.getParams(data);
			CustomRequest request = new CustomRequest(url,
					requestBody, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							stopProgressDialog();
							// Success only reports that the code was sent; no field or button
							// changes here.
							showToast("验证码已发送");
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgressDialog();
							showToast(VolleyErrorHelper.getMessage(error));
						}
					});
			executeRequest(request);
			startProgressDialog("获取验证码...");
		}
	}

	private void updatePhone() {
		String phone = phoneText.getText().toString();
		String password = passwordText.getText().toString();
		String code = codeText.getText().toString();
		// Unlike getCode, submit checks the phone number only for blankness, not for 11
		// characters. Fields are checked in the order phone, password, code, and the first blank
		// one is reported.
		if ("".equals(phone.trim())) {
			showToast("请输入手机号码");
		} else if ("".equals(password.trim())) {
			showToast("请输入密码");
		} else if ("".equals(code.trim())) {
			showToast("请输入验证码");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			User user = GlobalData.getInstance().getUser();
			if (user == null) {
				showToast("获取用户信息失败!");
			} else {
				data.put("user_id", user.getUserId());
				data.put("password", password);
				data.put("new_mobile_phone", phone);
				data.put("valid_code", code);
				// The account comes from the stored credential pair rather than the cached User,
				// so both must be present.
				data.put("account",
						GlobalData.getInstance().getUsernameAndPassword()[0]);
				String requestBody = JsonUtils.getParams(data);
				String url = "http://203.0.113.1:7001/services/mobile/" + "modifyUserPhone";
				CustomRequest request = new CustomRequest(url,
						requestBody, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Success keeps the dialog open and hands off to
								// refreshUserNetWork, which closes both the dialog and the screen.
								refreshUserNetWork();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								stopProgressDialog();
								showToast(VolleyErrorHelper.getMessage(error));
							}
						});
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
		String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();
		data.put("account", usernameAndPassword[0]);
		// The re-login uses the stored password, not the one typed on this screen.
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
						stopProgressDialog();
						// By this point the modifyUserPhone request has already succeeded; only
						// the refresh of the cached user failed, and the screen stays open.
						showToast(error.getMessage());
					}
				});
		executeRequest(request);
	}
}
