/*
 * Feeds camera preview frames to the scan screen until a QR code in them is decoded, then follows
 * the result screen to the web page the code holds. The surface callbacks are run by hand so the
 * screen opens its camera, and that camera's preview size sets the frame layout.
 */
package com.cynetra.chetubang.activity.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.common.ShowCodeResultActivity;
import com.cynetra.chetubang.util.FileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ScanActivityTest extends AppTestCase {

    @Test
    public void aQrCodeInThePreviewShowsItsTextAndOpensIt() throws Exception {
        String link = "http://127.0.0.1:7001/ctbapp_html5/html/about.html";
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        // The fake surface holder does not call its callbacks itself. Calling created and then
        // changed at 480x800 gets the screen to the point where mCamera holds a camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        }
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame: one luminance byte a pixel, then the colour bytes, grey (128) here.
        int pixels = size.width * size.height;
        // NV21 needs width*height luminance bytes plus half as many colour bytes; a 640x480
        // preview, for example, needs 307200 + 153600 = 460800 bytes.
        byte[] blank = new byte[pixels * 3 / 2];
        Arrays.fill(blank, (byte) 128);
        byte[] frame = blank.clone();
        Bitmap code = FileUtil.createQRCodeImage(link, size.width, size.height);
        for (int i = 0; i < pixels; i++) {
            // Casting each ARGB pixel to a byte keeps its blue channel, so black gives 0 and white
            // gives 0xFF (-1 as a signed byte); only the luminance part is drawn.
            frame[i] = (byte) code.getPixel(i % size.width, i / size.width);
        }
        // A blank grey frame, with no code in it, is sent first.
        shadowOf(camera).invokePreviewCallback(blank);
        // The camera keeps sending frames; those that come while one is decoded are dropped.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            // The loop ends once decoding starts the result screen; peek leaves that intent for
            // getNextStartedActivity below.
            return shadowOf(scan).peekNextStartedActivity() != null;
        });
        Intent result = shadowOf(scan).getNextStartedActivity();
        // The scan screen finishes once it has handed on its result.
        assertTrue(scan.isFinishing());

        ShowCodeResultActivity show = Robolectric.buildActivity(ShowCodeResultActivity.class, result).setup().get();
        assertEquals(link, ((TextView) show.findViewById(R.id.result)).getText().toString());
        // Open passes the decoded text to the web view screen as its url extra.
        show.findViewById(R.id.open).performClick();
        Intent page = shadowOf(show).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
    }
}
