/*
 * Shows the page named by the "url" extra in a CustomWebView, with a progress dialog while each
 * page loads. onCreate runs initViews, initEvents and init in that order. initViews reads the
 * "title" extra into the title field before init installs the WebViewClient. Its onPageFinished
 * later checks that field to decide whether to pass the page's own title to setTitle.
 */
package com.cynetra.chetubang.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.view.CustomWebView;

/**
 * 通用网页界面：显示 "url"，标题取 "title"，没有时取网页标题
 */
public class CommWebViewActivity extends BaseActivity {

    @ViewID(id = R.id.customWebView)
    private CustomWebView customWebView;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_webview);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title = getIntent().getStringExtra("title");
        // A missing title extra starts the bar with an empty string; the page title is offered
        // later in onPageFinished.
        initActionBarDefault(title == null ? "" : title, null);
    }

    @Override
    protected void init() {
        super.init();
        customWebView.setLoadPattern(mContext);
        customWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page the view starts loading, including links followed inside the
                // view once a WebViewClient is set; stopProgressDialog in onPageFinished closes
                // it.
                startProgressDialog("努力加载中,请稍后...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopProgressDialog();
                // Checks the extra, not the bar text, so an extra of "" is non-null and still
                // keeps the page title out.
                if (title == null) {
                    setTitle(view.getTitle());
                }
            }
        });
        customWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
