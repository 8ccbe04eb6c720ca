/*
 * Stand-in for ShareSDK's ShareSDK, which sets up the SDK's share platforms. Sharing here goes
 * through Android's own share chooser (see OnekeyShare), so there is nothing to set up or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here; the real SDK sets up its platforms.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
