/*
 * Base for the app's activities: onCreate stores the application and the context, and each screen
 * then calls initViews, initEvents and init in that order after setContentView. The custom action
 * bar helpers send clicks from back, history, settings and the right button to the shared onClick.
 * The progress dialog and network requests are tied to the activity. onDestroy dismisses the
 * dialog and asks ApiClient to cancel the requests that executeRequest queued with this activity.
 */
package com.cynetra.chetubang;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.cynetra.chetubang.network.ApiClient;

public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener {

    protected BaseApplication mApplication;
    protected Context mContext;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only when the manifest names BaseApplication or a subclass as the
        // application class; otherwise it throws ClassCastException.
        mApplication = (BaseApplication) getApplication();
        mContext = this;
    }

    /**
     * 按@ViewID查找控件
     */
    protected void initViews() {
        // Scans the whole decor view, so every @ViewID field in this class and its superclasses is
        // filled. Call it after setContentView, or each field gets null.
        BaseViewHolder.initViews(this, getWindow().getDecorView());
    }

    protected void initEvents() {
    }

    protected void init() {
    }

    /**
     * 默认标题栏：返回、标题、右侧按钮（rightText为null时隐藏）
     */
    protected void initActionBarDefault(String title, String rightText) {
        View view = setActionBarView(R.layout.actionbar_custom_default, title);
        view.findViewById(R.id.back).setOnClickListener(this);
        TextView rightBtn = (TextView) view.findViewById(R.id.rightBtn);
        // Only null hides the button; an empty string still shows it, with no text.
        if (rightText == null) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setText(rightText);
            rightBtn.setOnClickListener(this);
        }
    }

    /**
     * 首页标题栏：左侧卡包、标题、右侧设置
     */
    protected void initActionBarMain(String title) {
        View view = setActionBarView(R.layout.actionbar_custom_main, title);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.settings).setOnClickListener(this);
    }

    /**
     * Needs a theme that provides a support action bar, because getSupportActionBar returns null
     * without one.
     */
    private View setActionBarView(int layout, String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(layout);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.title)).setText(title);
        return view;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        // Both null cases are checked so setTitle also works before any custom bar is set; super
        // always updates the window title.
        View titleView = actionBar == null || actionBar.getCustomView() == null ? null
                : actionBar.getCustomView().findViewById(R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only back is handled here; subclasses check their own ids after calling super, which
        // keeps back working.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    protected void showToast(String message) {
        // A null or empty message falls back to the default network-failure text.
        Toast.makeText(this, "" + (TextUtils.isEmpty(message) ? "网络不给力" : message), Toast.LENGTH_SHORT).show();
    }

    protected void startProgressDialog(String message) {
        // Created once and reused; it cannot be cancelled, so it stays until stopProgressDialog
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        // Calling this again while the dialog is showing only replaces the message.
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void executeRequest(Request<?> request) {
        ApiClient.getInstance().addRequest(this, request);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and pending requests are cancelled
        // so their callbacks do not reach a finished screen.
        stopProgressDialog();
        ApiClient.getInstance().cancelAllRequest(this);
        super.onDestroy();
    }
}
