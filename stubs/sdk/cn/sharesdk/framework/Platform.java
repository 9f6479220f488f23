/*
 * Stand-in for ShareSDK's Platform. There is no WeChat here: showUser signs in with the account
 * that a run or a test handed to the platform (e.g. Wechat.setSignedInAccount) and reports it to
 * the PlatformActionListener on the main thread; with no account handed it reports onError.
 * Signed-in accounts are kept for the process, as the SDK keeps its PlatformDb.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    /** action code of showUser */
    public static final int ACTION_USER_INFOR = 8;

    /** accounts handed by a run or a test, by platform name */
    private static final HashMap<String, PlatformDb> HANDED = new HashMap<String, PlatformDb>();
    /** signed-in accounts, by platform name */
    private static final HashMap<String, PlatformDb> SIGNED_IN = new HashMap<String, PlatformDb>();

    private final Context context;
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    /** Whether this platform is signed in. */
    public boolean isValid() {
        synchronized (HANDED) {
            return SIGNED_IN.containsKey(getName());
        }
    }

    /** The signed-in account (empty when not signed in). */
    public PlatformDb getDb() {
        synchronized (HANDED) {
            PlatformDb db = SIGNED_IN.get(getName());
            return db != null ? db : new PlatformDb(null, null, null);
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
        // no WeChat client here to sign in through, so there is no SSO to switch
    }

    /** Signs in with the handed account and reports its user info (action 8). */
    public void showUser(String account) {
        // The account argument is ignored here; the SDK looks up that user, or the signed-in one
        // when it is null.
        final PlatformDb db;
        synchronized (HANDED) {
            db = HANDED.get(getName());
            if (db != null) {
                SIGNED_IN.put(getName(), db);
            }
        }
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (db != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("openid", db.getUserId());
                    res.put("nickname", db.getUserName());
                    res.put("headimgurl", db.getUserIcon());
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                } else {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable(getName() + ": no account to sign in with"));
                }
            }
        });
    }

    /**
     * Hands the account that sign-in on platform `name` reports; a null userId takes it back and
     * signs the platform out.
     */
    protected static void handAccount(String name, String userId, String userName, String userIcon) {
        synchronized (HANDED) {
            if (userId == null) {
                HANDED.remove(name);
                SIGNED_IN.remove(name);
            } else {
                HANDED.put(name, new PlatformDb(userId, userName, userIcon));
            }
        }
    }

    /**
     * What to share to a platform. Only what a share records (OnekeyShare.Share) is kept; the
     * other settings are taken and dropped.
     */
    public static class ShareParams {
        private String text;
        private String title;
        private String url;
        private String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            // not recorded
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setSite(String site) {
            // not recorded
        }

        public void setSiteUrl(String siteUrl) {
            // not recorded
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageUrl(String imageUrl) {
            // not recorded
        }

        public void setShareType(int shareType) {
            // not recorded
        }

        public void setImageData(Bitmap imageData) {
            // not recorded
        }
    }
}
