/*
 * Shows one inquiry's detail list: the inquiry text as a header row, followed by rows for each
 * business reply. getItemViewType sorts elements by class, and getView inflates, recycles and
 * binds one of two holder kinds to match. Reply rows show business details and a distance from the
 * cached device location to the business, worked out in getDistance.
 */
package com.cynetra.chetubang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.BaseViewHolder;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Inquiry;
import com.cynetra.chetubang.entity.InquiryReply;
import com.cynetra.chetubang.entity.Location;
import com.cynetra.chetubang.network.ApiClient;

import java.util.List;

/**
 * 问询信息
 * 
 */
public class InquiryInfoAdapter extends BaseObjectAdapter
{

    public InquiryInfoAdapter(BaseApplication application, Context context, List<? extends Object> datas)
    {
        super(application, context, datas);
    }

    /**
     * An Inquiry element is a header row (type 0). Every other element is treated as a reply row
     * (type 1) and later cast to InquiryReply.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object data = mDatas.get(position);
        return (data instanceof Inquiry) ? 0 : 1;
    }

    /**
     * This must equal the number of distinct values getItemViewType returns (0 and 1). ListView
     * recycles views per type, so a convertView passed to getView always matches this row's type.
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only one of the two holders is set for a given row. The other stays null, and the later
        // switch uses only the one matching viewType.
        ViewHolder holder = null;
        HeadViewHolder headViewHolder = null;
        int viewType = getItemViewType(position);
        if (convertView == null)
        {
            switch (viewType)
            {
                case 0:
                    convertView = mInflater.inflate(R.layout.list_item_inquiry_info_content, null);
                    headViewHolder = new HeadViewHolder(convertView);
                    convertView.setTag(headViewHolder);
                    break;

                case 1:
                    convertView = mInflater.inflate(R.layout.list_item_inquiry_info_reply, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
            }
        }
        else
        {
            // A recycled view carries the holder kind for its type, so the tag cast is safe
            // without an instanceof check.
            switch (viewType)
            {
                case 0:
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                    break;

                case 1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        Object object = mDatas.get(position);
        switch (viewType)
        {
            case 0:
                headViewHolder.setValues(object);
                break;

            case 1:
                holder.setValues(object);
                break;
        }
        return convertView;
    }

    /**
     * The header row shows only the inquiry's content text.
     */
    private class HeadViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.content)
        private TextView contentView;

        public HeadViewHolder(View convertView)
        {
            super(convertView);
        }

        @Override
        public void setValues(Object object)
        {
            Inquiry data = (Inquiry) object;
            contentView.setText(data.getContent());
        }
    }

    private class ViewHolder extends BaseViewHolder
    {

        @ViewID(id = R.id.headPhoto)
        private ImageView headPhotoView;
        @ViewID(id = R.id.isAuth)
        private ImageView isAuthView;
        @ViewID(id = R.id.title)
        private TextView titleView;
        @ViewID(id = R.id.ratingBar)
        private RatingBar ratingBar;
        @ViewID(id = R.id.tel)
        private TextView telView;
        @ViewID(id = R.id.address)
        private TextView addressView;
        @ViewID(id = R.id.distance)
        private TextView distanceView;
        @ViewID(id = R.id.content_reply)
        private TextView contentReplyView;

        private ImageLoader.ImageContainer headPhotoRequest;

        public ViewHolder(View convertView)
        {
            super(convertView);
            telView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setValues(Object object)
        {
            InquiryReply data = (InquiryReply) object;
            if (headPhotoRequest != null)
            {
                headPhotoRequest.cancelRequest();
            }
            headPhotoRequest = ApiClient.getInstance().getImage(data.getHead_url(), headPhotoView);
            // Any authentication value of 1 or more shows the badge. Zero or a negative value
            // hides it.
            if (data.getIsauthenticate() >= 1)
            {
                isAuthView.setVisibility(View.VISIBLE);
            }
            else
            {
                isAuthView.setVisibility(View.GONE);
            }
            titleView.setText(data.getBusiness_name());
            ratingBar.setProgress(data.getStars());
            telView.setText("电话：" + data.getBusiness_phone());
            addressView.setText("地址：" + data.getAddress());
            // The distance is measured from the cached device location to the reply's business
            // coordinates.
            distanceView.setText(getDistance(data.getLatitude(), data.getLongitude()));
            contentReplyView.setText(data.getContent());
        }
    }

    /**
     * Builds a display string for the distance from the location stored in GlobalData's cache to
     * the given point. Both points are turned into GeoPoints before DistanceUtil measures the
     * distance in meters.
     */
    private String getDistance(double lat, double lng)
    {
        Location location = GlobalData.getInstance().getLocationCache();
        // GeoPoint takes integer microdegrees. Degrees are multiplied by 1E6 and truncated, so
        // 31.2345678 becomes 31234567.
        int beginLat = (int) (location.getLatitude() * 1E6);
        int beginLng = (int) (location.getLongitude() * 1E6);
        GeoPoint beginGeoPoint = new GeoPoint(beginLat, beginLng);
        GeoPoint endGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        double distance = DistanceUtil.getDistance(beginGeoPoint, endGeoPoint);
        String distanceText;
        // Distances of 1000 m or more are shown in kilometers with two decimals: 1534.7 m becomes
        // "1.53km". Shorter distances keep the raw double in meters: 850.0 becomes "850.0m".
        if (distance >= 1000)
        {
            distance = distance / 1000.0;
            distanceText = String.format("%.2f", distance) + "km";
        }
        else
        {
            distanceText = String.valueOf(distance) + "m";
        }
        return distanceText;
    }
}
