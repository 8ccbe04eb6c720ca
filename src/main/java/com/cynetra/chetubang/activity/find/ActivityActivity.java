/*
 * Shows a web page of nearby listings inside a CustomWebView, built from the logged-in user's id
 * and the cached location; with no user it only shows a toast. The inner WebViewClient sends every
 * link the page follows to CommWebViewActivity instead of loading it here. It also shows a
 * progress dialog while a page loads, and makes the WebView visible on finish only if no load
 * error was reported.
 */
package com.cynetra.chetubang.activity.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.view.CustomWebView;

import java.util.HashMap;

/**
 * 活动
 */
public class ActivityActivity extends BaseActivity {

	@ViewID(id = R.id.customWebView)
	private CustomWebView customWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("附近活动", null);
	}

	@Override
	protected void init() {
		super.init();
		customWebView.setLoadPattern(mContext);
		// The client is attached before loadUrl below so the progress dialog and visibility
		// handling also cover the first page load.
		customWebView.setWebViewClient(new CustomWebClient());
		HashMap<String, Object> locationMap = GlobalData.getInstance()
				.getLocationMap(false);
		User user = GlobalData.getInstance().getUser();
		if (user == null) {
			showToast("请先登录再执行该操作!");
		} else {
			// Longitude and latitude come from the location map's "longitude" and "latitude" keys
			// and are concatenated as-is, without URL encoding.
			String params = "app_uuid=xd"
					+ "&req_uuid=1"
					+ "&req_type=1099"
					+ "&longitude="+locationMap.get("longitude")
					+ "&latitude="+locationMap.get("latitude")
					+ "&user_id="+ user.getUserId();
			customWebView.loadUrl("http://203.0.113.10:7001/ctbapp_html5/html/shop_near_list.html?" + params);
			System.out.println("附件活动:http://203.0.113.10:7001/ctbapp_html5/html/shop_near_list.html?" + params);
		}
	}

	/**
	 * responseCode acts as a flag: 100 means no error has been seen, and 404 is set by
	 * onReceivedError. Nothing resets it, so once an error occurs it stays 404 for the life of
	 * this client.
	 */
	class CustomWebClient extends WebViewClient {

		int responseCode = 100;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the URL itself. Each followed link
			// opens a new CommWebViewActivity with the URL in the "url" extra.
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setClass(mContext, CommWebViewActivity.class);
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startProgressDialog("努力加载中,请稍后...");
			System.out.println("url = " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			responseCode = 404;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			stopProgressDialog();
			// The view is only ever switched to VISIBLE here, and only while no error has been
			// recorded.
			if (responseCode == 100) {
				customWebView.setVisibility(View.VISIBLE);
			}
		}
	}
}
