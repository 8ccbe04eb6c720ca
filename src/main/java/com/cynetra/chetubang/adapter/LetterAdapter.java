/*
 * Lists private-message conversations with the sender's avatar, nickname, sex icon, car type,
 * driving years, message content and chat date. getView recycles rows with a tag-stored
 * ViewHolder. Its fields are bound through @ViewID annotations handed to BaseViewHolder, and
 * setValues casts each element to Letter.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.entity.Letter;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 私信列表适配器
 * 
 */
public class LetterAdapter extends BaseObjectAdapter
{

    public LetterAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_letter, null);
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
     * The holder can be static because it touches only its own views and ApiClient.
     */
    private static class ViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.headPhoto)
        private ImageView headPhotoView;
        @ViewID(id = R.id.nickname)
        private TextView nicknameView;
        @ViewID(id = R.id.sex)
        private ImageView sexView;
        @ViewID(id = R.id.carType)
        private TextView carTypeView;
        @ViewID(id = R.id.driveYears)
        private TextView driveYearsView;
        @ViewID(id = R.id.content)
        private TextView contentView;
        @ViewID(id = R.id.date)
        private TextView dateView;
        /**
         * An address view is declared for the layout, but setValues never writes to it, so it
         * keeps whatever the layout defines.
         */
        @ViewID(id = R.id.address)
        private TextView addressView;

        private ImageLoader.ImageContainer headPhotoRequest;

        public ViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            Letter data = (Letter) object;
            // Cancelling the earlier avatar request on this recycled row keeps an older load from
            // replacing the current sender's picture.
            if (headPhotoRequest != null)
            {
                headPhotoRequest.cancelRequest();
            }
            headPhotoRequest = ApiClient.getInstance().getImage(data.getHead_pic_url(), headPhotoView);
            nicknameView.setText(data.getNick_name());
            // Only an exact match with the male marker gives the male icon. Any other value, null
            // included, gives the female icon.
            sexView.setImageResource("男".equals(data.getSex()) ? R.drawable.ico_sex_male
                    : R.drawable.ico_sex_female);
            // Unlike the friend and consult rows, these fields get no placeholder text. Empty
            // values from the Letter are shown as they are.
            carTypeView.setText(data.getCar_type());
            driveYearsView.setText(data.getDrive_years());
            contentView.setText(data.getContent());
            dateView.setText(data.getChat_date());
        }
    }

}
