/*
 * Drives the card list in the left sliding menu of MainActivity for a logged-in user located in
 * Chengdu. A card row shows its name, balance and QR code, and a tap opens the card's detail with
 * its rights list. The first card entry on the Mine layout opens that card's trades. A second test
 * starts the trading screen directly for a card number that has no trades, and expects a toast and
 * the screen to finish. Each screen is built from the Intent that the previous one recorded on its
 * shadow.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.MemberCardInfoActivity;
import com.cynetra.chetubang.activity.user.CardTradingActivity;
import com.cynetra.chetubang.entity.Card;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CardsFragmentTest extends AppTestCase {

    /**
     * Reads the text of a TextView inside a row by id; an id that is missing or is not a TextView
     * fails with an exception instead of an assertion.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myCardsOpenTheirDetailAndSpending() throws Exception {
        locateInChengdu();
        logIn("demo", "123456");
        MainActivity main = startMain();
        final ListView list = (ListView) main.findViewById(R.id.slidingmenu_left).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Measuring and laying out the ListView by hand makes it create its child row views;
        // without this, getChildAt(1) would have no row to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(1);
        assertEquals("VIP金卡会员", text(row, R.id.card_name));
        assertEquals("200.00", text(row, R.id.card_currency));
        assertNotNull(((ImageView) row.findViewById(R.id.qrcode)).getDrawable());

        // The click records the detail Intent on main's shadow. Building MemberCardInfoActivity
        // from it with setup() runs its lifecycle, which loads the rights list.
        list.performItemClick(row, 1, 0);
        final MemberCardInfoActivity detail = Robolectric.buildActivity(MemberCardInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView rights = (ListView) detail.findViewById(R.id.listView);
        waitFor(() -> rights.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh row for position 1, so the rights
        // ListView needs no layout pass.
        View right = rights.getAdapter().getView(1, null, rights);
        assertEquals("免费洗车(次)", text(right, R.id.right_key));
        assertEquals("10", text(right, R.id.right_value));

        ((ViewGroup) main.findViewById(R.id.mycard_item)).getChildAt(0).performClick();
        Intent spending = shadowOf(main).getNextStartedActivity();
        assertEquals(CardTradingActivity.class.getName(), spending.getComponent().getClassName());
        final ListView trades = (ListView) Robolectric.buildActivity(CardTradingActivity.class, spending).setup().get()
                .findViewById(R.id.refreshListView);
        waitFor(() -> trades.getAdapter().getCount() == 3); // header, one trade, footer
        // Position 1 is the single trade between header and footer; its money field shows a count
        // with 次, not an amount.
        assertEquals("1次", text(trades.getAdapter().getView(1, null, trades), R.id.money));
    }

    @Test
    public void aCardWithoutSpendingSaysSoAndCloses() throws Exception {
        logIn("demo", "123456");
        Card card = new Card();
        card.setMember_card_id("6201000000000002");
        CardTradingActivity trading = Robolectric.buildActivity(CardTradingActivity.class,
                new Intent().putExtra("card", card)).setup().get();
        // Only the card number is set on the Card. The toast comes from the empty trade answer,
        // and the activity is already finishing when it is checked.
        assertEquals("暂无相关数据!", waitForToast());
        assertTrue(trading.isFinishing());
    }
}
