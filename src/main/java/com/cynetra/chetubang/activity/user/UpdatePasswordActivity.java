/*
 * Changes the login password. Both the old and new fields must be non-blank and a cached user must
 * exist; then the user id and both passwords go to the modifyUserPassword service. On success the
 * locally stored credentials are rewritten with the new password, keeping the stored account and
 * the remember-password flag. This keeps logins that read the stored pair matching the server. Two
 * toggle buttons share one listener and are told apart by view id.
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

public class UpdatePasswordActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	@ViewID(id = R.id.password)
	private EditText password;

	@ViewID(id = R.id.new_password)
	private EditText new_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initViews();
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(this);
		ToggleButton newToggleButton = (ToggleButton) findViewById(R.id.new_toggleButton);
		newToggleButton.setOnCheckedChangeListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("修改密码", "确定");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Both toggles arrive here. Any view other than toggleButton is treated as the
			// new-password toggle.
			if (buttonView.getId() == R.id.toggleButton) {
				password.setInputType(0x91);
			} else {
				new_password.setInputType(0x91);
			}
		} else {
			if (buttonView.getId() == R.id.toggleButton) {
				password.setInputType(0x81);
			} else {
				new_password.setInputType(0x81);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.rightBtn:
			updatePassword();
			break;

		default:
			break;
		}
	}

	private void updatePassword() {
		String oldPassword = password.getText().toString();
		String newPassword = new_password.getText().toString();
		// The old password is checked first; whitespace-only input counts as blank and gets the
		// first matching message.
		if ("".equals(oldPassword.trim())) {
			showToast("请输入原密码!");
		} else if ("".equals(newPassword.trim())) {
			showToast("请输入新密码!");
		} else {
			HashMap<String, Object> data = new HashMap<String, Object>();
			User user = GlobalData.getInstance().getUser();
			// The user id comes from the cached user; without one nothing is sent.
			if (user == null) {
				showToast("获取用户信息失败!");
			} else {
				data.put("user_id", user.getUserId());
				data.put("old_password", oldPassword);
				data.put("new_password", newPassword);
				data.put("modify_type", "0");
				String requestBody = JsonUtils.getParams(data);
				String url = "http://203.0.113.1:7001/services/mobile/"
						+ "modifyUserPassword";
				CustomRequest request = new CustomRequest(url,
						requestBody, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								stopProgressDialog();
								// The stored account and remember flag stay the same, and the
								// untrimmed newPassword replaces the stored password. The email
								// and phone screens log in again from this pair, so it must match
								// what the server now holds.
								GlobalData.getInstance().saveUsernameAndPassword(GlobalData.getInstance().isRememberPassword(),
										GlobalData.getInstance().getUsernameAndPassword()[0], newPassword);
								finish();
								showToast("修改成功!");
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure the stored credentials are left unchanged and the
								// screen stays open for another try.
								stopProgressDialog();
								showToast(VolleyErrorHelper.getMessage(error));
							}
						});
				executeRequest(request);
				startProgressDialog("提交中...");
			}
		}
	}
}
