/*
 * Lists the user's cars so one can be picked for rescue. A header appears above the first row, and
 * the last row is always turned into an other-vehicles entry instead of showing a car.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Car;

import java.util.List;

public class RescueCarAdapter extends BaseObjectAdapter {

	public RescueCarAdapter(BaseApplication app, Context context,
			List<? extends Object> datas) {
		super(app, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_rescue_car, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Car car = (Car) mDatas.get(position);
		// The last position never shows its car's plate. With three cars, row 0 shows the header
		// and the first plate, row 1 the second plate, and row 2 the other-vehicles entry; a
		// single car yields only that entry.
		if (mDatas.size() == 1) {
			viewHolder.setLastValues(car);
		} else {
			if (position == 0) {
				viewHolder.setFirstValues(car);
			} else if (position == mDatas.size() - 1) {
				viewHolder.setLastValues(car);
			} else {
				viewHolder.setValues(car);
			}
		}
		return convertView;
	}

	/**
	 * Static because it needs no adapter state. Each setter sets the title's visibility so a
	 * recycled row does not keep the header of its previous position.
	 */
	private static class ViewHolder {
		private final TextView titleView;
		private final TextView carNumView;

		public ViewHolder(View root) {
			titleView = (TextView) root.findViewById(R.id.title);
			carNumView = (TextView) root.findViewById(R.id.carNum);
		}

		public void setFirstValues(Car data) {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText("选择救援车辆");

			this.carNumView.setText(data.getLicense_plate());
		}

		public void setValues(Car data) {
			titleView.setVisibility(View.GONE);

			this.carNumView.setText(data.getLicense_plate());
		}

		public void setLastValues(Car data) {
			this.titleView.setVisibility(View.VISIBLE);
			// The title is left visible but empty here, unlike middle rows, where it is removed
			// with GONE.
			this.titleView.setText("");

			this.carNumView.setText("其他车辆");
		}
	}
}
