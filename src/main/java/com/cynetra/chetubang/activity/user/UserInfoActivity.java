/*
 * Edit-profile screen: it fills the form from the cached User, lets the user pick a new avatar and
 * a birthday, and saves the changes to the server. Confirming validates field lengths, then posts
 * every field as JSON with the chosen avatar file Base64-encoded. On success it logs in again with
 * the stored credentials, so the cached User is replaced by fresh data before the activity closes.
 * The avatar path travels from onActivityResult to the save through the ImageView's tag, and one
 * progress dialog spans both requests.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.FileUtil;
import com.cynetra.chetubang.util.JsonUtils;
import com.cynetra.chetubang.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.mivolix.selectphoto.PhotoSize;

/**
 * 编辑资料界面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Container made visible only once cached user data has been copied into the fields.
     */
    @ViewID(id = R.id.context) private LinearLayout context;

    // 头像区域
    @ViewID(id = R.id.user_img) private ImageView user_img;
    @ViewID(id = R.id.user_img_layout) private RelativeLayout user_img_layout;

    // 姓名区域
    @ViewID(id = R.id.name_txt) private EditText name_txt;

    // 昵称区域
    @ViewID(id = R.id.nickname_txt) private EditText nickname_txt;

    // 性别区域
    @ViewID(id = R.id.sex_group) private RadioGroup sex_group;
    @ViewID(id = R.id.male) private RadioButton male;
    @ViewID(id = R.id.female) private RadioButton female;

    // 出生年月区域
    @ViewID(id = R.id.birthday_layout) private RelativeLayout birthday_layout;
    @ViewID(id = R.id.birthday_txt) private TextView birthday_txt;

    // 驾龄区域
    @ViewID(id = R.id.beendriving_txt) private EditText beendriving_txt;

    // 个性签名区域
    @ViewID(id = R.id.signature_txt) private EditText signature_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("编辑资料", "确定");
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // 初始化事件监听
        findViewById(R.id.rightBtn).setOnClickListener(new myOnClickListener());
        // The confirm button, birthday row and avatar row share one listener type that switches on
        // view id.
        birthday_layout.setOnClickListener(new myOnClickListener());
        user_img_layout.setOnClickListener(new myOnClickListener());

        // 获取个人基本信息
        getUserBasicInfo();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            if (path != null) {
                // The chosen path is kept as the ImageView tag; updateUserBasicInfoNetWork reads
                // it back, and a null or empty tag sends an empty head_base64.
                user_img.setTag(path);
                Bitmap bm = BitmapFactory.decodeFile(path);
                user_img.setImageBitmap(bm);
                user_img.refreshDrawableState();
            }
        }
    }

    /**
     * 获取个人基本信息
     */
    private void getUserBasicInfo() {
        User user = GlobalData.getInstance().getUser();
        if (user != null) {
            ApiClient.getInstance().getImage(user.getPhotoUrl(), user_img);
            name_txt.setText(user.getRealname());
            nickname_txt.setText(user.getNickname());
            // Any sex value other than the exact male string, including null, checks the female
            // button.
            if ("男".equals(user.getSex())) {
                male.setChecked(true);
            } else {
                female.setChecked(true);
            }
            birthday_txt.setText(user.getBirthday());
            beendriving_txt.setText(user.getDriverYears());
            // Only an exactly empty signature shows the placeholder hint; any other value is set
            // as text.
            if ("".equals(user.getSign())) {
                signature_txt.setHint("这家伙很懒，什么也没留下！");
            } else {
                signature_txt.setText(user.getSign());
            }
            // If no user is cached, the form is not revealed here.
            context.setVisibility(View.VISIBLE);
        }
    }

    private void updateUserBasicInfoNetWork() {
        String realname = name_txt.getText() + "";
        String nickname = nickname_txt.getText() + "";
        String sign = signature_txt.getText() + "";

        // Length limits count Java chars: name at most 10, nickname 11, signature 100; the first
        // failing rule shows a toast and aborts the save before any request.
        if (realname.length() > 10) {
            showToast("名称不能超过10个字符");
            return;
        }
        // An empty name passes the length check and is then sent as a fixed placeholder value
        // instead.
        if ("".equals(realname)) {
            realname = "无";
        }

        if (nickname.length() > 11) {
            showToast("昵称不能超过11个字符");
            return;
        }

        if (sign.length() > 100) {
            showToast("签名不能超过100个字符");
            return;
        }
        String url = "http://203.0.113.10:7001/services/mobile/modifyUserInfo";

        HashMap<String, Object> map = new HashMap<String, Object>();
        User user = GlobalData.getInstance().getUser();
        // Looks up whichever sex button is checked; its label text is what gets sent as sex.
        RadioButton radioButton = (RadioButton) findViewById(sex_group.getCheckedRadioButtonId());
        map.put("user_id", user == null ? -1 : user.getUserId());
        // Default of an empty head image, replaced below only when a new avatar path was picked.
        map.put("head_base64", "");
        if (user_img.getTag() != null && !"".equals(user_img.getTag())) {
            map.put("head_base64", Base64.encodeToString(FileUtil.getBytesFromFile(new File(user_img.getTag() + "")), Base64.DEFAULT));
        }
        map.put("realname", realname);
        map.put("nickname", nickname);
        map.put("sex", radioButton.getText() + "");
        map.put("birthday", birthday_txt.getText() + "");
        map.put("driver_year", beendriving_txt.getText() + "");
        map.put("sign", sign);
        String requestBody = JsonUtils.getParams(map);

        CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success does not stop the progress dialog; it chains to refreshUserNetWork,
                // whose listeners close it.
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
        startProgressDialog("数据提交中,请稍后...");
    }

    /**
     * Logs in again with the stored account and password to fetch the updated profile; saveUser
     * replaces the cached User with the response, so later screens see the edited values, and then
     * the activity closes.
     */
    public void refreshUserNetWork() {
        String url = "http://203.0.113.10:7001/services/mobile/login";
        HashMap<String, Object> data = new HashMap<String, Object>();
        String[] usernameAndPassword = GlobalData.getInstance().getUsernameAndPassword();

        // Index 0 holds the account and index 1 the password, as returned by
        // getUsernameAndPassword.
        data.put("account", usernameAndPassword[0]);
        data.put("password", usernameAndPassword[1]);
        data.put("mobile_serial", mApplication.getDeviceID());

        String requestBody = JsonUtils.getParams(data);
        CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GlobalData.getInstance().saveUser(response);
                stopProgressDialog();
                showToast("操作成功!");
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                // Shows the raw VolleyError message here, while the other error paths go through
                // VolleyErrorHelper.
                showToast(error.getMessage());
            }
        });
        executeRequest(request);
    }

    // 确定按钮、头像和生日的点击事件
    private class myOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightBtn:// 确定按钮
                    // The save runs only if both the nickname and driving-years fields pass
                    // StringUtil.inputCheck.
                    if (StringUtil.inputCheck(nickname_txt) && StringUtil.inputCheck(beendriving_txt)) {
                        updateUserBasicInfoNetWork();
                    }
                    break;
                case R.id.user_img_layout:
                    Intent headPhotoIntent = new Intent(mContext, SelectImageActivity.class);
                    // The PhotoSize settings travel to SelectImageActivity as the photoSize extra;
                    // the picked path comes back through onActivityResult.
                    PhotoSize photoSize = new PhotoSize(1, 1, 256, 256);
                    headPhotoIntent.putExtra("photoSize", photoSize);
                    startActivityForResult(headPhotoIntent, 0);
                    break;
                case R.id.birthday_layout:
                    Time time = new Time();
                    try {
                        User user = GlobalData.getInstance().getUser();
                        // Expects yyyy-MM-dd; Time.set takes second, minute, hour, day, month,
                        // year with 0-based months, so 1990-05-20 becomes day 20, month 4, year
                        // 1990.
                        String[] birthday = user.getBirthday().split("-");
                        time.set(0, 0, 0, Integer.parseInt(birthday[2]), Integer.parseInt(birthday[1]) - 1, Integer.parseInt(birthday[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                        time.setToNow(); // 取得系统时间。
                    }
                    // The picker opens on the stored birthday, or on today after the fallback.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, onDateSetListener, time.year, time.month, time.monthDay);
                    datePickerDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the picked date on a calendar holding the current time of day, so the comparison with
     * now rejects only dates after today and accepts today itself.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar date = Calendar.getInstance(Locale.CHINA);
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Output matches the form that the birthday picker parses: year 1990, monthOfYear 4
            // and day 20 give 1990-05-20.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Calendar nowdate = Calendar.getInstance();

            if (date.getTime().getTime() > nowdate.getTime().getTime())
                showToast("生日不能大于当前时间!");
            else
                birthday_txt.setText(dateformat.format(date.getTime()));
        }
    };

}
