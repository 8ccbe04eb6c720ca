package com.cynetra.chetubang;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run in the tests: Robolectric's default shadow adds the tab
 * indicators to the host instead of its TabWidget and switches no tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow for TabSpec, so the spec's own platform code runs alongside the real
     * TabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
