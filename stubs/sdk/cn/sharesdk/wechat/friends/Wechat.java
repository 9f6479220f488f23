/*
 * Stand-in for ShareSDK's WeChat (friends) platform. Sign-in reports the account handed with
 * setSignedInAccount; see Platform.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Test/run entry point: the WeChat account that sign-in (showUser) reports from now on.
     * A null userId takes it back and signs WeChat out.
     */
    public static void setSignedInAccount(String userId, String userName, String userIcon) {
        handAccount(NAME, userId, userName, userIcon);
    }
}
