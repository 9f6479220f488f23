/*
 * Exercises LoginActivity under Robolectric: requesting an SMS code, logging in by phone or
 * WeChat, opening the agreement, and the input checks and server refusals. setUp starts the
 * harness and builds a fresh screen into login; type, text and tap work on its views, while
 * nextScreen and toastIs poll with AppHarness.idleUntil until an asynchronous result shows. Each
 * outcome is checked on both sides: the next started activity and toast, the backend store, and
 * the app's ChengXieApp database, preferences and userInfo.
 */
package com.renredex.cxbx;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.PersonalInfoActivity;
import com.renredex.cxbx.activity.WebViewActivity;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A2-A5: the login screen asks for an SMS code, logs in by phone or WeChat and shows the usage
 * agreement; then the checks and refusals it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The screen under test; the phone-login test swaps in a second instance for its second login.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // Built after the harness starts, so the screen talks to the fresh backend from its first
        // call.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** A tap, a second after the last one (the screen ignores double taps). */
    private void tap(int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(id).performClick();
    }

    private Intent nextScreen() throws Exception {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes it from the queue, so it must be kept when first seen.
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private void toastIs(String text) throws Exception {
        // Compares with the latest toast, so an older toast with the same text also passes.
        AppHarness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code, waits until the screen fills it in, taps log in; gives the next screen. */
    private Intent loginByPhone(String mobile) throws Exception {
        type(R.id.et_phone_number, mobile);
        tap(R.id.btn_verify_code);
        // Six characters means the server's code has reached the field, so log in is tapped with a
        // filled-in code.
        AppHarness.idleUntil(() -> text(R.id.et_verify_code).length() == 6);
        tap(R.id.btn_login);
        return nextScreen();
    }

    @Test
    public void smsCodeIsFilledInAndCountdownRunsAndResets() throws Exception {
        type(R.id.et_phone_number, "13800000002");
        tap(R.id.btn_verify_code);
        Button button = (Button) login.findViewById(R.id.btn_verify_code);
        // The button is disabled right after the tap, before the server answers.
        assertFalse(button.isEnabled());
        // The field must hold exactly the code the store recorded for that number.
        AppHarness.idleUntil(() -> text(R.id.et_verify_code).equals(BackendServer.store().verifyCodes.get("13800000002")));
        assertEquals(login.getString(R.string.toast_verify_code_have_send), ShadowToast.getTextOfLatestToast());
        // After one tick the label reads the formatted resend text with 59 seconds left.
        String second = String.format(login.getString(R.string.label_resend_captcha), 59);
        AppHarness.idleUntil(() -> second.equals(button.getText().toString()));

        // skip the countdown's last minute: it resets the button when it reaches 0
        ReflectionHelpers.setField(login, "reSendSeconds", 1);
        AppHarness.idleUntil(button::isEnabled);
        assertEquals(login.getString(R.string.label_verify), button.getText().toString());
    }

    @Test
    public void phoneLoginOpensProfileForNewUserAndMainForKnownUser() throws Exception {
        // Registered beforehand, so logging in with this number counts as a known user.
        UserInfo known = AppHarness.register("13900000003", "老李");

        Intent next = loginByPhone("13800000002");
        // A number the server had not seen leads to the profile screen.
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        // The new user's id must agree in the store, the local database and the preferences, and
        // the token in ChengXieApp.userInfo must match the stored one.
        Store.User user = BackendServer.store().userByMobile("13800000002");
        UserInfo stored = ChengXieApp.dbUtils.findFirst(UserInfo.class);
        assertEquals(user.id, stored.getId());
        assertEquals(user.id, ChengXieApp.mSharedPreferences.getInt("userId", -1));
        assertEquals(stored.getToken(), ChengXieApp.userInfo.getToken());

        // A new screen, since the first one has already moved on to the next screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next = loginByPhone("13900000003");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("老李", ChengXieApp.dbUtils.findFirst(UserInfo.class).getNickName());
        assertEquals(known.getId(), ChengXieApp.userInfo.getId());
    }

    @Test
    public void wechatLoginUsesTheSignedInWechatAccount() throws Exception {
        // Sets the account that the WeChat sign-in in this test hands back.
        Wechat.setSignedInAccount("wx-open-1", "微信小李", "http://wx.example/head.png");
        tap(R.id.rl_wechat_login);
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The store starts without users in this test, so its first user is the one WeChat login
        // created.
        Store.User user = BackendServer.store().users.values().iterator().next();
        assertEquals("wx-open-1", user.openId);
        assertEquals("微信小李", user.nickName);
        UserInfo stored = ChengXieApp.dbUtils.findFirst(UserInfo.class);
        assertEquals(user.id, stored.getId());
        assertEquals("http://wx.example/head.png", stored.getIcon());
    }

    @Test
    public void agreementOpensTheServersPage() throws Exception {
        tap(R.id.tv_cx_protocol);
        Intent next = nextScreen();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login.getString(R.string.label_chengxie_protocol), next.getStringExtra("title"));

        // Builds the web screen from the very intent the login screen started.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        ShadowWebView view = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view));
        AppHarness.idleUntil(() -> view.getLastLoadDataWithBaseURL() != null);
        // The page reaches the WebView through loadDataWithBaseURL, with the same HTML the store
        // serves as its usage page.
        assertEquals(BackendServer.store().page("usage.html"), view.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeSending() throws Exception {
        // No number at all.
        tap(R.id.btn_login);
        toastIs(login.getString(R.string.toast_phone_number_is_empty));
        // Seven digits fail the length check.
        type(R.id.et_phone_number, "1380000");
        tap(R.id.btn_verify_code);
        toastIs(login.getString(R.string.toast_invalid_size_phone_number));
        // Eleven digits but a leading 12 fail the format check.
        type(R.id.et_phone_number, "12800000000");
        tap(R.id.btn_login);
        toastIs(login.getString(R.string.toast_invalid_phone_number));
        type(R.id.et_phone_number, "13800000002");
        // A valid number but no code.
        tap(R.id.btn_login);
        toastIs(login.getString(R.string.toast_verify_is_empty));
        assertTrue(login.findViewById(R.id.btn_verify_code).isEnabled());
        // None of these checks reached the server: no user and no code were recorded.
        assertTrue(BackendServer.store().users.isEmpty() && BackendServer.store().verifyCodes.isEmpty());
    }

    @Test
    public void refusedLoginAndSignInShowWhy() throws Exception {
        type(R.id.et_phone_number, "13800000002");
        tap(R.id.btn_verify_code);
        AppHarness.idleUntil(() -> text(R.id.et_verify_code).length() == 6);
        // Replaces the real code with a five-digit one; the toast shows the server's refusal text.
        type(R.id.et_verify_code, "12345");
        tap(R.id.btn_login);
        toastIs("验证码错误");
        assertNull(ChengXieApp.dbUtils.findFirst(UserInfo.class));
        assertFalse(login.isFinishing());

        // No signed-in account is set in this test, so WeChat login is expected to fail with
        // auth_error and create no user.
        tap(R.id.rl_wechat_login);
        toastIs(login.getString(R.string.auth_error));
        assertTrue(BackendServer.store().users.isEmpty());
    }
}
