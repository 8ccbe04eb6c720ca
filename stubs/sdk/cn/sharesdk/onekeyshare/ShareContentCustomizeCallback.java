/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback, which lets the app change the content per
 * platform. Android's share chooser has no per-platform step, so OnekeyShare does not call it.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
