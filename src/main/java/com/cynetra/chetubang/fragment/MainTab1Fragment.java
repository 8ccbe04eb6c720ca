/*
 * Shows an activity list page in a web view whose root view is built once and reused on later
 * onCreateView calls. The URL carries the province and city from the cached location.
 * CustomWebClient sends every link the page follows to CommWebViewActivity, and it shows a
 * progress dialog while a page loads. It reveals the web view only when a load ends without an
 * error.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.view.CustomWebView;

public class MainTab1Fragment extends BaseFragment {

	@ViewID(id = R.id.customWebView)
	private CustomWebView customWebView;

	/**
	 * The inflated root is cached across onCreateView calls, so the web view and its loaded page
	 * survive view recreation.
	 */
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the first call inflates, wires and loads; later calls reuse the cached root.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_main_tab1, null);

			initViews(rootView);

			initEvents(rootView);
			customWebView.setLoadPattern(mContext);
			customWebView.setWebViewClient(new CustomWebClient());

			Location location = GlobalData.getInstance().getLocationCache();
			// Province and city are put into the query as they stand.
			String param = "app_uuid=YOUR_APP_UUID&req_uuid=1&req_type=-1&province=" + location.getProvince() + "&city="
					+ location.getCity();
			customWebView.loadUrl("http://203.0.113.10:7001/ctbapp_html5/html/shop_act_list.html?" + param);

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		// 删除后再添加到当前Fragment
		ViewGroup pView = (ViewGroup) rootView.getParent();
		// The cached root may still be attached to the previous container, which would make
		// returning it fail.
		if (pView != null) {
			pView.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs after the activity exists rather than during onCreateView.
		init();
	}

	/**
	 * This depends on onCreateView having run, since customWebView is used without a null check.
	 */
	public void refresh() {
		customWebView.reload();
	}
	
	// 取出url中前两个参数的值,解析失败时返回null
	private String[] analysisUrl(String url) {
		// The part after the first "?" is split on "&", and each value is what follows the first
		// "=", so "a?x=1&y=2" gives {"1","2"}. With fewer than two pairs the index access throws,
		// and the method returns null.
		try {
			String localUrl = url.substring(url.indexOf("?") + 1);
			String[] keyValues = localUrl.split("&");
			String value0 = keyValues[0].substring(keyValues[0].indexOf("=") + 1);
			String value1 = keyValues[1].substring(keyValues[1].indexOf("=") + 1);
			return new String[]{value0,value1};
		} catch (Exception e) {
			return null;
		}
	}
	
	class CustomWebClient extends WebViewClient {
		
		/**
		 * Acts as a flag for the current load: 100 means no error so far, and 404 means
		 * onReceivedError fired.
		 */
		int responseCode = 100;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.setClass(mContext, CommWebViewActivity.class);
			startActivity(intent);
			
			// Returning true stops this web view from loading the link itself, so the list page
			// stays displayed.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is reset at each page start, so an error from an earlier load does not hide
			// a later successful one.
			responseCode = 100;
			startProgressDialog("努力加载中,请稍后...");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			responseCode = 404;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog opened in onPageStarted is closed here whatever the outcome.
			stopProgressDialog();
			// The view is made visible only when no error was seen for this load.
			if (responseCode == 100) {
				customWebView.setVisibility(View.VISIBLE);
			}
		}

	}

}
