/*
 * Walks one photo through upload and deletion. The album's add button opens the upload screen,
 * which refuses to submit without a photo, takes a PNG picked through the image selector, and
 * finishes after uploading. Each hand-off between activities is done by hand with receiveResult,
 * since Robolectric does not start the next activity by itself. A long press on the new row then
 * opens a confirm dialog, and accepting it removes the row.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.SelectImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotosActivityTest extends AppTestCase {

    @Test
    public void uploadAPhotoThenDeleteIt() throws Exception {
        logIn("demo", "123456");
        PhotosActivity photos = Robolectric.setupActivity(PhotosActivity.class);
        photos.findViewById(R.id.rightBtn).performClick();
        Intent toUpload = waitForNextActivity(photos);
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, toUpload).setup().get();
        upload.findViewById(R.id.rightBtn).performClick();
        assertEquals("请添加要上传的照片", ShadowToast.getTextOfLatestToast());

        shadowOf((GridView) upload.findViewById(R.id.gridView)).performItemClick(0);
        Intent toSelect = waitForNextActivity(upload);
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, toSelect).setup().get();
        File picture = new File(select.getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40×30 PNG into the cache so the Uri handed back points to a decodable
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The selector starts a further activity of its own. Answering that one with the file Uri
        // lets the selector set its own result, which is then passed on to the upload screen.
        shadowOf(select).receiveResult(waitForNextActivity(select), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(upload).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        upload.findViewById(R.id.rightBtn).performClick();
        waitFor(upload::isFinishing);
        shadowOf(photos).receiveResult(toUpload, shadowOf(upload).getResultCode(), null);
        // Three rows are the header, the uploaded photo and the footer.
        ListView list = list(photos, 3);
        View row = list.getChildAt(1);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper past the long-press timeout with a margin, so the long click fires
        // before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(photos).getNextStartedActivity()); // a long press opens no viewer behind the dialog
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 2);
    }
}
