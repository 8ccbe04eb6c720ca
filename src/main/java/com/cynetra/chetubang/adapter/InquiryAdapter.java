/*
 * Lists the user's inquiries as rows with the question text, a reply count and a time. Row views
 * are recycled, with a ViewHolder kept in the tag. The holder gets its views through
 * @ViewID-annotated fields handed to BaseViewHolder, and setValues casts each element to Inquiry.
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
import com.cynetra.chetubang.entity.Inquiry;

import java.util.List;

/**
 * 问询列表
 * 
 */
public class InquiryAdapter extends BaseObjectAdapter
{

    public InquiryAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_inquiry, null);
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

    /**
     * The holder declares only annotated view fields. The constructor passes the row view to
     * BaseViewHolder, and setValues uses the fields after that.
     */
    private class ViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.content)
        private TextView contentView;
        @ViewID(id = R.id.reply)
        private TextView replyView;
        @ViewID(id = R.id.date)
        private TextView dateView;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            Inquiry data = (Inquiry) object;
            contentView.setText(data.getContent());
            // The reply count is joined with a fixed suffix, so a count of 3 shows as "3家 回复".
            replyView.setText(data.getReply_number() + "家 回复");
            dateView.setText(data.getTime());
        }
    }

}
