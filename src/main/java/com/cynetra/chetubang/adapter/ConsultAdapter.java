/*
 * Shows consultation entries as list rows, each with the asker's avatar, profile details, question
 * text, an optional attached photo and, when present, a business reply block with its own avatar
 * and image. getView reuses recycled row views through a ViewHolder kept in the view's tag and
 * binds each Consult through setValues. Each holder remembers its pending image requests so it can
 * cancel them before binding a new item. Tapping either picture goes through one shared click
 * listener, which opens ShowPhotosActivity with that single image URL.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.entity.Consult;
import com.cynetra.chetubang.entity.ConsultReply;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 咨询Adapter
 * 
 */
public class ConsultAdapter extends BaseObjectAdapter
{

    public ConsultAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    /**
     * A row is built once: the layout is inflated and a ViewHolder is attached as the tag. After
     * that the ListView passes the same view back as convertView and only the tag is read, so the
     * findViewById lookups run once per row view and not once per item. Every element of mDatas
     * must be a Consult, or the cast below throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_consult, null);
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
     * This holder is a non-static inner class because setValues creates OnClickListenerImpl
     * instances, which are themselves inner classes that need the adapter's mContext.
     */
    private class ViewHolder
    {

        private final ImageView headPhotoView;
        private final TextView nicknameView;
        private final ImageView sexView;
        private final TextView carTypeView;
        private final TextView driveYearsView;
        private final TextView contentView;
        private final ImageView photoView;
        private final TextView dateView;

        private final RelativeLayout replyLayout;
        private final ImageView headPhotoReplyView;
        private final TextView nicknameReplyView;
        private final TextView contentReplyView;
        private final ImageView imageViewReplyView;
        private final TextView dateReplyView;

        /**
         * These hold the Volley image loads last started by this holder, one per ImageView. They
         * outlive a single bind so the next bind on a recycled row can cancel them.
         */
        private ImageLoader.ImageContainer headRequset;
        private ImageLoader.ImageContainer headReplyRequset;
        private ImageLoader.ImageContainer photoRequset;
        private ImageLoader.ImageContainer imageViewRequset;

        public ViewHolder(View view)
        {
            headPhotoView = (ImageView) view.findViewById(R.id.headPhoto);
            nicknameView = (TextView) view.findViewById(R.id.nickname);
            sexView = (ImageView) view.findViewById(R.id.sex);
            carTypeView = (TextView) view.findViewById(R.id.carType);
            driveYearsView = (TextView) view.findViewById(R.id.driveYears);
            contentView = (TextView) view.findViewById(R.id.content);
            photoView = (ImageView) view.findViewById(R.id.photoView);
            dateView = (TextView) view.findViewById(R.id.date);

            replyLayout = (RelativeLayout) view.findViewById(R.id.reply_layout);
            headPhotoReplyView = (ImageView) view.findViewById(R.id.headPhoto_reply);
            nicknameReplyView = (TextView) view.findViewById(R.id.nickname_reply);
            contentReplyView = (TextView) view.findViewById(R.id.content_reply);
            imageViewReplyView = (ImageView) view.findViewById(R.id.imageView_reply);
            dateReplyView = (TextView) view.findViewById(R.id.date_reply);
        }

