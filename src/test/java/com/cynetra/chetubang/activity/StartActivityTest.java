/*
 * Checks where the start screen leads and its version check against the stub server. The first
 * launch in a test goes to the guide and finishes itself. A second launch in the same test goes to
 * the main screen, so the first-run mark outlasts the first screen.
 */
package com.cynetra.chetubang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cynetra.chetubang.AppTestCase;
import com.cynetra.chetubang.dialog.AlertUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class StartActivityTest extends AppTestCase {

    @Test
    public void firstRunOpensTheGuideAndLaterRunsOpenMain() throws Exception {
        StartActivity first = Robolectric.setupActivity(StartActivity.class);
        Intent guide = waitForNextActivity(first);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(first.isFinishing());

        StartActivity second = Robolectric.setupActivity(StartActivity.class);
        Intent main = waitForNextActivity(second);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // Version 2 on the server makes the start screen add an update dialog fragment. The wait
        // is for the fragment list to exist before its first entry is read.
        StubServer.setVersion(2, "修复若干问题", "http://127.0.0.1:7001/files/app.apk");
        final StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        waitFor(() -> activity.getSupportFragmentManager().getFragments() != null);
        Fragment dialog = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof AlertUpdateDialog);
        assertTrue(((AlertUpdateDialog) dialog).getDialog().isShowing());
    }
}
