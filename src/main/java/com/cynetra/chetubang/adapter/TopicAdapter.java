/*
 * List adapter for Topic items that recycles rows like the other adapters. It creates and binds
 * rows through TopicViewHolder from this package rather than a nested holder.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Topic;

import java.util.List;

/**
 * 话题列表
 */
public class TopicAdapter extends BaseObjectAdapter
{

    public TopicAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TopicViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_topic, null);
            holder = new TopicViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            // The tag set when the row was created is reused, so every convertView must have come
            // from this adapter.
            holder = (TopicViewHolder) convertView.getTag();
        }
        // The item is cast to Topic before binding, so a non-Topic item throws ClassCastException
        // here.
        holder.setValues((Topic) mDatas.get(position));
        return convertView;
    }

}
