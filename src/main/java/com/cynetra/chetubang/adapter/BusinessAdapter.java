/*
 * Shows businesses in rows from list_item_business, and accepts a mixed list of Business and
 * BusinessBaidu items. getView recycles a ViewHolder kept in the row's tag and picks the setValues
 * overload from the item's runtime class. Both overloads fill the same views and format distance
 * the same way. Only Business rows load a remote photo, a rating and an authentication badge.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Business;
import com.cynetra.chetubang.entity.BusinessBaidu;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

public class BusinessAdapter extends BaseObjectAdapter {
	public BusinessAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_business, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Anything that is not a Business is cast to BusinessBaidu, so an item of any third type
		// throws ClassCastException here.
		Object object = mDatas.get(position);
		if(object instanceof Business){
			Business business = (Business) mDatas.get(position);
			viewHolder.setValues(business);
		}else{
			BusinessBaidu business = (BusinessBaidu) mDatas.get(position);
			viewHolder.setValues(business);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		private final ImageView headPhotoView;
		private final ImageView isAuthView;
		private final TextView titleView;
		private final RatingBar ratingBar;
		private final TextView telView;
		private final TextView addressView;
		private final TextView distanceView;
		
		private ImageLoader.ImageContainer headPhotoRequest;
		
		public ViewHolder(View view) {
			headPhotoView = (ImageView) view.findViewById(R.id.headPhoto);
			isAuthView = (ImageView) view.findViewById(R.id.isAuth);
			titleView = (TextView) view.findViewById(R.id.title);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			telView = (TextView) view.findViewById(R.id.tel);
			addressView = (TextView) view.findViewById(R.id.address);
			distanceView = (TextView) view.findViewById(R.id.distance);
			
			// These three views are made visible once, when the holder is built; neither setValues
			// hides them, so they stay visible on every reuse.
			telView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
		}
		
		public void setValues(Business business) {
			if (headPhotoRequest != null) {
				headPhotoRequest.cancelRequest();
			}
			// The item's photo path is appended to a fixed server base URL. The earlier request is
			// cancelled first so a recycled row does not receive the previous business's image.
			headPhotoRequest = ApiClient.getInstance().getImage("http://203.0.113.10:7001/" + business.getPhotoUrl(), headPhotoView);
			// Any authentication value of 1 or more shows the badge. Both branches set visibility
			// because the row may be reused from an authenticated business.
			if (business.getIsauthenticate() >= 1) {
				isAuthView.setVisibility(View.VISIBLE);
			} else {
				isAuthView.setVisibility(View.GONE);
			}
			titleView.setText(business.getTitle());
			ratingBar.setProgress(business.getStars());
			telView.setText("电话：" + business.getTel());
			addressView.setText("地址：" + business.getAddress());
			double distance = business.getDistance();
			// Distances under 1000 are truncated to whole metres, so 999.9 gives "999m". Larger
			// ones become kilometres with one decimal: 1234 / 100 = 12.34, rounded to 12, then /
			// 10 = 1.2, giving "1.2km".
			if (distance < 1000) {
				distanceView.setText(String.valueOf((int) distance) + "m");
			} else {
				distance = Math.round(distance / 100.0) / 10.0;
				distanceView.setText(String.valueOf(distance) + "km");
			}
		}
		
		public void setValues(BusinessBaidu business) {
			if (headPhotoRequest != null) {
				headPhotoRequest.cancelRequest();
			}
			// The reference is cleared after cancelling so a later bind does not cancel a finished
			// request again. The default drawable replaces any photo left by a previous Business
			// row.
			headPhotoRequest = null;
			headPhotoView.setImageResource(R.drawable.ico_image_default);
			
			isAuthView.setVisibility(View.GONE);
			titleView.setText(business.getName());
			// The rating is reset to 0 because this item type carries no stars and the reused row
			// may still show a previous rating.
			ratingBar.setProgress(0);
			telView.setText("电话：" + business.getTelephone());
			addressView.setText("地址：" + business.getAddress());
			double distance = business.getDistance();
			if (distance < 1000) {
				distanceView.setText(String.valueOf((int) distance) + "m");
			} else {
				distance = Math.round(distance / 100.0) / 10.0;
				distanceView.setText(String.valueOf(distance) + "km");
			}
		}
	}
}
