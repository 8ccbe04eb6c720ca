/*
 * Tests paying money onto a member card. recharge logs in, opens the screen, waits for the card
 * spinner, picks the 100 amount and submits. The paid test sets the payment outcome with
 * AliPay.setPaysForTest, pointing it at StubServer::payOrder, and resets it in finally so later
 * tests get the default. With no hook set, payment ends in the cancel toast.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.database.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class RechargeActivityTest extends AppTestCase {

    /** Opens the recharge screen as the menu does, waits for the card numbers and orders 100 for the first card. */
    private static RechargeActivity recharge() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        final Spinner cards = (Spinner) activity.findViewById(R.id.card_num);
        // The spinner gets its adapter only after the user's cards arrive, so the selection is
        // checked after this wait.
        waitFor(() -> cards.getAdapter() != null);
        assertEquals("6201000000000001", cards.getSelectedItem());
        activity.findViewById(R.id.radio1).performClick();
        assertEquals("100", ((TextView) activity.findViewById(R.id.paymount)).getText().toString());
        activity.findViewById(R.id.rightBtn).performClick();
        return activity;
    }

    @Test
    public void aPaidRechargeRaisesTheBalanceAndCloses() throws Exception {
        AliPay.setPaysForTest(StubServer::payOrder);
        try {
            RechargeActivity activity = recharge();
            assertEquals("操作成功!", waitForToast());
            assertTrue(activity.isFinishing());
            // The balance starts at 200.00, as the unpaid test shows, so 300.00 is exactly the 100
            // recharge.
            assertTrue(GlobalData.getInstance().getUserInfo().contains("\"Bal\":\"300.00\""));
        } finally {
            AliPay.setPaysForTest(null);
        }
    }

    @Test
    public void anUnpaidRechargeTellsTheUserAndCreditsNothing() throws Exception {
        RechargeActivity activity = recharge();
        assertEquals("用户中途取消", waitForToast());
        assertFalse(activity.isFinishing());
        // Logging in again reloads the user info, so the balance read here is the server's, and it
        // is still 200.00.
        logIn("demo", "123456");
        assertTrue(GlobalData.getInstance().getUserInfo().contains("\"Bal\":\"200.00\""));
    }
}
