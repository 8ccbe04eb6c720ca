/*
 * Checks the security settings screen. For the demo account it shows the phone masked to its first
 * three and last four digits, the email and one card. Each edit button starts its editor, and the
 * card's button passes the Card as an extra. The second test pauses the screen, logs in an account
 * with no card and resumes it, then expects the card list to become empty.
 */
package com.cynetra.chetubang.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Card;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SafeManageActivityTest extends AppTestCase {

    @Test
    public void showsMaskedPhoneEmailAndCardsAndOpensTheEditors() throws Exception {
        logIn("demo", "123456");
        SafeManageActivity activity = Robolectric.setupActivity(SafeManageActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Counts the row views shown; one card gives one row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("138****0001", ((TextView) activity.findViewById(R.id.moblie_value)).getText().toString());
        assertEquals("demo@example.com", ((TextView) activity.findViewById(R.id.mail_value)).getText().toString());
        assertEquals("No. 6201000000000001", ((TextView) list.getChildAt(0).findViewById(R.id.card_number)).getText().toString());

        list.getChildAt(0).findViewById(R.id.card_edit_btn).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdatePayPasswordActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("6201000000000001", ((Card) pay.getSerializableExtra("card")).getMember_card_id());
        // The two arrays pair up by index: each button must start the screen listed at the same
        // index.
        int[] buttons = {R.id.moblie_edit_btn, R.id.pwd_edit_btn, R.id.mail_edit_btn};
        Class<?>[] screens = {UpdatePhoneActivity.class, UpdatePasswordActivity.class, UpdateEmailActivity.class};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aRefreshWithoutCardsEmptiesTheList() throws Exception {
        logIn("demo", "123456");
        ActivityController<SafeManageActivity> safe = Robolectric.buildActivity(SafeManageActivity.class).setup();
        ListView list = (ListView) safe.get().findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        // Pausing first lets the resume below run the screen's on-resume path under the new login.
        safe.pause();
        logIn("lisi", "654321"); // another account, which holds no card
        safe.resume();
        // Waits for the calls started by the resume to finish before the count is checked.
        waitForRequests();
        waitFor(() -> list.getChildCount() == 0);
    }
}
