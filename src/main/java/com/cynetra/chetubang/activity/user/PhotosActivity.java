/*
 * Shows the user's photo album as a paged pull-to-refresh list of twelve photos per request, where
 * photos can be opened, deleted or uploaded. page_index is the shared paging state: onRefresh
 * resets it to 0 and onLoadMore advances it. getPhotosList reads it both when it builds the
 * request and when the reply arrives. A tap opens ShowPhotosActivity with every path. A confirmed
 * long press deletes one photo and reloads from page 0. The upload button opens
 * UploadPhotoActivity, and an OK result triggers a reload.
 */
package com.cynetra.chetubang.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.adapter.PhotosAdapter;
import com.cynetra.chetubang.common.ShowPhotosActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Photo;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mivolix.refreshlistview.view.RefreshListView;

/**
 * 我的相册
 */
public class PhotosActivity extends BaseActivity
        implements RefreshListView.OnRefreshListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @ViewID(id = R.id.refreshListView)
    private RefreshListView mRefreshListView;

    /**
     * Shared with mAdapter, which receives this same list. getPhotosList's reply is the only place
     * it is cleared or extended.
     */
    private final List<Photo> mDatas = new ArrayList<Photo>();
    private PhotosAdapter mAdapter;

    /**
     * Zero-based page number sent to the server. It is changed by onRefresh, onLoadMore and the
     * rollback in the error callback.
     */
    private int page_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        initViews();

        initEvents();

        init();
    }

    @Override
    protected void initViews() {
        super.initViews();

        initActionBarDefault("我的相册", "上传");
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setOnItemClickListener(this);
        mRefreshListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void init() {
        super.init();

        mAdapter = new PhotosAdapter(mApplication, mContext, mDatas);
        mRefreshListView.setAdapter(mAdapter);

        mRefreshListView.onManualRefresh();
    }

    @Override
    public void onRefresh() {
        page_index = 0;
        getPhotosList();
    }

    @Override
    public void onLoadMore() {
        page_index++;
        getPhotosList();
    }

    /**
     * 从网络加载照片
     */
    private void getPhotosList() {

        String url = "http://203.0.113.10:7001/services/person/photos/all";

        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id",GlobalData.getInstance().getUser().getUserId());
        data.put("page_index",page_index);
        data.put("page_size",12);

        String requestBody = JsonUtils.getParams(data);

        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes both the list's refresh indicator and any delete dialog, since a
                        // successful delete reaches this callback through onRefresh.
                        mRefreshListView.onRefreshComplete();
                        stopProgressDialog();

                        List<Photo> photos = JsonUtils.fromJson(response, new TypeToken<List<Photo>>() {
                        }.getType());
                        if (photos != null) {
                            // page_index is read when the reply arrives, so page 0 replaces the
                            // list and any later page is appended. A null parse leaves the list as
                            // it was.
                            if (page_index == 0) {
                                mDatas.clear();
                            }
                            mDatas.addAll(photos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRefreshListView.onRefreshComplete();
                // Rolls back a failed load-more so the same page is asked for again. If loading
                // page 2 fails, page_index returns to 1 and the next onLoadMore requests 2 again.
                if (page_index > 0) page_index--;
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent intent = new Intent(mContext, ShowPhotosActivity.class);
        intent.putExtra("paths", mAdapter.getPaths());
        // Click positions run one ahead of the adapter's indexes. Position 1 opens the first
        // photo, at index 0.
        intent.putExtra("current_index", position - 1);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("操作");
        builder.setMessage("删除该照片吗 ？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the same one-position offset as onItemClick. position is captured when the
                // dialog opens and used when Delete is pressed.
                Photo photo = (Photo) mAdapter.getItem(position - 1);
                deletePhoto(photo.getPhotoId());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
        return true;
    }

    /**
     * 删除照片
     * @param photoId
     */
    private void deletePhoto(final int photoId) {
        String url = "http://203.0.113.10:7001/services/person/photos/delete";

        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id",GlobalData.getInstance().getUser().getUserId());
        // The service takes an array of ids, so the single id is wrapped in a one-element int
        // array.
        data.put("photos_id",new int[]{photoId});

        String requestBody = JsonUtils.getParams(data);

        CustomRequest request = new CustomRequest(url, requestBody,
                new Response.Listener<String>() {
                    // On success the list is reloaded from page 0 rather than edited locally. The
                    // delete dialog stays up until that reload's reply stops it.
                    @Override
                    public void onResponse(String response) {

                        //删除成功
                        onRefresh();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgressDialog();
                showToast(VolleyErrorHelper.getMessage(error));
            }
        });
        executeRequest(request);
        startProgressDialog("删除中...");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rightBtn:
                // onActivityResult does not check request code 0, so any RESULT_OK returned here
                // triggers a reload.
                startActivityForResult(new Intent(mContext, UploadPhotoActivity.class), 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancelled upload, leaves the list as it is.
        if(resultCode == Activity.RESULT_OK)
            mRefreshListView.onManualRefresh();
    }
}
