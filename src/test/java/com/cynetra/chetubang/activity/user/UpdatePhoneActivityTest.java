/*
 * Binding a new phone requires an SMS code. A ten-digit number is refused before any code is sent.
 * An eleven-digit number gets a code from StubServer, the submit then closes the screen, and the
 * user held in GlobalData carries the new number.
 */
package com.cynetra.chetubang.activity.user;

import static com.cynetra.chetubang.activity.user.FindPasswordActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class UpdatePhoneActivityTest extends AppTestCase {

    @Test
    public void shortPhoneStopsTheCodeThenTheNewPhoneIsStored() throws Exception {
        logIn("demo", "123456");
        UpdatePhoneActivity activity = Robolectric.setupActivity(UpdatePhoneActivity.class);
        fill(activity, R.id.phone, "1390000000");
        activity.findViewById(R.id.getcode).performClick();
        assertEquals("请输入正确的手机号码", waitForToast());
        // StubServer holds no code for the short number, so no code request reached it.
        assertNull(StubServer.smsCode("1390000000"));

        fill(activity, R.id.phone, "13900000009");
        activity.findViewById(R.id.getcode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.code, StubServer.smsCode("13900000009"));
        // The account password is sent along with the code.
        fill(activity, R.id.password, "123456");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("13900000009", GlobalData.getInstance().getUser().getPhone());
    }
}
