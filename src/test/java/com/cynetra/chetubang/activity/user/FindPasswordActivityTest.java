/*
 * Covers resetting a password with an SMS code. The first test requests a code, reads it back from
 * StubServer by phone number, sets a new password and proves it by logging in with it. The second
 * test shows that a mismatched confirmation is refused before any call is made. It also shows that
 * a phone belonging to another account gets the server's own refusal message.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class FindPasswordActivityTest extends AppTestCase {

    /**
     * Sets the text of the view with the given id. The other update-screen tests import this
     * helper statically.
     */
    static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void resetWithTheSmsCodeThenLogInWithTheNewPassword() throws Exception {
        FindPasswordActivity activity = Robolectric.setupActivity(FindPasswordActivity.class);
        fill(activity, R.id.username, "demo");
        fill(activity, R.id.phone, "13800000001");
        activity.findViewById(R.id.getcode).performClick();
        assertEquals("验证码已发送", waitForToast());
        fill(activity, R.id.code, StubServer.smsCode("13800000001"));
        fill(activity, R.id.password, "654321");
        fill(activity, R.id.password2, "654321");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(() -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
        logIn("demo", "654321");
        assertNotNull(GlobalData.getInstance().getUser());
    }

    @Test
    public void mismatchStopsTheCallAndAPhoneOfAnotherAccountShowsTheServersMessage() throws Exception {
        FindPasswordActivity activity = Robolectric.setupActivity(FindPasswordActivity.class);
        fill(activity, R.id.username, "demo");
        fill(activity, R.id.phone, "13800000002");
        // No code was requested for this phone, and the refusal the test expects concerns the
        // phone and account, not the code.
        fill(activity, R.id.code, "123456");
        fill(activity, R.id.password, "654321");
        fill(activity, R.id.password2, "654320");
        activity.findViewById(R.id.rightBtn).performClick();
        assertEquals("确认密码不一致", waitForToast());
        fill(activity, R.id.password2, "654321");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(() -> "手机号码与账号不匹配".equals(ShadowToast.getTextOfLatestToast()));
    }
}
