/*
 * List adapter for membership card levels. Each row shows a Card's name and price text, and rows
 * are recycled through a holder in the view tag. The whole Card is kept as the name view's tag so
 * a click handler can read it back.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.Card;

import java.util.List;

/**
 * 会员等级列表
 */
public class UpdateVipAdapter extends BaseObjectAdapter
{

    public UpdateVipAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // A null parent means the row root's XML layout params are replaced by the list's
            // defaults.
            convertView = mInflater.inflate(R.layout.list_item_update_vip, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setValues(mDatas.get(position));
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder
    {

        /**
         * Both fields are set through reflection by the BaseViewHolder constructor from the row
         * layout.
         */
        @ViewID(id = R.id.card_name)
        private TextView cardNameView;
        @ViewID(id = R.id.card_money_str)
        private TextView cardMoneyView;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            // Items must be Card objects, or the cast throws ClassCastException.
            Card data = (Card) object;
            cardNameView.setText(data.getCard_name());
            // 点击时 UpdateVIPActivity 从名称的 tag 取会员卡
            cardNameView.setTag(data);
            cardMoneyView.setText(data.getCard_money_str());
        }
    }

}
