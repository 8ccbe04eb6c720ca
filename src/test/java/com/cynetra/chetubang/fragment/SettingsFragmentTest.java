/*
 * Tests the settings menu in MainActivity's right sliding menu. The version entry reports the app
 * as current until StubServer offers version 2; after that it shows an AlertUpdateDialog. The
 * member rights, about and help entries each open CommWebViewActivity on their own page, titled
 * from the Intent. The share entry opens the system chooser with a link in its text.
 */
package com.cynetra.chetubang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.activity.MainActivity;
import com.cynetra.chetubang.common.CommWebViewActivity;
import com.cynetra.chetubang.dialog.AlertUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingsFragmentTest extends AppTestCase {

    /**
     * Searching only within slidingmenu_right limits the lookup to the settings entries.
     */
    private static View settings(MainActivity main, int id) {
        return main.findViewById(R.id.slidingmenu_right).findViewById(id);
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        // The reset drops any toast from startup, so that toast cannot be read as the version
        // answer.
        ShadowToast.reset();
        settings(main, R.id.version).performClick();
        assertEquals("当前已是最新版本", waitForToast());

        // The server now announces version 2 with a note and an apk address, which the app counts
        // as newer than its own.
        StubServer.setVersion(2, "修复若干问题", "http://127.0.0.1:7001/files/app.apk");
        final Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_right);
        settings(main, R.id.version).performClick();
        // The update dialog is added to the settings fragment's child manager. The wait covers
        // both a null fragment list and an empty one.
        waitFor(() -> fragment.getChildFragmentManager().getFragments() != null
                && !fragment.getChildFragmentManager().getFragments().isEmpty());
        AlertUpdateDialog dialog = (AlertUpdateDialog) fragment.getChildFragmentManager().getFragments().get(0);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void memberRightsAboutAndHelpOpenTheirPages() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        int[] entries = {R.id.vip, R.id.about, R.id.use};
        String[] pages = {"member_rights.html", "about.html", "intro.html"};
        // entries and pages pair up by index. Each click's Intent is built into a
        // CommWebViewActivity to read the URL it loads and its title.
        for (int i = 0; i < 3; i++) {
            settings(main, entries[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(CommWebViewActivity.class.getName(), page.getComponent().getClassName());
            CommWebViewActivity web = Robolectric.buildActivity(CommWebViewActivity.class, page).setup().get();
            assertEquals("http://127.0.0.1:7001/ctbapp_html5/html/" + pages[i],
                    shadowOf((WebView) web.findViewById(R.id.customWebView)).getLastLoadedUrl());
            // The screen's title must equal the title extra of the Intent that opened it.
            assertEquals(page.getStringExtra("title"), ((TextView) web.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void shareOpensTheSystemChooser() throws Exception {
        locateInChengdu();
        MainActivity main = startMain();
        settings(main, R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the presence of http is checked here, while MainTab4FragmentTest checks the exact
        // shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }
}
