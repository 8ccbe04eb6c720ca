/*
 * Follows a consultation from a merchant's list, through writing it with a picture and an address,
 * and back to the list. Each child screen is built from the intent its parent started. Its result
 * is handed back with receiveResult, because Robolectric does not complete the start-for-result
 * round trip by itself. The list grows by one row after the send screen's result arrives, and the
 * new entry sits at position 1.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.SelectAddressActivity;
import com.cynetra.chetubang.common.SelectImageActivity;
import com.cynetra.chetubang.entity.Consult;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConsultActivityTest extends AppTestCase {

    @Test
    public void consultWithPictureAndAddressJoinsTheMerchantsList() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        ConsultActivity list = Robolectric.buildActivity(ConsultActivity.class, new Intent(BaseApplication.getInstance(),
                ConsultActivity.class).putExtra("businessId", 1)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.refreshListView);
        // Three rows before sending; the same list must reach four after the send screen returns.
        waitFor(() -> rows.getAdapter().getCount() == 3);

        list.findViewById(R.id.rightBtn).performClick();
        Intent sendIntent = waitForNextActivity(list);
        SendConsultActivity send = Robolectric.buildActivity(SendConsultActivity.class, sendIntent).setup().get();

        send.findViewById(R.id.addImage).performClick();
        Intent pickIntent = waitForNextActivity(send);
        ActivityController<SelectImageActivity> pick = Robolectric.buildActivity(SelectImageActivity.class, pickIntent).setup();
        // An 800 by 800 PNG is written to the cache so the returned URI points at a real,
        // decodable image.
        File photo = new File(send.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker itself starts another screen. The test answers that with the file's URI, then
        // passes the picker's own result on to the send screen.
        shadowOf(pick.get()).receiveResult(waitForNextActivity(pick.get()), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(send).receiveResult(pickIntent, shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());
        assertTrue(send.findViewById(R.id.imageView).isShown());

        send.findViewById(R.id.addAddress).performClick();
        Intent addressIntent = waitForNextActivity(send);
        SelectAddressActivity where = Robolectric.buildActivity(SelectAddressActivity.class, addressIntent).setup().get();
        where.findViewById(R.id.rightBtn).performClick();
        shadowOf(send).receiveResult(addressIntent, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
        assertEquals("四川省成都市青羊区人民南路一段", ((TextView) send.findViewById(R.id.address)).getText().toString());

        ((EditText) send.findViewById(R.id.content)).setText("打蜡多少钱？");
        send.findViewById(R.id.rightBtn).performClick();
        // Sending waits for the send screen to finish before its result code is taken.
        waitFor(send::isFinishing);
        // Only the result code goes back, with no data. The list reloads and reaches four rows, so
        // its new content comes from the server, not from a returned intent.
        shadowOf(list).receiveResult(sendIntent, shadowOf(send).getResultCode(), null);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        Consult mine = (Consult) rows.getAdapter().getItem(1);
        assertEquals("打蜡多少钱？", mine.getContent());
        // The picture was uploaded, so the stored entry holds a web URL rather than the local file
        // path.
        assertTrue(mine.getPicUrl().startsWith("http"));
    }
}
