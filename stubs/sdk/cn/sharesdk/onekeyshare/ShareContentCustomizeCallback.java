/*
 * Stand-in for ShareSDK's OnekeyShare ShareContentCustomizeCallback (same callback as the SDK).
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
