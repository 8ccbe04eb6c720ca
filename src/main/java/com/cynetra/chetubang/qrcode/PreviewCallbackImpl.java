/*
 * Feeds camera preview frames to a background QR-code decoding thread. The constructor starts that
 * thread as a daemon, so it does not keep the process alive. For each frame, the callback requests
 * autofocus at most once every 3 seconds. It then posts the frame to the thread's handler only
 * when the thread is idle, so frames that arrive during a decode are dropped.
 */
package com.cynetra.chetubang.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.cynetra.chetubang.activity.find.ScanActivity;

public class PreviewCallbackImpl implements Camera.PreviewCallback {
    private final ScanActivity mScanActivity;
    private final DecodeQrcodeThread mDecodeQrcodeThread;
    /**
     * Static, so the focus timer is shared by every instance and carries over when a new callback
     * is created.
     */
    private static long mLastAutoFocusTime;

    /**
     * 预览回调接口对象
     *
     * @param scanActivity 需要处理二维码的Activity
     */
    public PreviewCallbackImpl(ScanActivity scanActivity) {
        mScanActivity = scanActivity;
        mDecodeQrcodeThread = new DecodeQrcodeThread(mScanActivity);
        mDecodeQrcodeThread.setDaemon(true);
        mDecodeQrcodeThread.start();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (data != null) {
            Camera.Size size =  camera.getParameters().getPreviewSize();
            if (size != null) {
                long newTime = System.currentTimeMillis();
                // Example: with a last focus at 10000 ms, a frame at 12500 skips focusing and a
                // frame at 13001 triggers it and resets the timer.
                if (newTime > mLastAutoFocusTime + 3 * 1000) {
                    mLastAutoFocusTime = newTime;
                    camera.autoFocus(null);
                }

                // Skipping busy frames keeps at most one frame waiting, instead of queueing every
                // preview frame.
                if (!mDecodeQrcodeThread.isProcessing()) {
                    Handler decodeHandler = mDecodeQrcodeThread.getHandler();
                    // Preview width and height travel in arg1 and arg2, and the raw frame bytes in
                    // obj, with what set to 0.
                    Message message = decodeHandler.obtainMessage(0, size.width, size.height, data);
                    message.sendToTarget();
                }
            }
        }
    }
}