        /**
         * Binds every field from scratch, because the row view may still show the previous item.
         * Text fields are overwritten, and visibility of the photo and reply block is set in both
         * branches.
         */
        public void setValues(Consult data)
        {
            // A new listener is made on every bind so that it holds the Consult shown now. A
            // recycled row then opens this item's pictures, not an earlier one's.
            OnClickListenerImpl onClickListenerImpl = new OnClickListenerImpl(data);
            // Cancelling before starting a new load stops the earlier item's avatar request from
            // feeding this reused ImageView.
            if (headRequset != null)
            {
                headRequset.cancelRequest();
            }
            headRequset = ApiClient.getInstance().getImage(data.getUserPhotoUrl(), headPhotoView);
            nicknameView.setText(data.getNickname());
            String sex = data.getSex();
            // Only an exact match with the male marker picks the male icon. Null, empty or any
            // other value falls back to the female icon.
            sexView.setImageResource("男".equals(sex) ? R.drawable.ico_sex_male : R.drawable.ico_sex_female);
            String carType = data.getCarType();
            // Empty or null car type and drive years show fixed placeholder text instead of a
            // blank field.
            carTypeView.setText(TextUtils.isEmpty(carType) ? "未绑车" : carType);
            String driveYears = data.getDriveYears();
            driveYearsView.setText(TextUtils.isEmpty(driveYears) ? "未知驾龄" : driveYears);
            contentView.setText(data.getContent());

            // The old photo request is cancelled even when the new item has no picture, so a late
            // load cannot land in a view that is about to be hidden.
            if (photoRequset != null)
            {
                photoRequset.cancelRequest();
            }
            String picUrl = data.getPicUrl();
            // With no picture URL the photo view is set to GONE instead of being cleared, so it
            // takes no space. The click listener is attached only in the visible branch.
            if (TextUtils.isEmpty(picUrl))
            {
                photoView.setVisibility(View.GONE);
            }
            else
            {
                photoRequset = ApiClient.getInstance().getImage(picUrl, photoView);
                photoView.setVisibility(View.VISIBLE);
                photoView.setOnClickListener(onClickListenerImpl);
            }
            dateView.setText(data.getCreateTime());

            ConsultReply reply = data.getReply();
            // The reply block is shown only when the state is non-zero and a reply object exists.
            // Either condition failing, for example state 0 with a reply present, hides the whole
            // block.
            if (data.getState() != 0 && reply != null)
            {
                replyLayout.setVisibility(View.VISIBLE);
                if (headReplyRequset != null)
                {
                    headReplyRequset.cancelRequest();
                }
                headReplyRequset = ApiClient.getInstance().getImage(reply.getHeadPic(), headPhotoReplyView);
                nicknameReplyView.setText(reply.getBusinessName());
                contentReplyView.setText(reply.getContent());
                if (imageViewRequset != null)
                {
                    imageViewRequset.cancelRequest();
                }
                // The reply picture request follows the same cancel-then-load pattern as the
                // avatar. The same listener instance serves both pictures and tells them apart by
                // view id.
                imageViewRequset = ApiClient.getInstance().getImage(reply.getPicUrl(), imageViewReplyView);
                imageViewReplyView.setOnClickListener(onClickListenerImpl);
                dateReplyView.setText(reply.getReplyTime());
            }
            else
            {
                replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the Consult captured at bind time and turns a tap on either picture into a
     * ShowPhotosActivity launch.
     */
    private class OnClickListenerImpl implements View.OnClickListener
    {

        private final Consult consult;

        public OnClickListenerImpl(Consult consult)
        {
            this.consult = consult;
        }

        @Override
        public void onClick(View v)
        {
            // The branch is chosen by the id of the tapped view. Any view id other than the two
            // picture ids does nothing.
            switch (v.getId())
            {
                case R.id.photoView:
                    Intent photoViewIntent = new Intent(mContext, ShowPhotosActivity.class);
                    // The activity receives its images as a one-element String array under the
                    // "paths" extra.
                    photoViewIntent.putExtra("paths", new String[] { consult.getPicUrl() });
                    mContext.startActivity(photoViewIntent);
                    break;

                case R.id.imageView_reply:
                    Intent replyIntent = new Intent(mContext, ShowPhotosActivity.class);
                    // This reads the reply again from the captured Consult. The listener is
                    // attached to the reply image only in the branch where the reply was non-null.
                    replyIntent.putExtra("paths", new String[] { consult.getReply().getPicUrl() });
                    mContext.startActivity(replyIntent);
                    break;
            }
        }
    }
}
