/*
 * Exercises the login dialog opened from the Mine tab. A correct login with the checkbox ticked
 * puts the member level into the title and shows the nickname, and a new LoginFragment then opens
 * with both fields filled. An empty password is refused with a toast, and a wrong one shows the
 * server's message while GlobalData keeps no user and the dialog stays open. RegisterFragmentTest
 * reuses openDialog to reach the register dialog through the same tab.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginFragmentTest extends AppTestCase {

    /** Opens the Mine tab and clicks its button; returns the view of the dialog it shows. */
    static View openDialog(MainActivity activity, int button) throws Exception {
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        // The always-true wait only lets the tab switch finish before the fragment is looked up by
        // its tag 我的.
        waitFor(() -> true);
        final MainTab4Fragment tab = (MainTab4Fragment) activity.getSupportFragmentManager().findFragmentByTag("我的");
        tab.getView().findViewById(button).performClick();
        // The dialog is taken as the first child fragment of the tab, which assumes no other child
        // fragment was added before it.
        waitFor(() -> tab.getChildFragmentManager().getFragments() != null);
        return tab.getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void logInShowsTheLevelInTheTitleAndTheUser() throws Exception {
        final MainActivity activity = startMain();
        View dialog = openDialog(activity, R.id.login);
        ((TextView) dialog.findViewById(R.id.username)).setText("demo");
        ((TextView) dialog.findViewById(R.id.password)).setText("123456");
        // Ticking checkBox is what the later check on the new LoginFragment relies on to find the
        // saved name and password.
        dialog.findViewById(R.id.checkBox).performClick();
        dialog.findViewById(R.id.login).performClick();
        // The title becomes 我的车途邦 followed by the member level only after the login answer
        // arrives, so waiting on it keeps the assertions behind the request.
        waitFor(() -> "我的车途邦-VIP金卡会员".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        TextView nickname = (TextView) activity.findViewById(R.id.nickname);
        waitFor(() -> nickname.isShown());
        assertEquals("老司机", nickname.getText().toString());
        // 记住密码：下次打开登录框时已填好
        final LoginFragment again = new LoginFragment();
        again.show(activity.getSupportFragmentManager(), null);
        waitFor(() -> again.getView() != null);
        assertEquals("demo", ((TextView) again.getView().findViewById(R.id.username)).getText().toString());
        assertEquals("123456", ((TextView) again.getView().findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnEmptyPasswordStopsTheCall() throws Exception {
        MainActivity activity = startMain();
        View dialog = openDialog(activity, R.id.login);
        ((TextView) dialog.findViewById(R.id.username)).setText("demo");
        // No password has been typed yet, so this click must be stopped inside the dialog with a
        // toast.
        dialog.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", waitForToast());
        ((TextView) dialog.findViewById(R.id.password)).setText("000000");
        dialog.findViewById(R.id.login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login GlobalData still has no user, and the dialog remains shown so the
        // user can try again.
        assertNull(GlobalData.getInstance().getUser());
        assertTrue(dialog.isShown());
    }
}
