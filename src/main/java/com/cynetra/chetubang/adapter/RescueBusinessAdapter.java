/*
 * Shows a rescue list whose first item is a RescuePhone block and whose remaining items are
 * Business or BusinessBaidu records. getItemViewType splits rows into these two kinds so each kind
 * of recycled row keeps its own holder; getView inflates or reuses the matching layout and then
 * binds the item. The phone block's listener dials the shown numbers, finishes the host activity,
 * or opens MapPoiActivity with every item after the first. A business row dials its own number
 * when its phone text is tapped.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.business.MapPoiActivity;
import com.cynetra.chetubang.entity.Business;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.entity.RescuePhone;
import com.cynetra.chetubang.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class RescueBusinessAdapter extends BaseObjectAdapter {

	public RescueBusinessAdapter(BaseApplication app, Context context,
			List<? extends Object> datas) {
		super(app, context, datas);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneViewHolder phoneViewHolder = null;
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		// The type switch runs twice: first to create or fetch the holder for this row type, then
		// below to bind the item to it.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = mInflater.inflate(
						R.layout.list_item_rescue_phone, null);
				phoneViewHolder = new PhoneViewHolder(convertView);
				convertView.setTag(phoneViewHolder);
				break;
			case 1:
				convertView = mInflater.inflate(
						R.layout.list_item_rescue_business, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			switch (type) {
			case 0:
				phoneViewHolder = (PhoneViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case 0:
			RescuePhone rescuePhone = (RescuePhone) mDatas.get(position);
			phoneViewHolder.setValues(rescuePhone);
			break;
		case 1:
			Object item = mDatas.get(position);
			// Any item that is not a Business is cast to BusinessBaidu, so only those two classes
			// may appear after position 0.
			if (item instanceof Business) {
				Business business = (Business) mDatas.get(position);
				viewHolder.setValues(business);
			} else {
				BusinessBaidu business = (BusinessBaidu) mDatas.get(position);
				viewHolder.setValues(business);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Holder for the top block. One listener instance is shared by its five clickable views and
	 * tells them apart by view id.
	 */
	private class PhoneViewHolder {
		private final TextView carNumView;
		private final TextView brandPhoneView;
		private final TextView safePhoneView;
		private final TextView trafficPhoneView;
		private final TextView mapTextView;

		public PhoneViewHolder(View root) {
			MyOnClickListener listener = new MyOnClickListener();
			carNumView = (TextView) root.findViewById(R.id.carNum);
			carNumView.setOnClickListener(listener);
			brandPhoneView = (TextView) root.findViewById(R.id.brandPhone);
			brandPhoneView.setOnClickListener(listener);
			safePhoneView = (TextView) root.findViewById(R.id.safePhone);
			safePhoneView.setOnClickListener(listener);
			trafficPhoneView = (TextView) root.findViewById(R.id.trafficPhone);
			trafficPhoneView.setOnClickListener(listener);
			mapTextView = (TextView) root.findViewById(R.id.map);
			mapTextView.setOnClickListener(listener);
		}

		public void setValues(RescuePhone data) {
			carNumView.setText("需救援车辆：" + data.getCarNum());
			brandPhoneView.setText(data.getBrandPhone());
			safePhoneView.setText(data.getSafePhone());
			trafficPhoneView.setText(data.getTrafficPhone());
		}

		class MyOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				// The numbers are read back from the TextViews at click time, so they always match
				// what this recycled row currently shows.
				final String brandPhone = "" + brandPhoneView.getText();
				final String safePhone = "" + safePhoneView.getText();
				final String trafficPhone = "" + trafficPhoneView.getText();
				Intent intent = null;
				switch (v.getId()) {
				case R.id.carNum:
					// Tapping the vehicle line closes the hosting screen when it is a
					// BaseActivity; with any other context nothing happens.
					if (context instanceof BaseActivity) {
						BaseActivity activity = (BaseActivity) context;
						activity.finish();
					}
					break;
				case R.id.brandPhone:
					// A blank number skips the dial. ACTION_DIAL only opens the dialer with the
					// number filled in; it does not place the call.
					if (brandPhone == null || brandPhone.trim().equals("")) {
						break;
					}
					intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + brandPhone));
					context.startActivity(intent);
					break;
				case R.id.safePhone:
					if (safePhone == null || safePhone.trim().equals("")) {
						break;
					}
					intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + safePhone));
					context.startActivity(intent);
					break;
				case R.id.trafficPhone:
					if (trafficPhone == null || trafficPhone.trim().equals("")) {
						break;
					}
					intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + trafficPhone));
					context.startActivity(intent);
					break;
				case R.id.map:
					// The value 1 for businessType is passed as is to the map screen along with
					// the business items.
					intent = new Intent(context, MapPoiActivity.class);
					intent.putExtra("businessType", 1);

					// subList(1, size) drops the phone block. The items are then copied into an
					// ArrayList because putExtra takes a Serializable and the List type returned
					// by subList is not one.
					List<Object> datas = mDatas.subList(1, mDatas.size());
					ArrayList<Object> objects = new ArrayList<Object>();
					for (int i = 0, size = datas.size(); i < size; i++) {
						objects.add(datas.get(i));
					}
					intent.putExtra("objects", objects);
					context.startActivity(intent);
					break;
				}
			}

		}
	}

	/**
	 * Dials a number captured at bind time. It responds only to clicks on the view with id tel,
	 * and it starts the dialer from the adapter's context rather than the clicked view's.
	 */
	private class OnClickListenerImpl implements View.OnClickListener {
		private final String tel;

		public OnClickListenerImpl(String tel) {
			this.tel = tel;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tel:
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				mContext.startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Holder for business rows. Both setValues overloads reset every field, because the same
	 * recycled row can switch between Business and BusinessBaidu data.
	 */
	private class ViewHolder {
		private final ImageView headPhotoView;
		private final ImageView isAuthView;
		private final TextView titleView;
		private final RatingBar ratingBar;
		private final TextView telView;
		private final TextView addressView;
		private final TextView distanceView;

		private ImageLoader.ImageContainer headPhotoRequest;

		public ViewHolder(View root) {
			headPhotoView = (ImageView) root.findViewById(R.id.headPhoto);
			isAuthView = (ImageView) root.findViewById(R.id.isAuth);
			titleView = (TextView) root.findViewById(R.id.title);
			ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
			telView = (TextView) root.findViewById(R.id.tel);
			addressView = (TextView) root.findViewById(R.id.address);
			distanceView = (TextView) root.findViewById(R.id.distance);

			telView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
		}

		public void setValues(Business data) {
			if (headPhotoRequest != null) {
				headPhotoRequest.cancelRequest();
			}
			// The stored photo path is appended to a fixed server base to form the request URL.
			// The previous request is cancelled first so an old image cannot land in this row.
			headPhotoRequest = ApiClient.getInstance().getImage("http://203.0.113.10:7001/"+data.getPhotoUrl(), headPhotoView);
			// An authentication value of 1 or more shows the badge; 0 or a negative value hides
			// it.
			if (data.getIsauthenticate() >= 1) {
				isAuthView.setVisibility(View.VISIBLE);
			} else {
				isAuthView.setVisibility(View.GONE);
			}

			titleView.setText(data.getTitle());
			ratingBar.setProgress(data.getStars());
			final String tel = data.getTel();
			telView.setText("电话：" + tel);
			// A new listener is set on each bind and replaces the one for the row's previous item,
			// so a tap always dials the number shown.
			OnClickListenerImpl onClickListenerImpl = new OnClickListenerImpl(
					tel);
			telView.setOnClickListener(onClickListenerImpl);

			addressView.setText("地址：" + data.getAddress());
			double distance = data.getDistance();
			String dis = null;
			// Same formatting as the other lists: 850.6 shows as 850m, and 2345 gives
			// round(23.45)=23, which shows as 2.3km.
			if (distance < 1000) {
				dis = (int) distance + "m";
			} else {
				distance = ((double) Math.round(distance / 100)) / 10;
				dis = distance + "km";
			}
			distanceView.setText(dis);
		}

		public void setValues(BusinessBaidu data) {
			if (headPhotoRequest != null) {
				headPhotoRequest.cancelRequest();
			}
			// These records carry no photo, so the pending request is dropped. A default image, a
			// hidden badge and a zero rating replace anything left over from a Business item.
			headPhotoRequest = null;
			headPhotoView.setImageResource(R.drawable.ico_image_default);
			isAuthView.setVisibility(View.GONE);
			titleView.setText(data.getName());
			ratingBar.setProgress(0);
			final String tel = data.getTelephone();
			telView.setText("电话：" + tel);
			OnClickListenerImpl onClickListenerImpl = new OnClickListenerImpl(
					tel);
			telView.setOnClickListener(onClickListenerImpl);

			addressView.setText("地址：" + data.getAddress());
			double distance = data.getDistance();
			String dis = null;
			if (distance < 1000) {
				dis = (int) distance + "m";
			} else {
				distance = ((double) Math.round(distance / 100)) / 10;
				dis = distance + "km";
			}
			distanceView.setText(dis);
		}

	}
}
