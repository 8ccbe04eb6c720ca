/*
 * Tests the car-life tab (tab 1), which loads shop_act_list.html from the local server. The
 * WebView is hidden when a load reports an error and shown again once the refresh button's reload
 * succeeds. Robolectric's WebView loads nothing, so the test calls the WebViewClient callbacks
 * itself, in the order a real load would. It then fetches the page, passes its first link to
 * shouldOverrideUrlLoading, and checks that the link opens CommWebViewActivity.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;

import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MainTab1FragmentTest extends AppTestCase {

    @Test
    public void carLifePageLoadsRefreshesAndOpensTappedLinks() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        waitFor(() -> main.findViewById(R.id.customWebView) != null);
        WebView web = (WebView) main.findViewById(R.id.customWebView);
        ShadowWebView shadow = shadowOf(web);
        String loaded = shadow.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:7001/ctbapp_html5/html/shop_act_list.html?"));
        shadow.getWebViewClient().onPageStarted(web, loaded, null); // what the WebView calls as the page loads
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. Reported between start and finish, it
        // marks this load as failed, so onPageFinished leaves the view INVISIBLE.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", loaded);
        shadow.getWebViewClient().onPageFinished(web, loaded);
        assertEquals(View.INVISIBLE, web.getVisibility());

        main.findViewById(R.id.refresh).performClick();
        // The shadow counts reload() calls, so 1 shows that refresh reloads the current page
        // rather than loading a new URL.
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageStarted(web, loaded, null); // the reload succeeds
        shadow.getWebViewClient().onPageFinished(web, loaded);
        assertEquals(View.VISIBLE, web.getVisibility());

        // the page lists the ads that have no address of their own; a tap on one opens it in a web screen
        String page = new String(new URL(URI.create(loaded).toASCIIString()).openStream().readAllBytes(), "utf-8");
        // toASCIIString percent-encodes any non-ASCII characters in the query so that URL can open
        // it; only the first href in the page is used.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // Resolving the href against the loaded URL turns a relative link into an absolute one.
        String url = new URL(new URL(loaded), link.group(1)).toString();
        // A true return means the client handled the link itself, here by starting
        // CommWebViewActivity, instead of letting the WebView navigate. The expected URL carries
        // only carLife_id, none of the list page's query.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:7001/ctbapp_html5/html/shop_banner_detail.html?carLife_id=1", intent.getStringExtra("url"));
    }
}
