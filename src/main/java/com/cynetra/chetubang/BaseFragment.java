/*
 * Fragment counterpart of BaseActivity. onAttach captures the host activity as context, the
 * application and a new DataCache, and subclasses call initViews(view), initEvents(view) and init
 * after inflating. Toasts and the progress dialog use the host context. Requests are queued with
 * the fragment as tag, and onDestroy dismisses the dialog and asks ApiClient to cancel them.
 */
package com.cynetra.chetubang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.cynetra.chetubang.database.DataCache;
import com.cynetra.chetubang.network.ApiClient;

/**
 * 标签页、菜单页与对话框共用的Fragment基类
 */
public abstract class BaseFragment extends DialogFragment {

    protected Context mContext;
    protected BaseApplication mApplication;
    protected DataCache mCache;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only once the fragment is attached; showToast or startProgressDialog called before
        // onAttach would use a null context.
        mContext = activity;
        mApplication = (BaseApplication) activity.getApplication();
        mCache = new DataCache(activity);
    }

    /**
     * 按@ViewID查找控件
     */
    protected void initViews(View view) {
        // Only the given view is scanned, unlike the activity version, so pass the fragment's
        // inflated root.
        BaseViewHolder.initViews(this, view);
    }

    protected void initEvents(View view) {
    }

    protected void init() {
    }

    protected void showToast(String message) {
        Toast.makeText(mContext, "" + (TextUtils.isEmpty(message) ? "网络不给力" : message), Toast.LENGTH_SHORT).show();
    }

    protected void startProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void stopProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void executeRequest(Request<?> request) {
        // The fragment, not its activity, is the tag, so its requests are cancelled when the
        // fragment is destroyed even if the activity stays.
        ApiClient.getInstance().addRequest(this, request);
    }

    @Override
    public void onDestroy() {
        stopProgressDialog();
        ApiClient.getInstance().cancelAllRequest(this);
        super.onDestroy();
    }
}
