/*
 * Drives the card-binding screen against the stub server. bind fills in the card number and
 * password, clears earlier toasts, then taps the right-hand button. Each test then reads the toast
 * and checks whether the screen closed. The first test reaches the screen through the main
 * screen's bind button, so the left menu's card list can be counted before and after; the second
 * starts it with an empty intent.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BindCardActivityTest extends AppTestCase {

    private static BindCardActivity bind(Intent intent, String card, String password) {
        BindCardActivity activity = Robolectric.buildActivity(BindCardActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.member_card)).setText(card);
        ((EditText) activity.findViewById(R.id.card_password)).setText(password);
        // Resetting here means the toast read afterwards comes from this submission, not from
        // login or an earlier screen.
        ShadowToast.reset();
        activity.findViewById(R.id.rightBtn).performClick();
        return activity;
    }

    @Test
    public void aBoundCardShowsInMyCards() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        MainActivity main = startMain();
        final ListView cards = (ListView) main.findViewById(R.id.slidingmenu_left).findViewById(R.id.listView);
        // The menu lists two rows before binding, so the later wait for three shows the new card
        // reached the same list.
        waitFor(() -> cards.getAdapter().getCount() == 2);

        main.findViewById(R.id.bind).performClick();
        BindCardActivity activity = bind(shadowOf(main).getNextStartedActivity(), "6201000000000002", "888888");
        assertEquals("操作成功!", waitForToast());
        assertTrue(activity.isFinishing());
        waitFor(() -> cards.getAdapter().getCount() == 3);
    }

    @Test
    public void aWrongCardPasswordShowsTheServersMessage() throws Exception {
        logIn("demo", "123456");
        BindCardActivity activity = bind(new Intent(), "6201000000000002", "111111");
        assertEquals("卡密码错误", waitForToast());
        assertFalse(activity.isFinishing());
    }
}
