/*
 * Keeps one Volley request queue and one image loader for the whole app, built the first time
 * getInstance is called and reused after that. Callers queue requests through addRequest with a
 * tag, and can later drop every queued request with that tag through cancelAllRequest. getImage
 * loads remote images into an ImageView through the shared loader and its LRU cache. share builds
 * and shows a ShareSDK one-key share dialog with fixed content plus the cached location.
 */
package com.cynetra.chetubang.network;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.LruImageCache;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Location;

/**
 * 单例模式，http请求引擎
 */
public class ApiClient {
    private final BaseApplication mApplication;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    private static ApiClient mInstance;

    private ApiClient() {
        mApplication = BaseApplication.getInstance();

        // HurlStack passes each request URL through the given ServerUrlRewriter before it opens
        // the connection.
        mRequestQueue = Volley.newRequestQueue(mApplication, new HurlStack(new ServerUrlRewriter(mApplication)));

        ActivityManager activityManager = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, so this is a quarter of the app's heap limit in bytes: a
        // class of 64 gives 64*1024*1024/4 = 16777216.
        int cacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 4;
        mImageLoader = new ImageLoader(mRequestQueue, new LruImageCache(cacheSize));
    }

    /**
     * The first call builds the queue and cache; later calls return the same object, so every
     * caller shares them.
     */
    public static ApiClient getInstance() {
        if (mInstance == null) {
            mInstance = new ApiClient();
        }
        return mInstance;
    }

    /**
     * The tag is set before the request is queued so that a later cancelAllRequest with the same
     * tag matches it.
     */
    public <T> void addRequest(Object tag, Request<T> request) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void cancelAllRequest(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Returns null and leaves the ImageView unchanged unless the URL is non-empty and starts with
     * "http" (which includes "https"). For example, "/img/a.png" gives null. Callers must handle a
     * null container.
     */
    public ImageLoader.ImageContainer getImage(String urlString, ImageView imageView) {
        ImageLoader.ImageContainer container = null;
        if (!TextUtils.isEmpty(urlString) && urlString.startsWith("http")) {
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, R.drawable.ico_image_default,
                    R.drawable.ico_image_error);

            container = mImageLoader.get(urlString, imageListener);
        }
        return container;
    }

    /**
     * 弹出一键分享界面
     */
    public void share(Context context) {
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher,
                mApplication.getResources().getString(R.string.app_name));
        // address是接收人地址，仅在信息和邮件使用，否则可以不提供
        oks.setAddress("12345678901");
        // title标题，在印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用，否则可以不提供
        oks.setTitle(mApplication.getResources().getString(R.string.share));
        // titleUrl是标题的网络链接，仅在QQ空间使用，否则可以不提供
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("这里是分享的文字类容.................");
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl("http://sharesdk.cn/rest.png");
        // url仅在微信（包括好友和朋友圈）中使用，否则可以不提供
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用，否则可以不提供
        oks.setComment(mApplication.getResources().getString(R.string.share));
        // site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
        oks.setSite(mApplication.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
        oks.setSiteUrl("http://sharesdk.cn");

        // The coordinates are read straight from the cached Location, so getLocationCache must
        // return a non-null value here.
        Location location = GlobalData.getInstance().getLocationCache();
        // latitude是地理纬度，仅在Foursquare使用，否则可以不提供
        oks.setLatitude((float) location.getLatitude());
        // longitude是地理经度，仅在Foursquare使用，否则可以不提供
        oks.setLongitude((float) location.getLongitude());
        // 利用回调，对不同平台设置不同的分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            // With an empty body, every platform receives the same content set above.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

            }
        });

        // 启动分享GUI
        oks.show(context);
    }
}
