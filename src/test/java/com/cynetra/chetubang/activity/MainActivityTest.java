/*
 * Exercises the main screen: tab titles, the left card menu refreshing after login, the settings
 * panel, the double-back exit, and how many observers the shared GlobalData keeps after a screen
 * is recreated.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void tabsMenusRefreshAndBackTwice() throws Exception {
        final MainActivity activity = startMain();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        String[] titles = {"车途邦", "车生活", "话题广场", "发现", "我的车途邦"};
        // Going from the last tab down to the first means each click moves away from the tab
        // checked just before, so every title check follows a real switch.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildTabViewAt(i).performClick();
            // A condition that is already true only gives pending work a turn before the title is
            // read.
            waitFor(() -> true);
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.title)).getText().toString());
        }

        // 打开左侧卡包时刷新用户：登录后的卡出现在卡包里
        logIn("demo", "123456");
        final LinearLayout cards = (LinearLayout) activity.findViewById(R.id.mycard_item);
        // Login happened after the screen was built, so the card list stays empty until the
        // history button opens the menu and the user is refreshed.
        assertEquals(0, cards.getChildCount());
        activity.findViewById(R.id.history).performClick();
        assertTrue(activity.findViewById(R.id.recharge).isShown());
        waitFor(() -> cards.getChildCount() == 1);
        assertEquals("6201000000000001", ((TextView) cards.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.settings).performClick();
        assertTrue(activity.findViewById(R.id.version).isShown());
        assertFalse(activity.findViewById(R.id.recharge).isShown());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and leaves the screen open; a second press
        // closes it.
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次后退键退出程序", waitForToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDestroyedMainScreenNoLongerWatchesTheMemberLevel() throws Exception {
        startMain();
        Robolectric.buildActivity(MainActivity.class).setup().recreate(); // as on rotation
        // recreate destroys the second screen and builds a new one, so a count of two means the
        // destroyed instance stopped observing the member level.
        assertEquals(2, GlobalData.getInstance().countObservers()); // startMain's screen and the recreated one
    }
}
