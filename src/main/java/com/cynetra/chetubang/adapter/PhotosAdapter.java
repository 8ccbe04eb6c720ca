/*
 * List adapter for an album of Photo items. Rows are reused through a holder kept in the view tag.
 * Each bind cancels the row's earlier load, sets a placeholder and requests the photo URL through
 * ApiClient. getPaths gathers the same URLs in list order for a photo viewer.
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
import com.cynetra.chetubang.entity.Photo;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 相册，每行一张照片
 */
public class PhotosAdapter extends BaseObjectAdapter
{

    public PhotosAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // A null parent means the layout params in the row's XML root are not applied; the
            // list gives the row default ones.
            convertView = mInflater.inflate(R.layout.list_item_photo, null);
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
     * 全部照片地址，顺序与列表相同，交给 ShowPhotosActivity
     */
    public String[] getPaths()
    {
        String[] paths = new String[mDatas.size()];
        for (int i = 0; i < paths.length; i++)
        {
            // Every item must be a Photo or the cast throws ClassCastException; a null URL is
            // copied as null.
            paths[i] = ((Photo) mDatas.get(i)).getPhotoUrl();
        }
        return paths;
    }

    private class ViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.photoView)
        private ImageView photoView;

        /**
         * Pending load for this row; null until the first bind.
         */
        private ImageLoader.ImageContainer photoRequest;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            Photo data = (Photo) object;
            // 复用的行先取消上一张照片的加载
            if (photoRequest != null)
            {
                photoRequest.cancelRequest();
            }
            // The placeholder is set before the new request so a recycled row never shows the
            // previous photo while loading.
            photoView.setImageResource(R.drawable.ico_image_default);
            photoRequest = ApiClient.getInstance().getImage(data.getPhotoUrl(), photoView);
        }
    }

}
