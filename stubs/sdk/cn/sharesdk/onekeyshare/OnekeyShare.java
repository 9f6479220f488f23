/*
 * Stand-in for ShareSDK's OnekeyShare. There is no WeChat here: show(Context) shares to the set
 * platform at once (on the main thread, after show returns): it runs the
 * ShareContentCustomizeCallback with the platform and its ShareParams, records the share (read it
 * with getLastShare()) and toasts that the share is done, as the SDK does without a callback.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static Share lastShare;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * One finished share.
     */
    public static class Share {
        public final String platform;
        public final String title;
        public final String text;
        public final String url;
        public final String imagePath;

        Share(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.title = params.getTitle();
            this.text = params.getText();
            this.url = params.getUrl();
            this.imagePath = params.getImagePath();
        }
    }

    /** Test/run entry point: the last share done (null if none). */
    public static synchronized Share getLastShare() {
        return lastShare;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setComment(String comment) {
        // a comment goes only to platforms other than WeChat
    }

    public void setSite(String site) {
        params.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        params.setSiteUrl(siteUrl);
    }

    public void setDialogMode() {
        // no platform grid or edit page is shown here
    }

    public void disableSSOWhenAuthorize() {
        // no WeChat client here to sign in through
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Platform target = null;
                if (Wechat.NAME.equals(platform)) {
                    target = new Wechat(context);
                } else if (WechatMoments.NAME.equals(platform)) {
                    target = new WechatMoments(context);
                }
                if (target != null && customizeCallback != null) {
                    customizeCallback.onShare(target, params);
                }
                synchronized (OnekeyShare.class) {
                    lastShare = new Share(platform, params);
                }
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
