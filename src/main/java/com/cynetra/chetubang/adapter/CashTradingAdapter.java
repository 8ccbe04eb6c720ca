/*
 * Lists completed cash trades in rows from list_item_cash_trading. getView binds a CashTrading to
 * a recycled ViewHolder and gives the row's comment button a click listener. That listener opens
 * OrderCommentActivity for a result while the trade is still unreviewed. setValues formats the
 * amount by payment type, labels the button by review state and shows or hides it by order type.
 */
package com.cynetra.chetubang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.user.OrderCommentActivity;
import com.cynetra.chetubang.entity.CashTrading;

import java.util.List;

public class CashTradingAdapter extends BaseObjectAdapter {
	
	public CashTradingAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_cash_trading, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CashTrading data = (CashTrading) mDatas.get(position);
		
		// The listener is replaced on every bind so it captures this position's data rather than
		// the item a recycled row showed before.
		viewHolder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only review state "0" opens the comment screen, and only when the adapter's
				// context is an Activity, since startActivityForResult needs one. The result
				// returns to that Activity with request code 100, and the serial number is passed
				// as the order_number extra.
				if ("0".equals(data.getReview_state()) && mContext instanceof Activity) {
					Activity act = (Activity) mContext;
					act.startActivityForResult(new Intent(mContext, OrderCommentActivity.class)
							.putExtra("order_number", data.getSerial_number()), 100);
				}
			}
		});
		
		viewHolder.setValues(data);
		
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView serial_number;
		private TextView seller_name;
		private TextView service_name;
		private TextView time;
		private TextView money;
		private TextView state;
		private Button   comment;
		
		public ViewHolder(View view) {
			serial_number = (TextView) view.findViewById(R.id.serial_number);
			seller_name = (TextView) view.findViewById(R.id.seller_name);
			service_name = (TextView) view.findViewById(R.id.service_name);
			time = (TextView) view.findViewById(R.id.time);
			money = (TextView) view.findViewById(R.id.money);
			state = (TextView) view.findViewById(R.id.state);
			comment = (Button) view.findViewById(R.id.comment);
		}
		
		public void setValues(CashTrading ct) {
			serial_number.setText(ct.getSerial_number());
			seller_name.setText(ct.getSeller_name());
			service_name.setText(ct.getService_name());
			time.setText(ct.getTime());
			
			// Payment type "0" shows the amount followed by a unit suffix with no currency sign.
			// Any other value, or null, shows the amount after the currency sign.
			if(ct.getPayment_type() != null)
				if(ct.getPayment_type().equals("0")){
					money.setText(ct.getMoney() + "次");
				}else{
					money.setText("￥" + ct.getMoney());
				}
			else
				money.setText("￥" + ct.getMoney());
			
			/*0:还未评价,1:已经评价*/
			if("1".equals(ct.getReview_state())){
				comment.setText("已评价");
			}else{
				// Any review state other than "1", null included, gets this label.
				comment.setText("我要评价");
			}
			
			// The state text is fixed, so every row is shown as a finished trade whatever its data
			// holds.
			state.setText("交易完成");
			// Order type "1" hides the comment button; the other types show it.
			if(ct.getOrder_type() != null)
				if(ct.getOrder_type().equals("1")){
					comment.setVisibility(View.GONE);
				}else{
					comment.setVisibility(View.VISIBLE);
				}
		}
	}
}
