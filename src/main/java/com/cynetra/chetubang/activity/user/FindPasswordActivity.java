/*
 * Resets a forgotten password in two requests. The getcode button asks the server to text a
 * verification code to the entered phone number. The rightBtn click submits account, phone, code
 * and new password. Each request checks the form locally first and shows a toast for the first
 * check that fails; otherwise a progress dialog stays up until the Volley reply or error arrives.
 * A call button opens the dialer with a fixed service number.
 */
package com.cynetra.chetubang.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;

/**
 * 找回密码
 * 
 */
public class FindPasswordActivity extends BaseActivity {

	@ViewID(id = R.id.username)
	private EditText usernameText;

	@ViewID(id = R.id.phone)
	private EditText phoneText;

	@ViewID(id = R.id.code)
	private EditText codeText;

	@ViewID(id = R.id.password)
	private EditText passwordText;

	@ViewID(id = R.id.password2)
	private EditText password2Text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("找回密码", "完成");
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.getcode).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; the switch below handles only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightBtn:
			findPassword();
			break;
		case R.id.call:
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call
			// itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
			startActivity(intent);
			break;
		case R.id.getcode:
			getCode();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		String phone = phoneText.getText().toString();
		// Only length is checked: any entry of exactly 11 characters passes, and a 10- or
		// 12-character entry is rejected.
		if ("".equals(phone.trim()) || phone.length() != 11) {
			showToast("请输入正确的手机号码");
		} else {
			String url = "http://203.0.113.10:7001/services/mobile/sendmsg";
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("mobile_phone", phone);
			data.put("msg_type", 0);
			data.put("message", "");
			String requestBody = JsonUtils.getParams(data);
			CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					stopProgressDialog();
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
			// The dialog opens right after the request is queued; both listeners close it, so it
			// ends on success and on failure.
			startProgressDialog("获取验证码...");
		}
	}

	private void findPassword() {
		String username = usernameText.getText().toString();
		String phone = phoneText.getText().toString();
		String code = codeText.getText().toString();
		String password = passwordText.getText().toString();
		String password2 = password2Text.getText().toString();
		// Checks run in order and stop at the first failure, so only one toast is shown per tap.
		if ("".equals(username.trim())) {
			showToast("请输入用户名");
		} else if ("".equals(phone.trim()) || phone.length() != 11) {
			showToast("请输入正确的手机号码");
		} else if ("".equals(code.trim())) {
			showToast("请输入验证码");
		} else if ("".equals(password.trim())) {
			showToast("请输入新密码");
		} else if (!password.equals(password2)) {
			showToast("确认密码不一致");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("account", username);
			data.put("mobile_phone", phone);
			data.put("valid_code", code);
			// Equal to password at this point, because the branch above rejects any mismatch.
			data.put("new_password", password2);
			String requestBody = JsonUtils.getParams(data);
			String url = "http://203.0.113.10:7001/services/mobile/setUpNewpassword";
			CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					stopProgressDialog();
					// Success only shows a toast; the screen stays open.
					showToast("密码已重置");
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
