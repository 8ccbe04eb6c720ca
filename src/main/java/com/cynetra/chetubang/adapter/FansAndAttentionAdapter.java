/*
 * Shows fan and followed-user entries as list rows with avatar, nickname, sex icon, car type,
 * driving years and an optional signature. getView recycles row views and keeps a ViewHolder in
 * the tag; setValues rebinds every field for the Friend at that position. It fills empty values
 * with defaults and hides the signature line when there is none.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Friend;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 粉丝与关注Adapter
 * 
 */
public class FansAndAttentionAdapter extends BaseObjectAdapter
{

    public FansAndAttentionAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // On first use a row is inflated and gets its holder. Recycled rows reuse the holder from
        // the tag, so each element of mDatas must be a Friend for the cast to succeed.
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_friend, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend data = (Friend) mDatas.get(position);
        holder.setValues(data);
        return convertView;
    }

    /**
     * The holder is static and touches only its own views. Its fields are public but are read and
     * written only inside this class here.
     */
    private static class ViewHolder
    {

        public ImageView headPhotoView;
        public TextView nicknameView;
        public ImageView sexView;
        public TextView carTypeView;
        public TextView driveYearsView;
        public TextView contentView;

        public ImageLoader.ImageContainer headRequset;

        public ViewHolder(View view)
        {
            headPhotoView = (ImageView) view.findViewById(R.id.headPhoto);
            nicknameView = (TextView) view.findViewById(R.id.nickname);
            sexView = (ImageView) view.findViewById(R.id.sex);
            carTypeView = (TextView) view.findViewById(R.id.carType);
            driveYearsView = (TextView) view.findViewById(R.id.driveYears);
            contentView = (TextView) view.findViewById(R.id.content);
        }

        public void setValues(Friend data)
        {
            // Cancelling the avatar request left over from the row's earlier item keeps that image
            // from arriving after the new one.
            if (headRequset != null)
            {
                headRequset.cancelRequest();
            }
            headRequset = ApiClient.getInstance().getImage(data.getPhotoUrl(), headPhotoView);
            //昵称为空默认显示车途邦
            String nickname = data.getNickname();
            nicknameView.setText(TextUtils.isEmpty(nickname) ? "车途邦" : nickname);
            String sex = data.getSex();
            // Any sex value other than an exact match with the male marker, including null, shows
            // the female icon.
            sexView.setImageResource("男".equals(sex) ? R.drawable.ico_sex_male : R.drawable.ico_sex_female);
            String carType = data.getCarType();
            // Empty car type or drive years are replaced by fixed placeholder text so these fields
            // never appear blank.
            carTypeView.setText(TextUtils.isEmpty(carType) ? "未绑车" : carType);
            String driveYears = data.getDriveYears();
            driveYearsView.setText(TextUtils.isEmpty(driveYears) ? "未知驾龄" : driveYears);
            String content = data.getSign();
            // Visibility is set in both branches because a recycled row may have hidden the
            // signature line for an earlier item with no signature.
            if (TextUtils.isEmpty(content))
            {
                contentView.setVisibility(View.GONE);
            }
            else
            {
                contentView.setText(content);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

}
