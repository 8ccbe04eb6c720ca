/*
 * Configures a WebView for interactive pages and sends every one-argument loadUrl call through a
 * ServerUrlRewriter. Each constructor runs initViews, which builds the rewriter, takes focus,
 * keeps focus on touches and turns on zoom, DOM and database storage, JavaScript and wide
 * viewport. Cache mode is not set here; callers set it through setLoadPattern, which affects later
 * loads.
 */
package com.cynetra.chetubang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynetra.chetubang.network.NetworkDetector;
import com.cynetra.chetubang.network.ServerUrlRewriter;

/**
 * @Description : 自定义的WebView
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class CustomWebView extends WebView {

    /**
     * Created in initViews by every constructor; the loadUrl override depends on it being set.
     */
    private ServerUrlRewriter mUrlRewriter;

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public CustomWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomWebView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        mUrlRewriter = new ServerUrlRewriter(context);
        requestFocus();
        // Returning false leaves each touch to the WebView's own handling, so scrolling and link
        // taps still work; the listener only takes focus back on press and release so page input
        // fields can receive the keyboard.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // 设置支持放大缩小
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // 支持DOM存储
        getSettings().setDomStorageEnabled(true);
        // 支持数据库操作
        getSettings().setDatabaseEnabled(true);
        // 支持js
        getSettings().setJavaScriptEnabled(true);
        // 允许js弹出窗口
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 自适应
        getSettings().setUseWideViewPort(true);
    }

    /**
     * The mode is chosen from the network state at the moment of the call and only applies to
     * later loads, so it must be called again if connectivity changes.
     */
    public void setLoadPattern(Context context) {
        // 设置加载模式 网络可用时不使用缓存，网络不可用时优先加载缓存
        if (NetworkDetector.getNetWorkState(context)) {
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only this one-argument overload is rewritten, and the WebView loads the rewritten
        // string, not the caller's.
        super.loadUrl(mUrlRewriter.rewriteUrl(url));
    }
}
