package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.activity.ViolationQueryActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;

import java.net.URL;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTab0FragmentTest extends AppTestCase {

    @Test
    public void eachAdOpensItsDetailPageOrItsOwnAddress() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Without smooth scrolling, the pager keeps only the current page and its neighbours as
        // children, which is why page 2 brings pages 1 to 3 in.
        pager.setCurrentItem(2, false); // pages 1..3, the three ads, are now in the pager
        TreeSet<String> urls = new TreeSet<String>();
        Intent first = null;
        // Only ImageView children are ads. Each click's Intent is taken at once, so one click's
        // Intent is never read as another's.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ImageView) {
                page.performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(CommWebViewActivity.class.getName(), intent.getComponent().getClassName());
                // The regex drops any query parameters in front of carLife_id, so only the page
                // and id are compared, and URLs without carLife_id stay as they are. The TreeSet
                // sorts the URLs, so the comparison below does not depend on page order.
                urls.add(intent.getStringExtra("url").replaceAll("\\?.*carLife_id=", "?carLife_id="));
                if (intent.getStringExtra("url").endsWith("carLife_id=1")) {
                    first = intent;
                }
            }
        }
        assertEquals("[http://127.0.0.1:7001/ctbapp_html5/html/member_rights.html, "
                + "http://203.0.113.10:7001/ctbapp_html5/html/shop_banner_detail.html?carLife_id=1, "
                + "http://203.0.113.10:7001/ctbapp_html5/html/shop_banner_detail.html?carLife_id=2]", urls.toString());

        CommWebViewActivity page = Robolectric.buildActivity(CommWebViewActivity.class, first).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.customWebView)).getLastLoadedUrl();
        assertTrue(loaded.startsWith("http://127.0.0.1:7001/"));
        // Fetching the loaded URL proves that the local server answers with the page whose title
        // is 春季洗车季.
        assertTrue(new String(new URL(loaded).openStream().readAllBytes(), "utf-8").contains("<title>春季洗车季</title>"));
    }

    @Test
    public void violationButtonOpensTheQueryAndGuestsCannotInquire() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        main.findViewById(R.id.serviceButton9).performClick();
        assertEquals(ViolationQueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.serviceButton6).performClick();
        assertEquals("游客不能使用询价功能,请先登录", waitForToast());
        // Null means the refused inquiry started no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
