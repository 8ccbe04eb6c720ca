package com.cynetra.chetubang.fragment;

import static com.cynetra.chetubang.fragment.MainTab3FragmentTest.list;
import static com.cynetra.chetubang.fragment.MainTab3FragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.find.FriendInfoActivity;
import com.cynetra.chetubang.activity.user.FansAndAttentionActivity;
import com.cynetra.chetubang.activity.user.SharedSetActivity;
import com.cynetra.chetubang.entity.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTab4FragmentTest extends AppTestCase {

    @Test
    public void fansAndFollowedThenShare() throws Exception {
        logIn("lisi", "654321");
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("friendId", 1)).setup().get();
        TextView follow = info.findViewById(R.id.attention);
        waitFor(() -> follow.getText().toString().equals("添加关注"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("取消(已关注)"));

        logIn("demo", "123456");
        MainActivity main = MainTab3FragmentTest.openTab(4);
        TextView fansButton = main.findViewById(R.id.fans);
        waitFor(() -> fansButton.getText().toString().equals("1\n粉丝"));
        fansButton.performClick();
        FansAndAttentionActivity fans = next(main, FansAndAttentionActivity.class);
        ListView list = list(fans, 3);
        assertEquals("粉丝", fans.getTitle().toString());
        assertEquals("蓉城车友", ((Friend) list.getItemAtPosition(1)).getNickname());
        shadowOf(list).performItemClick(1);
        assertEquals(2, waitForNextActivity(fans).getIntExtra("friendId", 0));
        main.findViewById(R.id.attentions).performClick();
        FansAndAttentionActivity followed = next(main, FansAndAttentionActivity.class);
        assertEquals("关注", followed.getTitle().toString());
        list(followed, 2);

        main.findViewById(R.id.share).performClick();
        SharedSetActivity share = next(main, SharedSetActivity.class);
        share.findViewById(R.id.share).performClick();
        Intent chooser = waitForNextActivity(share), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("这里是分享的文字类容................. http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
