/*
 * Shows the settings screen. Each row opens a web page in the shared web-view activity, starts the
 * feedback activity, triggers sharing through ApiClient, or checks for an app update. The update
 * check fetches version data, parses it into an Update and compares its version code with the
 * installed one that mApplication reports. A newer server version opens an update dialog as a
 * child fragment. If the version is not newer, or parsing yields null, a toast says the app is
 * current.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.FeedbackActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.dialog.AlertUpdateDialog;
import com.cynetra.chetubang.entity.Update;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);
        // There are no ViewID fields here, so only initEvents runs on the inflated layout. Each
        // row id must exist in fragment_settings, or findViewById returns null.
        initEvents(view);
        return view;
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        view.findViewById(R.id.vip).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.version).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.use).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Sharing is delegated to ApiClient, with the host activity as its context.
                ApiClient.getInstance().share(getActivity());
                break;
            case R.id.vip:
                // The three info rows differ only in the title and page address passed as extras.
                startActivity(new Intent(mContext, CommWebViewActivity.class)
                        .putExtra("title", "会员权益")
                        .putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/member_rights.html"));
                break;
            case R.id.about:
                startActivity(new Intent(mContext, CommWebViewActivity.class)
                        .putExtra("title", "关于车途邦")
                        .putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/about.html"));
                break;
            case R.id.use:
                startActivity(new Intent(mContext, CommWebViewActivity.class)
                        .putExtra("title", "功能说明")
                        .putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/intro.html"));
                break;
            case R.id.version:
                update();
                break;
            case R.id.feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    private void update() {
        // No body is passed, and terminal_type is fixed in the query string.
        CustomRequest request = new CustomRequest("http://203.0.113.10:7001/services/mobile/gainVersion?terminal_type=3", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopProgressDialog();
                Update update = JsonUtils.fromJson(response, Update.class);
                // The dialog opens only when the server code is strictly higher. Installed 5
                // against server 6 opens it, while 6 against 6 falls to the toast, as does a
                // response that fails to parse.
                if (update != null && mApplication.getVersionCode() < update.getVersionCode()) {
                    AlertUpdateDialog fragment = AlertUpdateDialog.newInstance(update);
                    // Using the child fragment manager ties the update dialog to this fragment.
                    fragment.show(getChildFragmentManager(), null);
                } else {
                    showToast("当前已是最新版本");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });

        // Tags the request with CustomRequest's app-update protocol constant; the other requests
        // in these screens leave it unset.
        request.setProtocolType(CustomRequest.PROTOCOL_TYPE_UPDATE_APP);
        executeRequest(request);
        startProgressDialog("检测新版本...");
    }

}
