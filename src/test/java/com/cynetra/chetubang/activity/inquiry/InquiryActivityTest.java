/*
 * Follows an inquiry from sending to its replies. A brand and text are sent from
 * SendInquiryActivity, the list shows the new inquiry first, the replied filter narrows the list,
 * and the details show a reply with its distance. A second test checks that a missing brand or
 * blank text is refused with a toast.
 */
package com.cynetra.chetubang.activity.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.common.BrandActivity;
import com.cynetra.chetubang.entity.Inquiry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InquiryActivityTest extends AppTestCase {

    @Test
    public void sentInquiryIsListedAndRepliesShowTheMerchantAndDistance() throws Exception {
        logIn("demo", "123456");
        locateInChengdu();
        InquiryActivity list = Robolectric.buildActivity(InquiryActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.refreshListView);
        waitFor(() -> rows.getAdapter().getCount() == 3); // header, the seeded inquiry, footer

        list.findViewById(R.id.rightBtn).performClick();
        // The right button starts the sender for a result; the request intent is kept so the
        // sender's result code can be handed back to the list.
        ShadowActivity.IntentForResult send = shadowOf(list).getNextStartedActivityForResult();
        SendInquiryActivity sender = Robolectric.buildActivity(SendInquiryActivity.class, send.intent).setup().get();
        sender.findViewById(R.id.brand).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sender).getNextStartedActivityForResult();
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, pick.intent).setup().get();
        // Brand row 0 is picked, and the picker's result intent is passed to the sender.
        shadowOf((ListView) brand.findViewById(R.id.listView)).performItemClick(0);
        shadowOf(sender).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(brand).getResultIntent());
        ((EditText) sender.findViewById(R.id.content)).setText("换四条轮胎多少钱？");
        sender.findViewById(R.id.rightBtn).performClick();
        // The success toast shows before the list gets the result. The list then reloads to four
        // rows with the new inquiry at position 1.
        assertEquals("提交成功", waitForToast());
        shadowOf(list).receiveResult(send.intent, shadowOf(sender).getResultCode(), null);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("换四条轮胎多少钱？", ((Inquiry) rows.getAdapter().getItem(1)).getContent());
        ((RadioButton) list.findViewById(R.id.radio1)).setChecked(true); // only the inquiries with replies
        // With only replied inquiries shown, the count drops back to 3, so the new inquiry without
        // replies is filtered out.
        waitFor(() -> rows.getAdapter().getCount() == 3);

        // Earlier started intents are cleared so that the next one is the details screen opened by
        // row 1.
        shadowOf(list).clearNextStartedActivities();
        shadowOf(rows).performItemClick(1);
        InquiryInfoActivity info = Robolectric.buildActivity(InquiryInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView replies = (ListView) info.findViewById(R.id.refreshListView);
        waitFor(() -> replies.getAdapter().getCount() == 4); // header, the inquiry, one reply, footer
        View reply = replies.getAdapter().getView(2, null, replies);
        assertTrue(((TextView) reply.findViewById(R.id.content_reply)).getText().toString().startsWith("原厂刹车片"));
        // The distance is a number followed by m or km, such as 850m or 1.3km.
        assertTrue(((TextView) reply.findViewById(R.id.distance)).getText().toString().matches("[0-9.]+k?m"));
    }

    @Test
    public void inquiryWithoutBrandOrContentIsNotSent() throws Exception {
        logIn("demo", "123456");
        locateInChengdu();
        SendInquiryActivity sender = Robolectric.buildActivity(SendInquiryActivity.class).setup().get();
        ((EditText) sender.findViewById(R.id.content)).setText("换机油多少钱？");
        sender.findViewById(R.id.rightBtn).performClick();
        // Text without a brand is refused first.
        assertEquals("请选择车辆品牌", waitForToast());
        ((TextView) sender.findViewById(R.id.brand)).setTag("1");
        ((EditText) sender.findViewById(R.id.content)).setText(" ");
        // The brand view's tag was set directly above, so the brand check passes; a content of a
        // single space is still refused.
        sender.findViewById(R.id.rightBtn).performClick();
        assertEquals("请输入询价内容", waitForToast());
        assertFalse(sender.isFinishing());
    }
}
