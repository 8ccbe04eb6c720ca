/*
 * Runs QR decoding of camera preview frames on its own looper thread and sends the first decoded
 * text to ScanActivity's handler. After start(), run() creates the handler and then releases a
 * latch, so getHandler() blocks its callers until frames can be posted. Frames are decoded one at
 * a time. A miss clears the processing flag, which isProcessing reports. A hit posts the text with
 * what 0 and quits the looper.
 */
package com.cynetra.chetubang.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynetra.chetubang.activity.find.ScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.CountDownLatch;

/**
 * 二维码解码线程：接收预览帧（what=0, arg1=宽, arg2=高, obj=NV21数据），
 * 识别成功后把文本发给ScanActivity的Handler
 */
public class DecodeQrcodeThread extends Thread {
    private final ScanActivity mScanActivity;
    /**
     * Released once in run(), after mHandler is assigned, so threads waiting in getHandler see the
     * assigned handler.
     */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    private Handler mHandler;
    /**
     * Volatile because the decode thread writes it and isProcessing reads it from other threads.
     */
    private volatile boolean processing;

    public DecodeQrcodeThread(ScanActivity scanActivity) {
        mScanActivity = scanActivity;
    }

    /**
     * 等到线程的Handler建好后返回
     */
    public Handler getHandler() {
        try {
            // If interrupted while waiting, the stack trace is printed and mHandler may still be
            // null when returned.
            mHandlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mHandler;
    }

    public boolean isProcessing() {
        return processing;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so it binds to this thread's looper rather than to the
        // caller's.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Stays true after a successful decode, since the looper quits and no later frame
                // resets it.
                processing = true;
                String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                if (text == null) {
                    processing = false;
                } else {
                    // 识别成功后不再处理后面的预览帧
                    mScanActivity.getHandler().obtainMessage(0, text).sendToTarget();
                    getLooper().quit();
                }
            }
        };
        mHandlerReady.countDown();
        Looper.loop();
    }

    private String decode(byte[] data, int width, int height) {
        // The crop spans the whole frame; NV21 data begins with the luminance plane, which is what
        // this source reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // 这一帧中没有识别出二维码
            return null;
        }
    }
}
