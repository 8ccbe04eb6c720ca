/*
 * Changing the email requires the account password. A wrong password gets the server's refusal
 * toast and the screen stays open. The right password closes the screen, and the logged-in user
 * held in GlobalData then carries the new address.
 */
package com.cynetra.chetubang.activity.user;

import static com.cynetra.chetubang.activity.user.FindPasswordActivityTest.fill;
import static org.junit.Assert.assertEquals;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdateEmailActivityTest extends AppTestCase {

    @Test
    public void wrongPasswordIsRefusedThenTheNewEmailIsStored() throws Exception {
        logIn("demo", "123456");
        UpdateEmailActivity activity = Robolectric.setupActivity(UpdateEmailActivity.class);
        fill(activity, R.id.new_email, "zhang@example.com");
        fill(activity, R.id.password, "000000");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, R.id.password, "123456");
        activity.findViewById(R.id.rightBtn).performClick();
        waitFor(activity::isFinishing);
        // The toast is read only after the screen finishes, so the success message must be shown
        // no later than that.
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("zhang@example.com", GlobalData.getInstance().getUser().getEmail());
    }
}
