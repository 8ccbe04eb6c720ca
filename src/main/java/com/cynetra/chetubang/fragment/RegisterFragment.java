/*
 * Runs a frameless registration dialog where the user enters an account name, phone, password and
 * SMS code, can reveal the password with a toggle, and must tick the agreement box. The get-code
 * button posts the phone number to a message endpoint. The register button validates every input,
 * adds the device id and cached location, and posts the whole form as JSON. Both requests go
 * through executeRequest and show a progress dialog, which their success and error listeners
 * close. After a successful registration, the credentials and the returned user data are stored in
 * GlobalData and the dialog is dismissed.
 */
package com.cynetra.chetubang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import me.mivolix.clearedittext.ClearEditText;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Fields tagged with ViewID carry the layout id of their view. onCreateView calls initViews on
     * the inflated layout before initEvents, and the handlers below read these fields without
     * further lookups.
     */
    @ViewID(id = R.id.username)
    private ClearEditText usernameText;

    @ViewID(id = R.id.phone)
    private ClearEditText phoneText;

    @ViewID(id = R.id.password)
    private EditText passwordText;

    @ViewID(id = R.id.code)
    private EditText codeText;

    @ViewID(id = R.id.checkBox)
    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog frame and applies the app theme. setStyle must run before the dialog
        // is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, null);
        initViews(view);
        initEvents(view);
        return view;
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.register).setOnClickListener(this);

        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
        toggleButton.setOnCheckedChangeListener(this);

        view.findViewById(R.id.getcode).setOnClickListener(this);
        view.findViewById(R.id.protocol).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // getDialog is read here, once the dialog exists, so its window can be given the custom
        // enter and exit animations.
        dialog.getWindow().setWindowAnimations(R.style.Animation_DialogFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text and unchecked masks it again. Both branches
        // keep TYPE_CLASS_TEXT, so only the variation flag changes.
        if (isChecked) {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.getcode:
                getCode();
                break;
            case R.id.register:
                register();
                break;
            case R.id.protocol:
                // Opens the agreement page in the shared web-view activity, passing its title and
                // address as extras.
                startActivity(new Intent(mContext, CommWebViewActivity.class)
                        .putExtra("title", "注册协议")
                        .putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/member_service.html"));
                break;
            default:
                break;
        }
    }

    private void getCode() {
        String phone = phoneText.getText().toString();
        // Only non-blank input of exactly 11 characters passes. A 10-digit number or 11 spaces is
        // rejected with a toast, and no request is sent.
        if ("".equals(phone.trim()) || phone.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("mobile_phone", phone);
        parameters.put("msg_type", 0);
        parameters.put("message", "");

        String json = JsonUtils.getParams(parameters);
        CustomRequest request = new CustomRequest("http://203.0.113.10:7001/services/mobile/sendmsg", json, new Response.Listener<String>() {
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

        // Allows 30 s for the first attempt and one retry. With a backoff multiplier of 1.0 the
        // retry timeout grows to 60 s (30 + 30 × 1.0).
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        executeRequest(request);
        // The progress dialog is shown after the request is queued. Either listener closes it,
        // however the request ends.
        startProgressDialog("获取验证码...");
    }

    private void register() {
        String username = usernameText.getText().toString();
        String phone = phoneText.getText().toString();
        String password = passwordText.getText().toString();
        String code = codeText.getText().toString();

        // Checks run in order and stop at the first failure, so only one toast appears. A blank or
        // too-short name such as "abc" fails here. A 21-character name passes this check and then
        // fails the 5–20 range below.
        if ("".equals(username.trim()) || username.length() < 5) {
            showToast("请输入账号名（5 ~ 20位）");
            return;
        }

        if (username.length() < 5 || username.length() > 20) {
            showToast("请账号名长度为用户名5-20位");
            return;
        } else if ("".equals(phone.trim())) {
            showToast("请输入手机号码");
            return;
        } else if ("".equals(password.trim())) {
            showToast("请输入密码");
            return;
        } else if ("".equals(code.trim())) {
            showToast("请输入验证码");
            return;
        } else if (!checkBox.isChecked()) {
            showToast("请阅读服务协议");
            return;
        }

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("account", username);
        parameters.put("password", password);
        parameters.put("mobile_phone", phone);
        parameters.put("valid_code", code);
        parameters.put("from", "CTB");
        // The device id is sent as mobile_serial alongside the form fields.
        parameters.put("mobile_serial", mApplication.getDeviceID());

        // Province, city and district come from the location cached in GlobalData, not from a
        // fresh lookup.
        Location location = GlobalData.getInstance().getLocationCache();
        parameters.put("province", location.getProvince());
        parameters.put("city", location.getCity());
        parameters.put("district", location.getDistrict());

        String json = JsonUtils.getParams(parameters);
        CustomRequest request = new CustomRequest("http://203.0.113.10:7001/services/mobile/userRegister", json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopProgressDialog();

                // The entered name and password are saved only after the server accepts the
                // registration. The raw response is then stored as the user record before the
                // dialog closes.
                GlobalData.getInstance().saveUsernameAndPassword(false, username, password);
                GlobalData.getInstance().saveUser(response);
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });

        // No retry policy is set for this request, unlike getCode, so it keeps CustomRequest's own
        // setting.
        executeRequest(request);
        startProgressDialog("注册中...");
    }

}
