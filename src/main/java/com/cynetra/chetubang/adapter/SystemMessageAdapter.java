/*
 * List adapter for system messages: each row shows a title and a time, and rows are recycled
 * through a holder kept in the view tag. The holder also stores the message id on the title view
 * so a click can tell which message was chosen.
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
import com.cynetra.chetubang.entity.SystemMessage;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessageAdapter extends BaseObjectAdapter
{

    public SystemMessageAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // A null parent drops the row root's XML layout params in favour of the list's
            // defaults.
            convertView = mInflater.inflate(R.layout.list_item_system_message, null);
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
         * Both views are filled by the BaseViewHolder constructor; an id missing from the row
         * layout leaves the field null and setValues would throw.
         */
        @ViewID(id = R.id.title)
        private TextView titleView;
        @ViewID(id = R.id.time)
        private TextView timeView;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            // Items must be SystemMessage objects; anything else throws ClassCastException.
            SystemMessage data = (SystemMessage) object;
            titleView.setText(data.getTitle());
            // 点击时 MsgTab2Fragment 从标题的 tag 取消息id
            titleView.setTag(data.getMessage_id());
            timeView.setText(data.getTime());
        }
    }

}
