/*
 * Changes a card's six-digit pay password. The screen is opened with a Card extra, and a
 * five-digit new password is refused on the client. A six-digit one succeeds and closes the
 * screen, and afterwards the server refuses the old password.
 */
package com.cynetra.chetubang.activity.user;

import static com.cynetra.chetubang.activity.user.FindPasswordActivityTest.fill;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.entity.Card;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdatePayPasswordActivityTest extends AppTestCase {

    /**
     * Builds a Card with only its id and type set, opens the screen with it and submits once.
     * Callers read the outcome from the toast or the screen state.
     */
    private static UpdatePayPasswordActivity open(String oldPassword, String newPassword) {
        Card card = new Card();
        card.setMember_card_id("6201000000000001");
        card.setCard_type_id("4");
        UpdatePayPasswordActivity activity = Robolectric.buildActivity(UpdatePayPasswordActivity.class,
                new Intent().putExtra("card", card)).setup().get();
        fill(activity, R.id.password, oldPassword);
        fill(activity, R.id.new_password, newPassword);
        activity.findViewById(R.id.confirm_btn).performClick();
        return activity;
    }

    @Test
    public void changeTheCardPayPasswordThenTheOldOneIsRefused() throws Exception {
        logIn("demo", "123456");
        UpdatePayPasswordActivity activity = open("123456", "65432");
        // Card type id "4" is shown as the asserted type name.
        assertEquals("VIP金卡", ((TextView) activity.findViewById(R.id.card_type)).getText().toString());
        // The five-digit password is refused before any call, so the toast is already there
        // without waiting.
        assertEquals("请输入六位数的密码!", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.new_password, "654321");
        activity.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()) && activity.isFinishing());

        open("123456", "111111");
        waitFor(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
