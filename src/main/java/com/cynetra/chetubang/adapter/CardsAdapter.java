/*
 * Lists membership cards in rows from list_item_cards, one Card per position, with a ViewHolder
 * cached in each row's tag. setValues writes the card level, balance and number, and renders a QR
 * code from the member card id. It also picks a background drawable from the card type id.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.util.FileUtil;

import java.util.List;

public class CardsAdapter extends BaseObjectAdapter {
	public CardsAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
		super(application, context, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_cards, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every item is cast to Card, so the list must hold only Card objects.
		Card card = (Card) mDatas.get(position);
		viewHolder.setValues(card);
		return convertView;
	}
	
	private static class ViewHolder {
		TextView card_name, card_currency, card_number;
		ImageView qrcode;
		RelativeLayout card_info_layout;
		
		public ViewHolder(View view) {
			qrcode = (ImageView) view.findViewById(R.id.qrcode);
			card_name = (TextView) view.findViewById(R.id.card_name);
			card_currency = (TextView) view.findViewById(R.id.card_currency);
			card_number = (TextView) view.findViewById(R.id.card_number);
			card_info_layout=(RelativeLayout)view.findViewById(R.id.card_info_layout);
		}
		
		public void setValues(Card card) {
			card_name.setText(card.getCard_level());
			// The Card itself is attached to the name view as its tag, so code holding that view
			// can get the bound card back.
			card_name.setTag(card);
			card_currency.setText(card.getBal());
			card_number.setText("No. " + card.getMember_card_id());
			// The QR code is built from the same member card id shown in the number text, at 100
			// by 100 pixels. It is recreated on every bind, including for recycled rows.
			qrcode.setImageBitmap(FileUtil.createQRCodeImage(card.getMember_card_id(),
					100, 100));
			 // Type ids 1, 4, 5 and 6 set their own background; any other id takes the layout's
			 // pink one, also on a reused row.
			 card_info_layout.setBackgroundResource(R.drawable.mycard_pink);
			 if("1".equals(card.getCard_type_id())){
				 card_info_layout.setBackgroundResource(R.drawable.mycard_pink);
			 }
			 if("4".equals(card.getCard_type_id())){
				 card_info_layout.setBackgroundResource(R.drawable.mycard_orange);
			 }
			 if("5".equals(card.getCard_type_id())){
				 card_info_layout.setBackgroundResource(R.drawable.mycard_blue);
			 }
			 if("6".equals(card.getCard_type_id())){
				 card_info_layout.setBackgroundResource(R.drawable.mycard_blues);
			 }
		}
	}
}
