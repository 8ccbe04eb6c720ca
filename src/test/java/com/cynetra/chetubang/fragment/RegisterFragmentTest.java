/*
 * Tests the register dialog, reached from the Mine tab through LoginFragmentTest.openDialog. A
 * valid phone gets an SMS code, and registering with that code logs the new user in and stores the
 * phone in GlobalData. A ten-digit phone is refused before any code is made for it. A wrong code
 * shows the server's message and leaves no user.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class RegisterFragmentTest extends AppTestCase {

    /**
     * Sets a dialog field by id; the field must be a TextView.
     */
    private static void fill(View dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
        MainActivity activity = startMain();
        View dialog = LoginFragmentTest.openDialog(activity, R.id.register);
        fill(dialog, R.id.username, "wangwu");
        fill(dialog, R.id.phone, "13900000003");
        dialog.findViewById(R.id.getcode).performClick();
        assertEquals("验证码已发送", waitForToast());
        // StubServer.smsCode returns the code made for this phone, so the test types what the SMS
        // would have carried.
        fill(dialog, R.id.code, StubServer.smsCode("13900000003"));
        fill(dialog, R.id.password, "abcdef");
        dialog.findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.register).performClick();
        TextView nickname = (TextView) activity.findViewById(R.id.nickname);
        waitFor(() -> nickname.isShown());
        assertEquals("wangwu", nickname.getText().toString());
        // The phone typed in the dialog is the one GlobalData's user now holds, so the
        // registration result was stored.
        assertEquals("13900000003", GlobalData.getInstance().getUser().getPhone());
    }

    @Test
    public void shortPhoneStopsTheCodeAndAWrongCodeShowsTheServersMessage() throws Exception {
        MainActivity activity = startMain();
        View dialog = LoginFragmentTest.openDialog(activity, R.id.register);
        // 1390000000 has ten digits, one fewer than the eleven of 13900000003, so the code request
        // is refused with a toast.
        fill(dialog, R.id.phone, "1390000000");
        dialog.findViewById(R.id.getcode).performClick();
        assertEquals("请输入正确的手机号码", waitForToast());
        // Null shows that no code was made for the short number.
        assertNull(StubServer.smsCode("1390000000"));

        fill(dialog, R.id.username, "wangwu");
        fill(dialog, R.id.phone, "13900000003");
        // 000000 is not the code that was issued, so the register answer's message 验证码错误 appears
        // as the toast.
        fill(dialog, R.id.code, "000000");
        fill(dialog, R.id.password, "abcdef");
        dialog.findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(GlobalData.getInstance().getUser());
    }
}
