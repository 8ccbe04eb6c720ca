/*
 * Drives the cash-trade rating flow through Robolectric against the test server. For the logged-in
 * user's one cash trade, the label starts unrated and its comment button opens
 * OrderCommentActivity with the order number. Submitting a rating there returns RESULT_OK, and
 * once that result is handed back the trade list shows the trade as rated. The second test checks
 * that the rating screen refuses to submit without stars, then refuses blank text, and stays open.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CashTradingActivityTest extends AppTestCase {

    /**
     * Reads the comment label of adapter position 1, the trade row, because position 0 is the
     * header. A fresh row view is built on each call, so the text reflects the adapter's current
     * data rather than an old child.
     */
    private static String comment(ListView list) {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.comment)).getText().toString();
    }

    @Test
    public void aRatedTradeShowsAsRated() throws Exception {
        logIn("demo", "123456");
        CashTradingActivity cash = Robolectric.buildActivity(CashTradingActivity.class).setup().get();
        final ListView list = (ListView) cash.findViewById(R.id.refreshListView);
        waitFor(() -> list.getAdapter().getCount() == 3); // header, the one cash trade, footer
        assertEquals("我要评价", comment(list));
        list.getAdapter().getView(1, null, list).findViewById(R.id.comment).performClick();

        Intent intent = shadowOf(cash).getNextStartedActivityForResult().intent;
        assertEquals("T202406050002", intent.getStringExtra("order_number"));
        OrderCommentActivity rate = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.comment_score)).setRating(4);
        ((EditText) rate.findViewById(R.id.comment_content)).setText("保养很仔细");
        rate.findViewById(R.id.rightBtn).performClick();
        assertEquals("评论成功!", waitForToast());
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // Delivers the rating screen's result to the trade screen by hand. The wait below expects
        // the label to change to the rated text once this result arrives.
        shadowOf(cash).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> "已评价".equals(comment(list)));
    }

    @Test
    public void aRatingNeedsStarsAndWords() throws Exception {
        logIn("demo", "123456");
        OrderCommentActivity rate = Robolectric.buildActivity(OrderCommentActivity.class,
                new Intent().putExtra("order_number", "T202406050002")).setup().get();
        ((EditText) rate.findViewById(R.id.comment_content)).setText("保养很仔细");
        rate.findViewById(R.id.rightBtn).performClick();
        // Only the text is filled here, so the rating is still zero and the stars check fires
        // first.
        assertEquals("请打分!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.comment_score)).setRating(5);
        ((EditText) rate.findViewById(R.id.comment_content)).setText(" ");
        rate.findViewById(R.id.rightBtn).performClick();
        assertEquals("请输入评论信息!", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the rating screen.
        assertFalse(rate.isFinishing());
    }
}
