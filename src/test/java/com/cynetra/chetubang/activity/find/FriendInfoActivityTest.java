/*
 * Checks that a friend's profile shows the server's refusals as toasts: following while logged
 * out, and opening a user id the stub does not know.
 */
package com.cynetra.chetubang.activity.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FriendInfoActivityTest extends AppTestCase {

    @Test
    public void refusalsOfTheServerShowAsToasts() throws Exception {
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("friendId", 2)).setup().get();
        TextView follow = info.findViewById(R.id.attention);
        waitFor(() -> Integer.valueOf(0).equals(follow.getTag())); // 添加关注 once the info has loaded (the layout's text is the same)
        follow.performClick(); // not logged in
        assertEquals("请先登录", waitForToast());
        // The refused follow leaves the button text unchanged.
        assertEquals("添加关注", follow.getText().toString());

        ShadowToast.reset();
        // friendId 99 has no user in the stub data; only the toast is checked, so the activity is
        // not kept.
        Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("friendId", 99)).setup();
        assertEquals("用户不存在", waitForToast());
    }
}
