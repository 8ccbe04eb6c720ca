/*
 * Builds the first home tab: a paged header whose first page shows weather, city, date and
 * car-wash and plate-restriction text, followed by three banner images, plus nine service buttons
 * that open other screens. onCreateView inflates the layout, wires listeners in initEvents, then
 * init reads the online JSON held by GlobalData, and refreshWeatherAndAd builds the four pages and
 * hands them to a PageAdapter. Each page selection rebuilds the dot indicator, and auto-scroll
 * runs only between onResume and onPause. Banner taps go through OnAdClickListener to
 * CommWebViewActivity.
 */
package com.cynetra.chetubang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.activity.ViolationQueryActivity;
import com.cynetra.chetubang.activity.business.BusinessActivity;
import com.cynetra.chetubang.activity.business.ParkingAndRefuelingListActivity;
import com.cynetra.chetubang.activity.business.RescueCarActivity;
import com.cynetra.chetubang.activity.inquiry.InquiryActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.ApiClient;
import com.cynetra.chetubang.util.WeatherResUtils;
import com.cynetra.chetubang.view.AutoScrollViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTab0Fragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Auto-scrolling pager holding the weather page at index 0 and the three banner pages after
	 * it.
	 */
	@ViewID(id = R.id.viewPager)
	private AutoScrollViewPager mViewPager;
	/**
	 * Holds one dot per pager page; its children are discarded and recreated on every page
	 * selection.
	 */
	@ViewID(id = R.id.pageControl)
	private LinearLayout pageControl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_tab0, null);
		// initEvents and init both dereference mViewPager and pageControl, so initViews runs
		// before them.
		initViews(view);
		initEvents(view);
		// The page-change listener is registered in initEvents before init sets the adapter.
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll is started here and stopped in onPause, so the pager only moves while the
		// fragment is resumed.
		mViewPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		mViewPager.stopAutoScroll();
	}

	@Override
	protected void initEvents(View view) {
		super.initEvents(view);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The total comes from the adapter, which holds four pages once
				// refreshWeatherAndAd has succeeded.
				setCurrentPosition(position, mViewPager.getAdapter().getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// Rebuilds the indicator from scratch: for current 2 and total 4 it adds four dots,
			// with only the third using the focused drawable.
			private void setCurrentPosition(int current, int total) {
				pageControl.removeAllViews();
				for (int i = 0; i < total; i++) {
					ImageView iv = new ImageView(mContext);

					if (i == current) {
						iv.setImageResource(R.drawable.page_indicator_focused);
					} else {
						iv.setImageResource(R.drawable.page_indicator);
					}
					pageControl.addView(iv);
				}
			}
		});

		// All nine buttons share this fragment as listener, and onClick tells them apart by view
		// id.
		view.findViewById(R.id.serviceButton1).setOnClickListener(this);
		view.findViewById(R.id.serviceButton2).setOnClickListener(this);
		view.findViewById(R.id.serviceButton3).setOnClickListener(this);
		view.findViewById(R.id.serviceButton4).setOnClickListener(this);
		view.findViewById(R.id.serviceButton5).setOnClickListener(this);
		view.findViewById(R.id.serviceButton6).setOnClickListener(this);
		view.findViewById(R.id.serviceButton7).setOnClickListener(this);
		view.findViewById(R.id.serviceButton8).setOnClickListener(this);
		view.findViewById(R.id.serviceButton9).setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// If parsing fails the exception is only printed, and the pager is left without an
		// adapter.
		String onLineString = GlobalData.getInstance().getOnLineJson();
		try {
			refreshWeatherAndAd(onLineString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons 1 to 4 open BusinessActivity with businessType 0 to 3 and a title, 5 and 6 need
		// a logged-in user, 7 and 8 open the parking and refueling list with businessType 11 and
		// 12, and 9 opens the violation query.
		switch (v.getId()) {
		case R.id.serviceButton1:
			startActivity(new Intent(mContext, BusinessActivity.class).putExtra("businessType", 0).putExtra("title",
					"洗车美容"));
			break;
		case R.id.serviceButton2:
			startActivity(new Intent(mContext, BusinessActivity.class).putExtra("businessType", 1).putExtra("title",
					"维修保养"));
			break;
		case R.id.serviceButton3:
			startActivity(new Intent(mContext, BusinessActivity.class).putExtra("businessType", 2).putExtra("title",
					"改装装饰"));
			break;
		case R.id.serviceButton4:
			startActivity(new Intent(mContext, BusinessActivity.class).putExtra("businessType", 3).putExtra("title",
					"轮胎"));
			break;
		case R.id.serviceButton5:
			// A null user counts as a guest, who gets a toast instead of the rescue screen.
			User user = GlobalData.getInstance().getUser();
			if (user == null) {
				showToast("游客不能使用救援功能,请先注册登录");
			} else {
				startActivity(new Intent(mContext, RescueCarActivity.class));
			}
			break;
		case R.id.serviceButton6:
			boolean isAuth = GlobalData.getInstance().getUser() != null;
			if (!isAuth) {
				showToast("游客不能使用询价功能,请先登录");
			} else {
				Intent inquiryIntent = new Intent(getActivity(), InquiryActivity.class);
				startActivity(inquiryIntent);
			}
			break;
		case R.id.serviceButton7:
			startActivity(new Intent(mContext, ParkingAndRefuelingListActivity.class).putExtra("businessType", 11));
			break;
		case R.id.serviceButton8:
			startActivity(new Intent(mContext, ParkingAndRefuelingListActivity.class).putExtra("businessType", 12));
			break;
		case R.id.serviceButton9:
			startActivity(new Intent(mContext, ViolationQueryActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Any missing key makes getString, getJSONObject or getInt throw JSONException, which leaves
	 * the method before the adapter is set. The four top-level strings are read first, then the
	 * three banner objects in order.
	 */
	private void refreshWeatherAndAd(String jsonData) throws JSONException {
		JSONObject json = new JSONObject(jsonData);
		String weather = json.getString("weather");
		String temperature = json.getString("temperature");
		String washCar = json.getString("wash_car");
		String limitedCar = json.getString("limited_car");

		View weatherView = LayoutInflater.from(mContext).inflate(R.layout.item_view_top_weather_ad, null);
		LinearLayout weatherBg = (LinearLayout) weatherView.findViewById(R.id.weather_bg);
		ImageView weatherIco = (ImageView) weatherView.findViewById(R.id.weather_ico);
		TextView cityView = (TextView) weatherView.findViewById(R.id.city);
		TextView weatherTextView = (TextView) weatherView.findViewById(R.id.weather);
		TextView washView = (TextView) weatherView.findViewById(R.id.wash);

		// 设置背景图
		weatherBg.setBackgroundResource(WeatherResUtils.getWeatherBg(weather));

		// 设置天气图标
		weatherIco.setImageResource(WeatherResUtils.getWeatherIco(weather));

		// 设置城市
		String city = GlobalData.getInstance().getLocationCache().getCity();
		// A city of "*" is shown as a fixed default city instead.
		if ("*".equals(city)) {
			city = "成都市";
		}
		cityView.setText(city);

		// Formats as two-digit month and day followed by the full weekday name in the Chinese
		// locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日   EEEE", Locale.CHINA);
		weatherTextView.setText(weather + "  " + temperature + "  " + dateFormat.format(new Date()));

		// The car-wash text comes first, followed by the restricted plate tail numbers.
		washView.setText(washCar + " 限行尾号" + limitedCar);

		// Each banner view fills the whole page, and FIT_XY stretches the image to it whatever its
		// aspect ratio.
		ImageView adImageView0 = new ImageView(mContext);
		adImageView0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		adImageView0.setScaleType(ImageView.ScaleType.FIT_XY);
		JSONObject ad_pic_firstscreen_top_p1 = json.getJSONObject("ad_pic_firstscreen_top_p1");
		String pic_url_p1 = ad_pic_firstscreen_top_p1.getString("pic_url");
		// The id is used only when out_url is empty, to build a fallback detail link.
		int carLife_id_p1 = ad_pic_firstscreen_top_p1.getInt("id");
		String out_url_p1 = ad_pic_firstscreen_top_p1.getString("out_url");
		adImageView0.setOnClickListener(new OnAdClickListener(carLife_id_p1, out_url_p1));
		// The image is requested through ApiClient and shown in the view when it arrives; the page
		// exists before that.
		ApiClient.getInstance().getImage(pic_url_p1, adImageView0);

		ImageView adImageView1 = new ImageView(mContext);
		adImageView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		adImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		JSONObject ad_pic_firstscreen_top_p2 = json.getJSONObject("ad_pic_firstscreen_top_p2");
		String pic_url_p2 = ad_pic_firstscreen_top_p2.getString("pic_url");
		int carLife_id_p2 = ad_pic_firstscreen_top_p2.getInt("id");
		String out_url_p2 = ad_pic_firstscreen_top_p2.getString("out_url");
		adImageView1.setOnClickListener(new OnAdClickListener(carLife_id_p2, out_url_p2));
		ApiClient.getInstance().getImage(pic_url_p2, adImageView1);

		ImageView adImageView2 = new ImageView(mContext);
		adImageView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		adImageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		JSONObject ad_pic_firstscreen_top_p3 = json.getJSONObject("ad_pic_firstscreen_top_p3");
		String pic_url_p3 = ad_pic_firstscreen_top_p3.getString("pic_url");
		int carLife_id_p3 = ad_pic_firstscreen_top_p3.getInt("id");
		String out_url_p3 = ad_pic_firstscreen_top_p3.getString("out_url");
		adImageView2.setOnClickListener(new OnAdClickListener(carLife_id_p3, out_url_p3));
		ApiClient.getInstance().getImage(pic_url_p3, adImageView2);

		// The list order is the page order, so the weather view is page 0 and the banners are
		// pages 1 to 3.
		List<View> views = new ArrayList<View>();
		views.add(weatherView);
		views.add(adImageView0);
		views.add(adImageView1);
		views.add(adImageView2);
		PageAdapter adapter = new PageAdapter(views);
		mViewPager.setAdapter(adapter);
		// Starts the pager on the weather page.
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Serves a fixed list of prebuilt views, with each position always mapped to the same view
	 * object. instantiateItem adds that view to the container and returns it as the page key, and
	 * destroyItem removes it again.
	 */
	private class PageAdapter extends PagerAdapter {

		private final List<View> mListViews;

		public PageAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at child index 0 and also returned as the key, so
			// isViewFromObject can compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			// A null list reports zero pages.
			return mListViews == null ? 0 : mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Holds one banner's id and outer link; a click opens CommWebViewActivity with a "url" extra.
	 * That extra is out_url when it is non-empty, otherwise a built detail page whose carLife_id
	 * is the ad id, so an id of 7 ends the link with "carLife_id=7".
	 */
	private class OnAdClickListener implements View.OnClickListener {
		private final int adId;
		private final String out_url;

		public OnAdClickListener(int adId, String out_url) {
			this.adId = adId;
			this.out_url = out_url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CommWebViewActivity.class);
			// TextUtils.isEmpty is true for both null and "", so either case falls back to the
			// built link.
			if (TextUtils.isEmpty(out_url)) {
				String url = "http://203.0.113.10:7001/ctbapp_html5/html/shop_banner_detail.html?app_uuid=YOUR_APP_UUID&req_uuid=YOUR_REQ_UUID&req_type=1010&carLife_id="
						+ adId;
				intent.putExtra("url", url);
			} else {
				intent.putExtra("url", out_url);
			}
			startActivity(intent);
		}
	}

}
