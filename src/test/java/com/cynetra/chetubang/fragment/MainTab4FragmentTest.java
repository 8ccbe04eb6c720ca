/*
 * Covers the Mine tab (tab 4). Logging out through the confirm dialog clears GlobalData's user,
 * resets the title, removes the card rows and shows the offline layout. Opening the card history
 * afterwards must not log the saved account back in. The second test has lisi follow user 1, then
 * logs in as demo. Demo sees one fan, opens the fan list and the fan's info, then the followed
 * list. Finally the share screen's button reaches the system chooser with the shared text and
 * link.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.find.FriendInfoActivity;
import com.cynetra.chetubang.activity.user.FansAndAttentionActivity;
import com.cynetra.chetubang.activity.user.SharedSetActivity;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTab4FragmentTest extends AppTestCase {

    @Test
    public void logOutRemovesTheUserAndShowsTheOfflinePart() throws Exception {
        logIn("demo", "123456");
        // The member level is set directly in GlobalData; the title check after logout shows that
        // it no longer appears there.
        GlobalData.getInstance().setMember_level("VIP金卡会员");
        final MainActivity activity = startMain();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(4).performClick();
        waitFor(() -> activity.findViewById(R.id.online_layout_ref).isShown());
        waitForRequests(); // the tab's own user refresh answers before the user logs out
        final View offline = activity.findViewById(R.id.offline_layout_ref);
        final LinearLayout cards = (LinearLayout) activity.findViewById(R.id.mycard_item);
        // The logged-in user has one card row; the same LinearLayout must reach zero rows after
        // logout.
        assertEquals(1, cards.getChildCount());

        activity.findViewById(R.id.logout).performClick();
        // The logout click opens an AlertDialog, and only its positive button confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> offline.isShown());
        assertNull(GlobalData.getInstance().getUser());
        assertEquals("我的车途邦", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitFor(() -> cards.getChildCount() == 0);

        // 退出后打开卡包不会用保存的账号重新登录
        activity.findViewById(R.id.history).performClick();
        // Nothing should happen here, so there is no event to wait for. The test waits a fixed
        // second and then checks that the user is still null.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(GlobalData.getInstance().getUser());
    }


    @Test
    public void fansAndFollowedThenShare() throws Exception {
        logIn("lisi", "654321");
        // As lisi, following friendId 1 makes demo's fan count 1, which the fans button shows
        // below.
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("friendId", 1)).setup().get();
        TextView follow = info.findViewById(R.id.attention);
        waitFor(() -> Integer.valueOf(0).equals(follow.getTag())); // 添加关注 once the info has loaded (the layout's text is the same)
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("取消(已关注)"));

        logIn("demo", "123456");
        // openTab starts a new MainActivity after demo's login, so the Mine tab loads demo's
        // counts.
        MainActivity main = MainTab3FragmentTest.openTab(4);
        TextView fansButton = main.findViewById(R.id.fans);
        // The fans button shows the count and 粉丝 on two lines once the counts have loaded.
        waitFor(() -> fansButton.getText().toString().equals("1\n粉丝"));
        fansButton.performClick();
        FansAndAttentionActivity fans = next(main, FansAndAttentionActivity.class);
        ListView list = list(fans, 3);
        assertEquals("粉丝", fans.getTitle().toString());
        assertEquals("蓉城车友", ((Friend) list.getItemAtPosition(1)).getNickname());
        shadowOf(list).performItemClick(1);
        // Tapping the fan starts the info screen with friendId 2, lisi's id.
        assertEquals(2, waitForNextActivity(fans).getIntExtra("friendId", 0));
        main.findViewById(R.id.attentions).performClick();
        FansAndAttentionActivity followed = next(main, FansAndAttentionActivity.class);
        assertEquals("关注", followed.getTitle().toString());
        // Only the item count is checked: the followed list has one item fewer than the fan list
        // with its single fan.
        list(followed, 2);

        main.findViewById(R.id.share).performClick();
        SharedSetActivity share = next(main, SharedSetActivity.class);
        share.findViewById(R.id.share).performClick();
        // The chooser wraps the ACTION_SEND Intent under EXTRA_INTENT. Its EXTRA_TEXT is the share
        // text and the link joined by one space.
        Intent chooser = waitForNextActivity(share), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("这里是分享的文字类容................. http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
