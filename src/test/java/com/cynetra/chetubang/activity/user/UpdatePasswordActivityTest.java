/*
 * A wrong old password is refused with the server's message, and the right one changes the
 * password and closes the screen. The security screen opened afterwards still loads the account's
 * card, which shows the session keeps working with the new password.
 */
package com.cynetra.chetubang.activity.user;

import static com.cynetra.chetubang.activity.user.FindPasswordActivityTest.fill;

import android.widget.ListView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdatePasswordActivityTest extends AppTestCase {

    @Test
    public void wrongOldPasswordShowsTheServersMessageThenTheNewOneKeepsTheUser() throws Exception {
        logIn("demo", "123456");
        UpdatePasswordActivity activity = Robolectric.setupActivity(UpdatePasswordActivity.class);
        fill(activity, R.id.password, "000000");
        fill(activity, R.id.new_password, "abcdef");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.password, "123456");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()) && activity.isFinishing());
        // 回到安全中心：用保存的新密码刷新用户
        SafeManageActivity safe = Robolectric.setupActivity(SafeManageActivity.class);
        // One card row means the security screen's call succeeded as demo after the change.
        waitFor(() -> ((ListView) safe.findViewById(R.id.listview)).getChildCount() == 1);
    }
}
