/*
 * Binds each Friend in the adapter's list to a reused list_item_friend row, showing profile
 * fields, a member-level badge beside the nickname and the straight-line distance from the cached
 * current location. getView inflates a row only when no recycled view is passed in, keeps a
 * ViewHolder in the view's tag, and then always rebinds through setValues, so every field has to
 * be reset on each bind. Each item is cast straight to Friend, so the list must hold only Friend
 * objects.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Friend;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

public class NearbyAdapter extends BaseObjectAdapter {

	public NearbyAdapter(BaseApplication app, Context context,
			List<? extends Object> datas) {
		super(app, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available; otherwise the holder stored in
		// its tag is reused, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_friend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend data = (Friend) mDatas.get(position);
		holder.setValues(data);
		return convertView;
	}

	/**
	 * Caches the row's child views plus the pending head image request, so a recycled row can
	 * cancel the request for the friend it showed before.
	 */
	private class ViewHolder {
		public ImageView headPhotoView;
		public TextView nicknameView;
		public ImageView sexView;
		public TextView carTypeView;
		public TextView driveYearsView;
		public TextView contentView;
		public TextView dateView;
		public TextView distanceView;
		public ImageLoader.ImageContainer headRequset;

		public ViewHolder(View root) {
			this.headPhotoView = (ImageView) root.findViewById(R.id.headPhoto);
			this.nicknameView = (TextView) root.findViewById(R.id.nickname);
			this.sexView = (ImageView) root.findViewById(R.id.sex);
			this.carTypeView = (TextView) root.findViewById(R.id.carType);
			this.driveYearsView = (TextView) root.findViewById(R.id.driveYears);
			this.contentView = (TextView) root.findViewById(R.id.content);
			this.dateView = (TextView) root.findViewById(R.id.date);
			this.distanceView = (TextView) root.findViewById(R.id.distance);

			// Date and distance are made visible once, when the row is created, because this
			// adapter fills both on every bind.
			this.dateView.setVisibility(View.VISIBLE);
			this.distanceView.setVisibility(View.VISIBLE);
		}

		public void setValues(Friend data) {
			// Cancelling the previous request stops a slow download for an earlier friend from
			// landing in this reused ImageView.
			if (headRequset != null) {
				headRequset.cancelRequest();
			}

			headRequset = ApiClient.getInstance().getImage(data.getPhotoUrl(),
					headPhotoView);
			String nickname = data.getNickname();
			String str = "";
			if (TextUtils.isEmpty(nickname)) {
				str = "车途邦";
			} else {
				str = nickname;
			}
			nicknameView.setText(str);

			// Only these two exact level strings get a badge; any other value, including null,
			// clears the drawable so a recycled row does not keep a stale badge.
			if ("VIP金卡会员".equals(data.getMember_level())) {
				Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_2);
				right.setBounds(0, 0, 32, 32); // 必须设置图片大小，否则不显示
				nicknameView.setCompoundDrawables(null, null, right, null);
			} else if ("VIP联盟卡会员".equals(data.getMember_level())) {
				Drawable right = mContext.getResources().getDrawable(R.drawable.vip_icon_3);
				right.setBounds(0, 0, 32, 32); // 必须设置图片大小，否则不显示
				nicknameView.setCompoundDrawables(null, null, right, null);
			} else {
				nicknameView.setCompoundDrawables(null, null, null, null);
			}

			String sex = data.getSex();
			// Any sex value other than the male label, including null or empty, shows the female
			// icon.
			sexView.setImageResource("男".equals(sex) ? R.drawable.ico_sex_male
					: R.drawable.ico_sex_female);

			String carType = data.getCarType();
			str = "";
			if (TextUtils.isEmpty(carType)) {
				str = "未绑车";
			} else {
				str = carType;
			}
			carTypeView.setText(str);

			String driveYears = data.getDriveYears();
			str = "";
			if (TextUtils.isEmpty(driveYears)) {
				str = "未知驾龄";
			} else {
				// A non-empty value gets a drive-years unit suffix; an empty or null one is
				// replaced by an unknown-drive-years label.
				str = driveYears + "年驾龄";
			}
			driveYearsView.setText(str);

			String content = data.getSign();
			if (TextUtils.isEmpty(content)) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setText(content);
				contentView.setVisibility(View.VISIBLE);
			}

			dateView.setText(data.getTime());

			// Both points are converted to integer microdegrees because GeoPoint takes ints. For
			// example, a latitude of 31.23 becomes 31230000.
			GeoPoint friendPoint = new GeoPoint((int) (data.getLatitude() * 1E6),
					(int) (data.getLongitude() * 1E6));
			// Expects the global location cache to hold a Location before any row is bound.
			Location location = GlobalData.getInstance().getLocationCache();
			GeoPoint myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			double distanceD = DistanceUtil.getDistance(myPoint, friendPoint);
			String distance = null;
			// Below 1000 the metres are truncated, so 999.7 shows as 999m. Otherwise the value is
			// rounded to one decimal of a kilometre: 1234 gives round(12.34)=12, which shows as
			// 1.2km, and 1950 shows as 2.0km.
			if (distanceD < 1000) {
				distance = (int) distanceD + "m";
			} else {
				distanceD = ((double) Math.round(distanceD / 100)) / 10;
				distance = distanceD + "km";
			}
			distanceView.setText(distance);
		}

	}

}
