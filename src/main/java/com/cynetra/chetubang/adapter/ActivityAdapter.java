/*
 * Binds a list of Activity entities to rows inflated from list_item_activity, and reuses each row
 * through a ViewHolder kept in the view's tag. getView creates or recovers the holder and hands it
 * the item at the position. The holder then loads the head image through ApiClient and fills in
 * the title, time and business name.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.Activity;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

public class ActivityAdapter extends BaseObjectAdapter {
	public ActivityAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is free for recycling, so a new one is inflated and its
		// holder is saved as the tag. Otherwise the tag saved here earlier is cast back, which
		// works because every row of this adapter is created by this branch.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_activity, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setValues(mDatas.get(position));
		return convertView;
	}
	
	private class ViewHolder extends BaseViewHolder {
		@ViewID(id = R.id.title)
		private TextView titleView;
		@ViewID(id = R.id.headPhoto)
		private ImageView headPhotoView;
		@ViewID(id = R.id.time)
		private TextView  timeView;
		@ViewID(id = R.id.address)
		private TextView  addressView;
		@ViewID(id = R.id.businessName)
		private TextView  businessNameView;
		private ImageLoader.ImageContainer headPhotoRequest;
		
		public ViewHolder(View view) {
			super(view);
		}
		
		@Override
		public void setValues(Object object) {
			Activity activity = (Activity) object;
			// A recycled row may still be loading the previous item's image, so cancelling that
			// request keeps the old picture from landing in the view after the new one is asked
			// for.
			if (headPhotoRequest != null) {
				headPhotoRequest.cancelRequest();
			}
			headPhotoRequest = ApiClient.getInstance().getImage(activity.getHead_url(), headPhotoView);
			titleView.setText(activity.getTitle());
			timeView.setText(activity.getTime());
			businessNameView.setText(activity.getBusiness_name());
		}
	}
}
