package com.renredex.cxbx;

import com.baidu.location.LocationClient;
import com.iflytek.cloud.SpeechUnderstander;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.torviro.mobile.core.JsonHelper;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Shared setup of the job tests: the server replacement with a clean state, the stand-ins with
 * nothing handed to them, a user logged in as LoginActivity stores one, and waiting for the
 * app's background work.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Call first in each test's setUp: a fresh server, stand-ins and OSS folder. */
    public static void start() throws Exception {
        ApiUrl.API_DOMAIN = BackendServer.start();
        BackendServer.reset();
        Wechat.setSignedInAccount(null, null, null);
        SpeechUnderstander.setHeardText(null);
        LocationClient.setPlace(null, null);
        File oss = File.createTempFile("oss", "");
        oss.delete();
        System.setProperty("oss.root", oss.getPath());
    }

    /** The server's answer to one call, made as the user with that token; asserts code "200". */
    @SuppressWarnings("unchecked")
    public static <T> T call(String method, String pathAndQuery, String token, Object body) {
        Map<String, Object> envelope = BackendServer.request(method, pathAndQuery, token, body);
        assertEquals(String.valueOf(envelope), "200", envelope.get("code"));
        return (T) envelope.get("result");
    }

    /** Registers (or logs in) a user at the server and gives back the login answer. */
    public static UserInfo register(String mobile, String nickName) {
        String code = call("GET", "/user/sendVerifyCode?mobile=" + mobile, null, null);
        Map<String, Object> login = new HashMap<String, Object>();
        login.put("mobile", mobile);
        login.put("verifyCode", code);
        UserInfo user = JsonHelper.convert(JsonHelper.tojson(call("POST", "/user/login", null, login)), UserInfo.class);
        if (nickName != null) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("nickName", nickName);
            info.put("icon", "user/icon/" + mobile + ".jpg");
            call("POST", "/user/updateInfo", user.getToken(), info);
            user.setNickName(nickName);
            user.setIcon("user/icon/" + mobile + ".jpg");
        }
        return user;
    }

    /** Registers a user with a nickname and avatar and stores it as LoginActivity does. */
    public static UserInfo login(String mobile, String nickName) throws Exception {
        UserInfo user = register(mobile, nickName);
        ChengXieApp.mSharedPreferences.edit().putInt("userId", user.getId()).putString("token", user.getToken()).apply();
        ChengXieApp.userInfo = user;
        ChengXieApp.dbUtils.deleteAll(UserInfo.class);
        ChengXieApp.dbUtils.save(user);
        return user;
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), 10 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
