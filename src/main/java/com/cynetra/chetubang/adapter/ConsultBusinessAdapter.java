/*
 * Shows a list of businesses tied to consultations, each with an avatar, a verification badge, the
 * business name, a star rating and a date. It uses the same recycle-and-tag ViewHolder pattern as
 * the other adapters: getView casts each element to Consult and hands it to setValues.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Consult;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 咨询商铺Adapter
 * 
 */
public class ConsultBusinessAdapter extends BaseObjectAdapter
{

    public ConsultBusinessAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The layout is inflated only when there is no recycled view. Otherwise the ViewHolder
        // stored in the tag is reused.
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_consult_business, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Consult consult = (Consult) mDatas.get(position);
        holder.setValues(consult);
        return convertView;
    }

    /**
     * The holder can be static because it touches only its own views and ApiClient, never the
     * adapter's context.
     */
    private static class ViewHolder
    {

        private final ImageView headPhotoView;
        private final ImageView isAuthView;
        private final TextView nicknameView;
        private final RatingBar ratingBar;
        private final TextView dateView;

        private ImageLoader.ImageContainer headRequset;

        public ViewHolder(View view)
        {
            headPhotoView = (ImageView) view.findViewById(R.id.headPhoto);
            isAuthView = (ImageView) view.findViewById(R.id.isAuth);
            nicknameView = (TextView) view.findViewById(R.id.nickname);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            dateView = (TextView) view.findViewById(R.id.date);
        }

        public void setValues(Consult data)
        {
            // Any pending avatar load from an earlier bind of this row is cancelled first, so it
            // cannot overwrite the new avatar.
            if (headRequset != null)
            {
                headRequset.cancelRequest();
            }
            headRequset = ApiClient.getInstance().getImage(data.getUserPhotoUrl(), headPhotoView);
            // The badge shows only for an isAuth value of exactly 1. Every other value, including
            // 2, hides it.
            if (data.getIsAuth() == 1)
            {
                isAuthView.setVisibility(View.VISIBLE);
            }
            else
            {
                isAuthView.setVisibility(View.GONE);
            }
            // The nickname view here shows the business name, not the consulting user's nickname.
            nicknameView.setText(data.getBusinessName());
            // The star value is passed straight in as RatingBar progress, so how many stars it
            // fills depends on the bar's max and step settings in the layout.
            ratingBar.setProgress(data.getStar());
            dateView.setText(data.getCreateTime());
        }
    }

}
