/*
 * Volley image cache backed by an LruCache keyed by URL and sized in bytes, so maxBytes limits
 * memory use rather than the number of images.
 */
package com.cynetra.chetubang;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存，按图片占用的字节数计算大小
 */
public class LruImageCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> mLruCache;

    public LruImageCache(int maxBytes) {
        mLruCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times height: a 100 by 50 ARGB_8888 bitmap has 400-byte rows and
                // counts 20000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mLruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mLruCache.put(url, bitmap);
    }
}
