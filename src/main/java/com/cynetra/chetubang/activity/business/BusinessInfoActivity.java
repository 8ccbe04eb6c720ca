/*
 * Shows one business's details. init reads the "businessId" extra and posts the info request. On
 * success refreshUI fills the header views and loads an HTML detail page, with the business and
 * user ids, into the embedded web view. On failure the screen shows a message and closes. Links
 * tapped inside the web view are never loaded there: analysisUrl takes the first two query values,
 * and the link type picks either a common web page screen or the photo grid. The call, route,
 * address and consult actions read mBusinessInfo, so they rely on the info response having
 * arrived.
 */
package com.cynetra.chetubang.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.BusinessInfo;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;
import com.cynetra.chetubang.view.CustomWebView;

import java.util.HashMap;

public class BusinessInfoActivity extends BaseActivity {

	@ViewID(id = R.id.headPhoto)
	private ImageView headPhotoView;
	@ViewID(id = R.id.isAuth)
	private ImageView isAuthView;
	@ViewID(id = R.id.title)
	private TextView titleView;
	@ViewID(id = R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewID(id = R.id.tel_tv)
	private TextView telView;
	@ViewID(id = R.id.address_tv)
	private TextView addressView;

	@ViewID(id = R.id.customWebView)
	private CustomWebView mWebView;

	/**
	 * Written by the info response; onClick reads the phone number and coordinates from it.
	 */
	private BusinessInfo mBusinessInfo;
	/**
	 * Comes from the "businessId" extra, 0 when absent. It is sent with the info request and
	 * passed on to the photo, HTML and consult screens.
	 */
	private int businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		initViews();
		initEvents();
		// init runs last because it starts the request, after the web view client and click
		// listeners are already in place.
		init();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initActionBarDefault("商家详情", null);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String[] params = analysisUrl(url);
				Log.d("", "url = " + url);
				// A link such as "x?type=htmlPage&page=a.html" yields {"htmlPage", "a.html"};
				// unknown link types fall through and do nothing.
				if (params != null && params.length > 1) {
					String linkType = params[0];
					if ("htmlPage".equals(linkType)) {
						// params[1] becomes the file name under the HTML directory, and this query
						// passes businessId under both key sets.
						String param = "app_uuid=APP_UUID_PLACEHOLDER&req_uuid=REQ_UUID_PLACEHOLDER&req_type=1102&business_id="
								+ businessId
								+ "&app_uuid_num=APP_UUID_PLACEHOLDER&req_uuid_num=REQ_UUID_PLACEHOLDER&req_type_num=1102&business_id_num="
								+ businessId;

						Intent intent = new Intent();
						intent.putExtra("url", "http://203.0.113.10:7001/ctbapp_html5/html/" + params[1] + "?" + param);
						intent.setClass(mContext, CommWebViewActivity.class);
						startActivity(intent);
					} else if ("appPage".equals(linkType)) {
						Intent intent = new Intent();
						intent.setClass(mContext, BusinessPhotoActivity.class);
						intent.putExtra("businessId", businessId);
						startActivity(intent);
					}
				}
				return true; // 链接一律由应用自行处理，WebView不加载
			}
		});

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.route).setOnClickListener(this);
		findViewById(R.id.consult).setOnClickListener(this);
		findViewById(R.id.address_tv).setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		businessId = getIntent().getIntExtra("businessId", 0);
		getBusinessInfo();
	}

	/**
	 * 获取商家信息
	 */
	private void getBusinessInfo() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("business_id", businessId);
		String params = JsonUtils.getParams(entity);
		String url = "http://203.0.113.10:7001/services/seller/gainSellerInfo";
		CustomRequest request = new CustomRequest(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						stopProgressDialog();
						// fromJson may give null on a body it cannot map; refreshUI then leaves
						// the views untouched.
						mBusinessInfo = JsonUtils.fromJson(response, BusinessInfo.class);
						refreshUI(mBusinessInfo);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						showToast(VolleyErrorHelper.getMessage(error));
						// The screen closes on failure because it has nothing to show without the
						// business data.
						finish();
					}

				});
		executeRequest(request);
		// The dialog is started after the request is queued; both callbacks stop it.
		startProgressDialog("加载中...");
	}

	private void refreshUI(BusinessInfo data) {

		if (data != null) {
			// 加载图片
			ApiClient.getInstance().getImage(data.getPhotoUrl(), headPhotoView);
			// 加载标题
			titleView.setText(data.getTitle());
			// 加载评分
			ratingBar.setProgress(data.getStars());
			// 加载电话
			telView.setText("电话：" + data.getTel());
			// 加载地址
			addressView.setText("地址：" + data.getAddress());
			// 加载HTML
			String url = "http://203.0.113.10:7001/ctbapp_html5/html/shop_detail_table.html?app_uuid=SHOP_APP_UUID_PLACEHOLDER&req_uuid=1&req_type=1010&business_id="
					+ data.getBusinessId();
			User user = GlobalData.getInstance().getUser();
			// A user id of "0" is sent when nobody is logged in.
			url += "&user_id=" + (user == null ? "0" : user.getUserId());
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.call:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mBusinessInfo.getTel()));
			startActivity(intent);
			break;
		case R.id.route:
		// Tapping the address text opens the same route screen as the route button.
		case R.id.address_tv:
			startActivity(new Intent(mContext, RouteActivity.class)
				.putExtra("latitude", mBusinessInfo.getLatitude())
				.putExtra("longitude", mBusinessInfo.getLongitude()));
			break;

		case R.id.consult:
			// Consulting needs a logged-in user; otherwise only a prompt is shown.
			if (GlobalData.getInstance().getUser() == null) {
				showToast("请先登陆");
			} else {
				startActivity(new Intent(mContext, ConsultActivity.class).putExtra("businessId", businessId));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 解析链接中前两个参数的值：链接类型和页面参数，解析失败返回null
	 */
	private String[] analysisUrl(String url) {
		String[] params = null;
		try {
			// Trace for "a?t=x&p=y": the text after "?" is "t=x&p=y", split into "t=x" and "p=y",
			// giving {"x", "y"}. With no "&", args[1] throws and the catch returns null. With no
			// "?" or "=", indexOf gives -1 and the whole string is kept.
			params = new String[2];
			String parameter = url.substring(url.indexOf("?") + 1);
			String[] args = parameter.split("&");
			String linkType = args[0].substring(args[0].indexOf("=") + 1);
			String param = args[1].substring(args[1].indexOf("=") + 1);
			params[0] = linkType;
			params[1] = param;
		} catch (Exception e) {
			params = null;
		}
		return params;
	}

}
