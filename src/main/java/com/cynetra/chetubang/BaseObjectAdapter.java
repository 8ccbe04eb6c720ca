/*
 * List adapter base holding the application, the context, the data list and an inflater.
 * Subclasses supply getView, while the count, the item and the id come straight from the list by
 * position.
 */
package com.cynetra.chetubang;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseObjectAdapter extends BaseAdapter {

    protected BaseApplication mApplication;
    protected Context mContext;
    protected List<Object> mDatas;
    protected LayoutInflater mInflater;

    @SuppressWarnings("unchecked")
    public BaseObjectAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        mApplication = application;
        mContext = context;
        // The cast keeps the caller's own list object, so later changes to it show after
        // notifyDataSetChanged; subclasses cast items back to their own type.
        mDatas = (List<Object>) datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }
}
