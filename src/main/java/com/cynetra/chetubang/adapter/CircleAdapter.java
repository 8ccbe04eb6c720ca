/*
 * Lists circles in rows from list_item_circle, with a ViewHolder kept in each row's tag. Binding
 * loads the group photo through ApiClient, first cancelling any request a recycled row may still
 * have open. It then fills in the name, the topic count and the owner line.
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
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Circle;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

public class CircleAdapter extends BaseObjectAdapter {
	
	public CircleAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_circle, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every item is cast to Circle, so the list must hold only Circle objects.
		Circle circle = (Circle) mDatas.get(position);
		viewHolder.setValues(circle);
		return convertView;
	}
	
	private static class ViewHolder {
		private final ImageView photoView;
		private final TextView titleView;
		private final TextView msgCountView;
		private final TextView masterView;
		private ImageLoader.ImageContainer photoViewRequest;
		
		public ViewHolder(View view) {
			photoView = (ImageView) view.findViewById(R.id.headPhoto);
			titleView = (TextView) view.findViewById(R.id.title);
			msgCountView = (TextView) view.findViewById(R.id.msgCount);
			masterView = (TextView) view.findViewById(R.id.master);
		}
		
		public void setValues(Circle circle) {
			if (photoViewRequest != null) {
				photoViewRequest.cancelRequest();
			}
			photoViewRequest = ApiClient.getInstance().getImage(circle.getGroupPhoto(), photoView);
			titleView.setText(circle.getGroupName());
			msgCountView.setText("话题：" + circle.getTopicsCount());
			
			String master = circle.getMaster();
			// A null master empties the text instead of showing the label with no name, and this
			// also clears a name left over from a reused row. An empty string still shows the
			// label.
			masterView.setText(master == null ? "" : ("圈主：" + master));
		}
	}
}
