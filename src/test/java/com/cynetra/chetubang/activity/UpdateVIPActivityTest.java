/*
 * Walks the membership upgrade path: level list, gold card rights, purchase screen and payment.
 * buyGoldCard logs in with the second test account and builds each screen from the intent the
 * previous one started, because Robolectric does not start activities on its own. The paid test
 * expects the pay-password screen in its purchase layout, then the new card in the main menu. The
 * unpaid test sets no payment hook, so it expects the cancel toast and no further screen.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.user.UpdatePayPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class UpdateVIPActivityTest extends AppTestCase {

    /** Picks the gold card among the levels, opens its rights and then the purchase screen. */
    private static BuyMemberCardActivity buyGoldCard() throws Exception {
        locateInChengdu();
        logIn("lisi", "654321");
        UpdateVIPActivity levels = Robolectric.buildActivity(UpdateVIPActivity.class).setup().get();
        final ListView list = (ListView) levels.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Measuring and laying out the list on a 480 by 2000 area makes it create its row views,
        // so getChildAt(2) can return the third level.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View gold = list.getChildAt(2);
        assertEquals("VIP金卡", ((TextView) gold.findViewById(R.id.card_name)).getText().toString());
        // Clicking position 2 runs the list's item listener for the gold level, which starts the
        // rights screen read next.
        list.performItemClick(gold, 2, 0);

        UpdateVIPInfoActivity info = Robolectric.buildActivity(UpdateVIPInfoActivity.class,
                shadowOf(levels).getNextStartedActivity()).setup().get();
        final ListView rights = (ListView) info.findViewById(R.id.listView);
        waitFor(() -> rights.getAdapter().getCount() == 3);
        // getView builds row 1 straight from the adapter, so this list needs no layout pass before
        // its row is read.
        View right = rights.getAdapter().getView(1, null, rights);
        assertEquals("道路救援", ((TextView) right.findViewById(R.id.right_key)).getText().toString());
        info.findViewById(R.id.buy_btn).performClick();

        BuyMemberCardActivity buy = Robolectric.buildActivity(BuyMemberCardActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("398", ((TextView) buy.findViewById(R.id.card_money_value)).getText().toString());
        buy.findViewById(R.id.rightBtn).performClick();
        return buy;
    }

    @Test
    public void aPaidPurchaseAsksForThePayPasswordAndListsTheCard() throws Exception {
        AliPay.setPaysForTest(StubServer::payOrder);
        try {
            BuyMemberCardActivity buy = buyGoldCard();
            Intent next = waitForNextActivity(buy);
            assertEquals(UpdatePayPasswordActivity.class.getName(), next.getComponent().getClassName());
            UpdatePayPasswordActivity password = Robolectric.buildActivity(UpdatePayPasswordActivity.class, next).setup().get();
            assertEquals(View.VISIBLE, password.findViewById(R.id.buy_layout).getVisibility());
            // The purchase screen closes once it hands over to the pay-password screen.
            assertTrue(buy.isFinishing());

            MainActivity main = startMain();
            final ListView cards = (ListView) main.findViewById(R.id.slidingmenu_left).findViewById(R.id.listView);
            main.findViewById(R.id.history).performClick(); // opening the cards menu refreshes the user
            waitFor(() -> cards.getAdapter().getCount() == 2);
            assertEquals("VIP金卡会员", ((TextView) cards.getAdapter().getView(1, null, cards).findViewById(R.id.card_name)).getText().toString());
        } finally {
            AliPay.setPaysForTest(null);
        }
    }

    @Test
    public void anUnpaidPurchaseTellsTheUserAndStays() throws Exception {
        BuyMemberCardActivity buy = buyGoldCard();
        assertEquals("用户中途取消", waitForToast());
        assertFalse(buy.isFinishing());
        // Null shows the purchase never moved on to the pay-password screen.
        assertNull(shadowOf(buy).getNextStartedActivity());
    }
}
