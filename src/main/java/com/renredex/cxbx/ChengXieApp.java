/*
 * Sets up process-wide state when the process starts and keeps it in static fields that other code
 * reads. These are the preferences, the xUtils database and bitmap loader (not the helper class of
 * the same name), the saved login user and the application context. onCreate must run before any
 * of them is used. getRequestHeader builds API parameters from whatever userInfo holds at call
 * time, so changing userInfo changes the header of every later request.
 */
package com.renredex.cxbx;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renredex.cxbx.model.UserInfo;

/**
 * 应用入口：初始化数据库、配置、图片加载和第三方SDK，并保存全局状态。
 */
public class ChengXieApp extends Application {

    /**
     * 请求头中携带登录令牌的名称（与服务端约定）
     */
    private static final String HEADER_TOKEN = "token";

    public static DbUtils dbUtils;

    public static BitmapUtils bitmapUtils;

    /**
     * 当前登录的用户，未登录时为null
     */
    public static UserInfo userInfo;

    /**
     * Read by Constants.SdCard.getImageDir, so it has to be set before any image path is built.
     */
    public static Context mContext;

    public static SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        dbUtils = DbUtils.create(this);
        bitmapUtils = new BitmapUtils(this);

        // 读取已保存的登录用户
        try {
            // Takes the first stored row. userInfo stays null when the table is empty or the read
            // throws, which means logged out.
            userInfo = dbUtils.findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 图片加载（ImageUtils、BitmapUtils使用）；已初始化过时先释放，使其绑定到本Application
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // ---- 第三方SDK初始化（分享、语音、OSS等的初始化调用放在这里）----
        ShareSDK.initSDK(this);
    }

    /**
     * 接口请求参数，已带上登录令牌（未登录时不带）。每次返回新的对象，调用方在其上添加自己的参数。
     */
    public static RequestParams getRequestHeader() {
        RequestParams params = new RequestParams();
        // A user whose token is null or empty gets no header at all, so the request goes out
        // without a token.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            params.addHeader(HEADER_TOKEN, userInfo.getToken());
        }
        return params;
    }

    /**
     * 访问日志（/pvlog）的请求参数，与 getRequestHeader() 一样带登录令牌。每次返回新的对象。
     */
    public static RequestParams getPvLogHeader() {
        return getRequestHeader();
    }
}
