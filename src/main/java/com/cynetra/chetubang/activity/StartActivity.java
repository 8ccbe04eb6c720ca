/*
 * Splash screen that plays a logo animation, asks the server whether a newer build exists, then
 * reports this device as online before opening the guide or main screen. Control runs from
 * onCreate through a delayed Handler message to update(). From there it goes either to
 * AlertUpdateDialog, whose choice comes back through onUpdateClick, or straight to onLine(), which
 * ends in startGuideOrMain(). A failed version check still goes online, but a failed online report
 * closes the screen without opening another. onDestroy drops the pending message and cancels every
 * request registered against this activity.
 */
package com.cynetra.chetubang.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.dialog.AlertUpdateDialog;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.entity.Update;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class StartActivity extends FragmentActivity implements Handler.Callback, AlertUpdateDialog.OnUpdateDialogListener {

    /**
     * Built with this activity as its Callback, so each message it delivers lands in
     * handleMessage. It also carries the delayed Runnable that starts the logo animation.
     */
    private final Handler mHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);
        final ImageView imageView = (ImageView) findViewById(R.id.start_log);
        // The cast requires the start_log background to be an AnimationDrawable; any other
        // drawable throws here.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        // 启动动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        }, 100);
        // 稍后检查版本更新
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public boolean handleMessage(Message msg) {
        update();
        return true;
    }

    protected void showToast(String message) {
        // A null or empty message falls back to the default network text.
        Toast.makeText(StartActivity.this, "" + (TextUtils.isEmpty(message) ? "网络不给力" : message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the server's version info, parses it into Update and compares its versionCode with
     * the installed one.
     */
    private void update() {

        String url = "http://203.0.113.10:7001/services/mobile/gainVersion";
        url = url + "?terminal_type=3";

        CustomRequest customRequest = new CustomRequest(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Update update = JsonUtils.fromJson(response, Update.class);
                // An unparsable response gives null and is treated as version 0. For example,
                // online 12 against installed 10 shows the dialog, while 10 against 10 goes
                // online.
                int onlineVersion = update != null ? update.getVersionCode() : 0;
                int currentVersion = BaseApplication.getInstance().getVersionCode();
                if (update != null && onlineVersion > currentVersion) {
                    AlertUpdateDialog alertUpdateDialog = AlertUpdateDialog.newInstance(update);
                    alertUpdateDialog.setOnUpdateDialogListener(StartActivity.this);
                    alertUpdateDialog.show(getSupportFragmentManager(), null);
                } else {
                    onLine();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are shown but do not stop startup; the device is still reported online.
                showToast(VolleyErrorHelper.getMessage(error));
                onLine();
            }
        });

        // Only this version request sets a protocol type; the online request below leaves it
        // unset.
        customRequest.setProtocolType(CustomRequest.PROTOCOL_TYPE_UPDATE_APP);
        // Registered under this activity, the same key that onDestroy passes to cancelAllRequest.
        ApiClient.getInstance().addRequest(this, customRequest);
    }

    @Override
    public void onUpdateClick(boolean isUpdate) {
        if (isUpdate) {
            finish();
        } else {
            onLine();
        }
    }

    /**
     * Posts the version name, device ID and cached location as parameters. If a JSONException
     * occurs, it is only printed, and the request is sent with whatever fields were put before it.
     */
    private void onLine() {

        String url = "http://203.0.113.10:7001/services/mobile/online";
        JSONObject request = new JSONObject();
        Location location = GlobalData.getInstance().getLocationCache();
        try {
            BaseApplication application = BaseApplication.getInstance();
            request.put("version", application.getVersionName()); // 版本
            request.put("mobile_serial", application.getDeviceID()); // 手机序列号
            request.put("province", location.getProvince()); // 省
            request.put("city", location.getCity()); // 市
            request.put("district", location.getDistrict()); // 区
            request.put("street", location.getStreet()); // 街
            request.put("latitude", location.getLatitude()); // 纬度
            request.put("longitude", location.getLongitude()); // 经度
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomRequest customRequest = new CustomRequest(url, JsonUtils.getParams(request), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("上线", response);
                // The raw response string is stored in GlobalData before the next screen is
                // started.
                GlobalData.getInstance().saveOnline(response);
                startGuideOrMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("上线", VolleyErrorHelper.getMessage(error));
                showToast(VolleyErrorHelper.getMessage(error));
                // On failure the splash closes, and no guide or main screen is opened.
                StartActivity.this.finish();
            }
        });

        ApiClient.getInstance().addRequest(this, customRequest);
    }

    private void startGuideOrMain() {
        // isFirst chooses the guide over the main screen. finish() afterwards keeps Back from
        // returning to the splash.
        if (GlobalData.getInstance().isFirst()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops a pending version check and cancels queued requests, so their callbacks
        // cannot open a dialog or screen after the activity is gone.
        mHandler.removeMessages(0);
        ApiClient.getInstance().cancelAllRequest(this);
    }
}
