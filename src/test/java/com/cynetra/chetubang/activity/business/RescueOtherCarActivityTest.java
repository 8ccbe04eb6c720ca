/*
 * Checks that the other-car screen refuses to start rescue until a brand is picked and the plate
 * has 7 to 10 characters, showing a toast each time and starting nothing.
 */
package com.cynetra.chetubang.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RescueOtherCarActivityTest extends AppTestCase {

    @Test
    public void aBrandAndAFullPlateAreNeededBeforeRescue() throws Exception {
        RescueOtherCarActivity other = Robolectric.setupActivity(RescueOtherCarActivity.class);
        other.findViewById(R.id.rightBtn).performClick();
        assertEquals("请选中车辆品牌", ShadowToast.getTextOfLatestToast());

        other.findViewById(R.id.brand).performClick();
        // The brand picker is never built; its result is faked with the brandId and brand extras
        // the screen reads.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("brandId", "1").putExtra("brand", "大众"));
        ((EditText) other.findViewById(R.id.carNum)).setText("川A123");
        // 川A123 is 5 characters, below the 7 the toast asks for.
        other.findViewById(R.id.rightBtn).performClick();
        assertEquals("请输入7到10位的完整车牌号!", ShadowToast.getTextOfLatestToast());
        // The brand picker's intent was already taken by getNextStartedActivity above, so null
        // here means the short plate started nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
