/*
 * Walks the find tab (tab 3) of MainActivity. The activity entry needs a login before its WebView
 * gets a URL with the user and the location. Nearby shows drivers both in a list and on a map. A
 * driver's info screen follows and unfollows them and opens their topics, photos and a screen for
 * that user. Circles lists only the Chengdu circles, each with its topics. Screens are chained
 * with next(), given the screen that started each one; MainTab4FragmentTest reuses openTab.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.find.*;
import com.cynetra.chetubang.entity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTab3FragmentTest extends AppTestCase {

    /** Starts the app and opens a tab of MainActivity. */
    static MainActivity openTab(int tab) throws Exception {
        MainActivity main = startMain();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
        // Idling the main looper runs the queued tab switch, so the tab's fragment exists before
        // the caller looks up its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void nearbyDriversCirclesAndActivities() throws Exception {
        locateInChengdu();
        MainActivity main = openTab(3);
        main.findViewById(R.id.activity).performClick();
        // Before login the activity screen still starts, but it loads no URL and only toasts a
        // request to log in first.
        assertNull(shadowOf((WebView) next(main, ActivityActivity.class).findViewById(R.id.customWebView)).getLastLoadedUrl());
        assertEquals("请先登录再执行该操作!", ShadowToast.getTextOfLatestToast());
        logIn("demo", "123456");
        main.findViewById(R.id.activity).performClick();
        // The URL carries the Chengdu coordinates set by locateInChengdu and user_id=1, the demo
        // user's id.
        assertEquals("http://127.0.0.1:7001/ctbapp_html5/html/shop_near_list.html?app_uuid=xd&req_uuid=1&req_type=1099"
                + "&longitude=104.0659&latitude=30.6574&user_id=1",
                shadowOf((WebView) next(main, ActivityActivity.class).findViewById(R.id.customWebView)).getLastLoadedUrl());

        main.findViewById(R.id.nearby).performClick();
        NearbyActivity nearby = next(main, NearbyActivity.class);
        ListView drivers = list(nearby, 3); // lisi, 500 m away
        assertEquals("蓉城车友", ((Friend) drivers.getItemAtPosition(1)).getNickname());
        nearby.findViewById(R.id.map).performClick();
        ViewGroup map = next(nearby, NearbyMapActivity.class).findViewById(R.id.mapView);
        assertEquals("蓉城车友", ((TextView) map.getChildAt(0)).getText().toString()); // the popup over her

        shadowOf(drivers).performItemClick(1);
        FriendInfoActivity info = next(nearby, FriendInfoActivity.class);
        TextView follow = info.findViewById(R.id.attention);
        waitFor(() -> Integer.valueOf(0).equals(follow.getTag())); // 添加关注 once the info has loaded (the layout's text is the same)
        follow.performClick();
        // The text becomes 取消(已关注) after the follow request, and the second click turns it back to
        // 添加关注 by unfollowing.
        waitFor(() -> follow.getText().toString().equals("取消(已关注)"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("添加关注"));
        info.findViewById(R.id.topic).performClick();
        ListView topics = list(next(info, TopicActivity.class), 3);
        assertEquals("周末去青城山自驾，有一起的吗？", ((Topic) topics.getItemAtPosition(1)).getContent());
        info.findViewById(R.id.photos_tableRow).performClick();
        FriendPhotosActivity photos = next(info, FriendPhotosActivity.class);
        // The driver has no photos, so the photo screen shows its emptyView.
        waitFor(() -> photos.findViewById(R.id.emptyView).isShown());
        info.findViewById(R.id.rightBtn).performClick();
        // rightBtn starts the next screen with toUserId 2, the id of the driver that was tapped.
        assertEquals(2, waitForNextActivity(info).getIntExtra("toUserId", 0));

        main.findViewById(R.id.circle).performClick();
        CircleActivity circles = next(main, CircleActivity.class);
        ListView list = list(circles, 5); // 我的话题, 成都车友会, 自驾游; 北京车友会 is not in Chengdu
        assertEquals("我的话题", ((Circle) list.getItemAtPosition(1)).getGroupName());
        // Position 2 is 成都车友会. Its topic screen lists the same trip topic and takes the circle
        // name as its title.
        shadowOf(list).performItemClick(2);
        TopicActivity circle = next(circles, TopicActivity.class);
        assertEquals("周末去青城山自驾，有一起的吗？", ((Topic) list(circle, 3).getItemAtPosition(1)).getContent());
        assertEquals("成都车友会", circle.getTitle().toString());
        // Position 1, 我的话题, has no topics, so emptyView shows and the sendTopic button is GONE.
        shadowOf(list).performItemClick(1);
        TopicActivity mine = next(circles, TopicActivity.class);
        waitFor(() -> mine.findViewById(R.id.emptyView).isShown());
        assertEquals(View.GONE, mine.findViewById(R.id.sendTopic).getVisibility());
    }
}
