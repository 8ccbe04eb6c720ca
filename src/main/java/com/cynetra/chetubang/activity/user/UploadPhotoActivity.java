/*
 * Lets the user pick several images and upload them in one request with a shared description.
 * mDatas backs the grid and always ends with an empty placeholder entry, which the adapter draws
 * as the add button. Tapping that last cell opens SelectImageActivity, and each returned path is
 * inserted just before the placeholder. Pressing the right action-bar button encodes every real
 * entry as Base64, posts them as JSON, and finishes with RESULT_OK on success.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.BaseObjectAdapter;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.FileUtil;
import com.cynetra.chetubang.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewID(id = R.id.content) private EditText contentText;
    @ViewID(id = R.id.gridView) private GridView mGridView;

    private UploadPhotoAdapter mAdapter;

    /**
     * Paths of chosen images followed by one trailing empty entry; code here treats the last index
     * as the add cell rather than a photo, so that entry must stay last.
     */
    private final List<String> mDatas = new ArrayList<String>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_photo);

        initViews();
        initEvents();

        init();
    }

    @Override protected void initViews() {
        super.initViews();
        initActionBarDefault("上传照片", "发送");
    }

    @Override protected void initEvents() {
        super.initEvents();

        mGridView.setOnItemClickListener(this);
    }

    @Override protected void init() {
        super.init();
        // Seeds the placeholder, so the grid starts with a single add cell and getCount() is 1.
        mDatas.add("");
        mAdapter = new UploadPhotoAdapter(mApplication, mContext, mDatas);
        mGridView.setAdapter(mAdapter);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last cell, the placeholder, starts image selection; taps on existing photos do
        // nothing.
        if (position + 1 == mAdapter.getCount()) {
            startActivityForResult(new Intent(mContext, SelectImageActivity.class), 0);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            if (path != null) {
                // Inserts before the placeholder: with mDatas [a, ""], getCount() is 2, so the new
                // path goes to index 1, giving [a, new, ""].
                mDatas.add(mAdapter.getCount() - 1, path);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rightBtn:
                uploadPhotos();
                break;
        }
    }

    /**
     * 上传照片
     */
    private void uploadPhotos() {
        String desc = contentText.getText().toString();
        List<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();

        int size = mDatas.size();
        for (int i = 0; i < size; i++) {
            String path;
            String base64;
            // Skips the last index, the placeholder, so with only the placeholder present the
            // photos list stays empty and the toast below is shown.
            if (i != size - 1) {
                HashMap<String, Object> photo = new HashMap<String, Object>();
                photo.put("catalog", "默认分类");
                path = mDatas.get(i);
                // The whole file is read into memory and Base64-encoded with line breaks
                // (DEFAULT); an empty result is sent as an empty string.
                base64 = Base64.encodeToString(FileUtil.getBytesFromFile(new File(path)), Base64.DEFAULT);
                if (TextUtils.isEmpty(base64)) {
                    base64 = "";
                }
                photo.put("pic_base64", base64);
                // Every photo carries the same description text from the single input field, or an
                // empty string if it is blank.
                photo.put("desc", TextUtils.isEmpty(desc) ? "" : desc);
                photos.add(photo);
            }
        }

        if (photos.isEmpty()) {
            showToast("请添加要上传的照片");
        } else {
            String url = "http://203.0.113.10:7001/services/person/photos/upload";
            HashMap<String, Object> data = new HashMap<String, Object>();
            User user = GlobalData.getInstance().getUser();
            // With no cached user the request is still sent, with user_id -1.
            data.put("user_id", user == null ? -1 : user.getUserId());
            data.put("photos", photos);

            String requestBody = JsonUtils.getParams(data);
            CustomRequest request = new CustomRequest(url, requestBody, new Response.Listener<String>() {
                @Override public void onResponse(String response) {
                    stopProgressDialog();
                    // Success is reported to the caller only through RESULT_OK; the response body
                    // is not read.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    stopProgressDialog();
                    showToast(VolleyErrorHelper.getMessage(error));
                }
            });
            executeRequest(request);
            // The dialog is started after the request is queued; both listeners stop it.
            startProgressDialog("上传中...");
        }
    }

    private static class UploadPhotoAdapter extends BaseObjectAdapter {

        public UploadPhotoAdapter(BaseApplication application, Context context, List<?> datas) {
            super(application, context, datas);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Views are inflated once and reused through the ViewHolder stored as the tag.
                convertView = mInflater.inflate(R.layout.grid_item_photo, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last position is the placeholder and shows the fixed add icon instead of a
            // decoded image.
            if (getCount() == position + 1) {
                holder.setValues(null);
            } else {
                String path = (String) mDatas.get(position);
                holder.setValues(path);
            }

            return convertView;
        }
    }

    /**
     * Keeps the cell's ImageView so recycled views skip findViewById.
     */
    private static class ViewHolder {

        public ImageView imageView;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }

        private void setValues(String path) {
            if (path == null) {
                imageView.setImageResource(R.drawable.shop_icon_92x);
            } else {
                // Decodes the full-size file on each bind, with no scaling or caching.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
