/*
 * Checks the feedback form. send opens a fresh screen, types the content and taps submit, and each
 * test reads the resulting toast and whether the screen closes. A successful send needs both a
 * logged-in user and text that is not blank.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestCase {

    private static FeedbackActivity send(String content) {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        activity.findViewById(R.id.rightBtn).performClick();
        return activity;
    }

    @Test
    public void feedbackIsSent() throws Exception {
        logIn("demo", "123456");
        FeedbackActivity activity = send("希望增加加油站导航");
        assertEquals("成功提交反馈", waitForToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackNeedsWordsAndALogin() throws Exception {
        // This test never logs in. The blank text is rejected first, so the second send reaches
        // the login rule; both toasts are read at once without waiting.
        send(" ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        FeedbackActivity activity = send("希望增加加油站导航");
        assertEquals("请先登录再执行该操作!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
