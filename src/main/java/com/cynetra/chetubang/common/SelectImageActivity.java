/*
 * As soon as init runs, it launches the system content picker for images. onActivityResult turns
 * the picked Uri into a JPEG file in the app cache directory. With a "photoSize" extra, decode
 * first reads only the bounds to pick a power-of-two sample size. crop then trims the bitmap
 * around its center to the requested ratio and scales it to the exact output size. A cancel, empty
 * result, undecodable image or IOException ends with RESULT_CANCELED; success returns the absolute
 * file path as "path".
 */
package com.cynetra.chetubang.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.cynetra.chetubang.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.mivolix.selectphoto.PhotoSize;

/**
 * 从相册选择图片。有 "photoSize" 时按其比例居中裁剪并缩放到其输出大小；
 * 图片存到缓存目录，路径以 "path" 返回，取消时返回 RESULT_CANCELED
 */
public class SelectImageActivity extends BaseActivity {

    /**
     * onActivityResult does not compare requestCode, so every result arriving here takes the same
     * path.
     */
    private static final int REQUEST_PICK = 0;

    /**
     * Read once in init; null means the picked image is saved at its decoded size without
     * cropping.
     */
    private PhotoSize photoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initActionBarDefault("选择图片", null);
    }

    @Override
    protected void init() {
        super.init();
        photoSize = (PhotoSize) getIntent().getSerializableExtra("photoSize");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent or a null Uri is handled the same as the user backing out.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap bitmap = decode(data.getData());
            // decodeStream gives null for data it cannot decode, which falls through to the
            // failure toast below.
            if (bitmap != null) {
                if (photoSize != null) {
                    bitmap = crop(bitmap);
                }
                // The timestamp gives each pick its own file name; nothing here deletes earlier
                // files.
                File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both when decoding returned null and after an IOException was caught.
        showToast("图片读取失败");
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 读取图片；要裁剪时按输出大小缩小采样，避免读入过大的原图
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (photoSize != null) {
            // The first pass fills only outWidth and outHeight without allocating pixels; that
            // stream is consumed, so it is reopened for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while one more halving still covers both output sizes. Example:
            // 4000x3000 source, output 800x600 gives 2 (2000x1500), then 4 (1000x750), and stops
            // because 500 < 800, so the decode is about 1000x750 and never smaller than the
            // output.
            while (options.outWidth / (sample * 2) >= photoSize.getOutputX()
                    && options.outHeight / (sample * 2) >= photoSize.getOutputY()) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        InputStream in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * 按 aspectX:aspectY 居中裁剪，再缩放到 outputX x outputY
     */
    private Bitmap crop(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int aspectX = photoSize.getAspectX();
        int aspectY = photoSize.getAspectY();
        int cropWidth = width;
        int cropHeight = height;
        // Cross-multiplying compares width/height with aspectX/aspectY without fractions; a wider
        // image loses width, otherwise height. Example: 1000x750 at 1:1 gives 1000 > 750, so
        // cropWidth = 750, taken from x = (1000 - 750) / 2 = 125.
        if (width * aspectY > height * aspectX) {
            cropWidth = height * aspectX / aspectY;
        } else {
            cropHeight = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, photoSize.getOutputX(), photoSize.getOutputY(), true);
    }
}
