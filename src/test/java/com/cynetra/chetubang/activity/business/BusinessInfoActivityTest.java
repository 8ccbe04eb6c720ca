/*
 * Opens the merchant detail screen by businessId against the stub server. An unknown id closes the
 * screen with the server's message. A guest tapping consult gets a login toast, and no screen
 * starts.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.BaseApplication;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BusinessInfoActivityTest extends AppTestCase {

    private static BusinessInfoActivity open(int businessId) {
        return Robolectric.buildActivity(BusinessInfoActivity.class, new Intent(BaseApplication.getInstance(),
                BusinessInfoActivity.class).putExtra("businessId", businessId)).setup().get();
    }

    @Test
    public void unknownMerchantClosesWithTheServersMessageAndGuestsCannotConsult() throws Exception {
        BusinessInfoActivity missing = open(99);
        assertEquals("商家不存在", waitForToast());
        assertTrue(missing.isFinishing());

        // Reset so the next toast read comes from the consult tap, not from the closed screen.
        ShadowToast.reset();
        final BusinessInfoActivity info = open(1);
        // Consult is tapped only after merchant 1's title has loaded.
        waitFor(() -> ((TextView) info.findViewById(R.id.title)).length() > 0);
        info.findViewById(R.id.consult).performClick();
        assertEquals("请先登陆", waitForToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
