/*
 * Checks that sending a consult with nothing typed shows the empty-topic toast and leaves the
 * screen open.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SendConsultActivityTest extends AppTestCase {

    @Test
    public void anEmptyConsultIsNotSent() throws Exception {
        SendConsultActivity send = Robolectric.setupActivity(SendConsultActivity.class);
        send.findViewById(R.id.rightBtn).performClick();
        assertEquals("不能发布空话题", ShadowToast.getTextOfLatestToast());
        // The refused send does not finish the activity.
        assertFalse(send.isFinishing());
    }
}
