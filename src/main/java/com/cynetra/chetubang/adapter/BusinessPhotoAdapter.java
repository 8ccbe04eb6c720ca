/*
 * Grid adapter for shop photos whose data items are URL strings. getView reuses cells through a
 * holder kept in the view tag. Each bind cancels the cell's previous load, shows the default image
 * and starts a new load through ApiClient. getPaths returns the same URLs as an array.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 店铺展示图片，每格一张，数据为图片地址
 */
public class BusinessPhotoAdapter extends BaseObjectAdapter
{

    public BusinessPhotoAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the cell twice.
            convertView = mInflater.inflate(R.layout.grid_item_business_photo, parent, false);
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
     * 全部图片地址，交给 ShowPhotosActivity
     */
    public String[] getPaths()
    {
        // toArray into a String array needs every item to be a String, or it throws
        // ArrayStoreException.
        return mDatas.toArray(new String[mDatas.size()]);
    }

    private class ViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.imageView)
        private ImageView imageView;

        /**
         * Handle of the load started for this cell; null until the first bind, and kept so a
         * recycled cell can cancel it.
         */
        private ImageLoader.ImageContainer imageRequest;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            // 复用的格子先取消上一张图片的加载
            if (imageRequest != null)
            {
                imageRequest.cancelRequest();
            }
            // The placeholder goes in first so a recycled cell does not keep showing the previous
            // photo while the new one loads.
            imageView.setImageResource(R.drawable.ico_image_default);
            imageRequest = ApiClient.getInstance().getImage((String) object, imageView);
        }
    }

}
