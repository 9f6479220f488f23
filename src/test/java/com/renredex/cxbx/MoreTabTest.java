/*
 * Covers the third tab of MainActivity: showing the stored profile, changing the avatar from the
 * gallery or camera, editing the nickname, binding or changing the phone, and sharing. openMoreTab
 * sets main and tab, next builds each child screen from the intent its starter launched, getCode
 * and tapDone drive it, and handBack feeds its result to the starter. Each flow therefore runs
 * next, input, tapDone, then handBack. Outcomes are checked in three places: the backend store
 * through serverUser, the tab's text views, and the login info that UserService reads back.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renredex.cxbx.activity.BindPhoneActivity;
import com.renredex.cxbx.activity.EditNameActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.VerifyPhoneActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;
import com.renredex.cxbx.service.UserService;
import com.torviro.mobile.core.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A7-A12: the More tab (MainActivity's third tab): profile, avatar, nickname, phone, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Set by openMoreTab; its shadow catches the activities the tab starts and takes the results
     * handed back.
     */
    private MainActivity main;
    /**
     * Root view of the fragment at index 2, looked up by text and by the tests' clicks.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    /** MainActivity opened on its third tab, as a person taps it. */
    private void openMoreTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mian_tabpanel_3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content_container);
        // Index 2 is the third page, so the tap really switched tabs.
        assertEquals(2, pager.getCurrentItem());
        tab = ((Fragment) ((TabFragmentPagerAdapter) pager.getAdapter()).getItem(2)).getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static void tapDone(Activity screen) {
        // The done button lives in the action bar's custom view, not in the screen's layout, so it
        // is found there.
        screen.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
    }

    /** The screen that from started for a result, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivityForResult removes the intent from the queue, so each call of next
        // consumes one started screen.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A real instance built from that intent, so it gets the extras and request the starter
        // sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen finishes and hands its result back to the screen that started it. */
    private static void handBack(Activity screen, Activity to) throws Exception {
        // Waits for finishing, since a screen sets its result and finishes only after the server
        // answers.
        AppHarness.idleUntil(screen::isFinishing);
        Intent request = screen.getIntent();
        // Passing the original intent lets Robolectric find the request code the starter used.
        shadowOf(to).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Types the number, asks for the code (the server's answer fills it in). */
    private static void getCode(Activity screen, String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(mobile);
        screen.findViewById(R.id.btn_verify_code).performClick();
        EditText code = (EditText) screen.findViewById(R.id.et_verify_code);
        // Six characters means the server's code has been filled in.
        AppHarness.idleUntil(() -> code.length() == 6);
    }

    /** A user who logged in with WeChat only (no phone), stored as LoginActivity does. */
    private static UserInfo loginByWechat() throws Exception {
        // Calls the WeChat login endpoint with no token; the answer is serialised to JSON and
        // parsed back as a UserInfo.
        Object wx = AppHarness.call("POST", "/user/wxLogin", null, AppHarness.body("openId", "wx-open-1", "nickName", "微信用户"));
        UserInfo user = JsonHelper.convert(JsonHelper.tojson(wx), UserInfo.class);
        // Replaces any stored login so the database and ChengXieApp.userInfo both hold just this
        // user.
        ChengXieApp.userInfo = user;
        ChengXieApp.dbUtils.deleteAll(UserInfo.class);
        ChengXieApp.dbUtils.save(user);
        return user;
    }

    private static Store.User serverUser(UserInfo user) {
        // Looks the user up by id in the store's map; an unknown id gives null.
        return BackendServer.store().users.get(user.getId());
    }

    @Test
    public void moreTabShowsStoredProfile() throws Exception {
        UserInfo user = AppHarness.login("13800000001", "小王");
        // The icon is a file URI; a 40 by 40 PNG written there gives the tab a real image to load.
        File avatar = new File(new URI(user.getIcon()));
        avatar.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(avatar);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        openMoreTab();
        assertEquals("小王", text(R.id.tv_user_name));
        assertEquals("小王", text(R.id.tv_my_name));
        assertEquals("13800000001", text(R.id.tv_user_account));
        // The masked form keeps the first three and last four digits and puts four stars between.
        assertEquals("138****0001", text(R.id.tv_phone));
        ImageView head = (ImageView) tab.findViewById(R.id.user_head);
        // The placeholder is compared by identity, so any newly set drawable ends the wait.
        Object placeholder = head.getDrawable();
        AppHarness.idleUntil(() -> head.getDrawable() != placeholder);
    }

    @Test
    public void avatarPickedAndCroppedIsUploadedAndShown() throws Exception {
        UserInfo user = AppHarness.login("13800000002", "小李");
        openMoreTab();
        tab.findViewById(R.id.user_head).performClick();
        AppHarness.clickInDialog(main.getString(R.string.label_choose_from_the_gallery));
        ShadowActivity screen = shadowOf(main);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a content Uri as the picked image; the tab must then start a crop of that
        // same Uri.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop returns a 300 by 300 bitmap in the "data" extra, which the tab uploads.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        String oldIcon = user.getIcon();
        // A changed icon in the stored login means the upload and the local save are both done.
        AppHarness.idleUntil(() -> !oldIcon.equals(new UserService().getLoginInfo().getIcon()));
        String key = serverUser(user).icon;
        // The key is user/icon/, 32 lowercase hex characters and .jpg; the message argument shows
        // the key on failure.
        assertTrue(key, key.matches("user/icon/[0-9a-f]{32}\\.jpg"));
        String icon = new UserService().getLoginInfo().getIcon();
        // The local icon must end with the server key and point at a non-empty file.
        assertTrue(icon, icon.endsWith(key) && new File(new URI(icon)).length() > 0);
        assertEquals(main.getString(R.string.toast_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoTakenIsCroppedFromTheCameraOutputAndACropWithoutPictureChangesNothing() throws Exception {
        UserInfo user = AppHarness.login("13800000011", "小吴");
        // Mounted external storage lets the camera request carry an output file Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openMoreTab();
        tab.findViewById(R.id.user_head).performClick();
        AppHarness.clickInDialog(main.getString(R.string.label_take_photo));
        ShadowActivity screen = shadowOf(main);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        Uri output = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output != null);
        // the camera wrote to its output and hands back an Intent without a Uri
        screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
        // a crop that saved its picture elsewhere hands back only the cropped area
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("rect", "0,0,300,300"));
        // Runs pending main-thread work once; the icon must stay as login set it, at the server
        // and locally.
        ShadowLooper.idleMainLooper();
        assertEquals("user/icon/13800000011.jpg", serverUser(user).icon);
        assertEquals(user.getIcon(), new UserService().getLoginInfo().getIcon());
    }

    @Test
    public void nicknameEditedIsSavedAndShown() throws Exception {
        UserInfo user = AppHarness.login("13800000003", "小张");
        openMoreTab();
        tab.findViewById(R.id.rl_my_name).performClick();
        EditNameActivity edit = next(main, EditNameActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.et_name);
        // The editor opens prefilled with the current nickname.
        assertEquals("小张", name.getText().toString());
        name.setText("张三丰");
        tapDone(edit);
        // The result goes back to main, after which the tab's labels must show the new name.
        handBack(edit, main);
        assertEquals("张三丰", serverUser(user).nickName);
        assertEquals("张三丰", text(R.id.tv_user_name));
        assertEquals("张三丰", text(R.id.tv_my_name));
        assertEquals("张三丰", new UserService().getLoginInfo().getNickName());
    }

    @Test
    public void phoneBoundByWechatUserShowsMasked() throws Exception {
        UserInfo user = loginByWechat();
        openMoreTab();
        // A user without a phone goes straight to the bind screen, where a user with one goes to
        // VerifyPhoneActivity first.
        tab.findViewById(R.id.rl_bind_phone).performClick();
        BindPhoneActivity bind = next(main, BindPhoneActivity.class);
        getCode(bind, "13900000004");
        tapDone(bind);
        handBack(bind, main);
        assertEquals("13900000004", serverUser(user).mobile);
        // The phone row is masked while the account row shows the full number.
        assertEquals("139****0004", text(R.id.tv_phone));
        assertEquals("13900000004", text(R.id.tv_user_account));
        assertEquals("13900000004", new UserService().getLoginInfo().getMobile());
    }

    @Test
    public void resendComesBackWhenTheLastTicksAreHandledLate() throws Exception {
        loginByWechat();
        openMoreTab();
        tab.findViewById(R.id.rl_bind_phone).performClick();
        BindPhoneActivity bind = next(main, BindPhoneActivity.class);
        getCode(bind, "13900000011");
        Button resend = (Button) bind.findViewById(R.id.btn_verify_code);
        assertFalse(resend.isEnabled());

        // skip to the countdown's last second; the main thread is busy until the count has passed 0
        ReflectionHelpers.setField(bind, "reSendSeconds", 1);
        // The field falls below 0 while the main looper is not run, so the countdown advances off
        // it; polling every 20 ms until then leaves the queued ticks to be handled late by
        // idleUntil.
        while (ReflectionHelpers.<Integer>getField(bind, "reSendSeconds") >= 0) {
            Thread.sleep(20);
        }
        // The button must still come back enabled with the verify label after those late ticks.
        AppHarness.idleUntil(resend::isEnabled);
        assertEquals(bind.getString(R.string.label_verify), resend.getText().toString());
    }

    @Test
    public void phoneChangedAfterOldNumberVerified() throws Exception {
        UserInfo user = AppHarness.login("13800000005", "小赵");
        openMoreTab();
        tab.findViewById(R.id.rl_bind_phone).performClick();
        // A user who has a phone must first verify the old number.
        VerifyPhoneActivity verify = next(main, VerifyPhoneActivity.class);
        getCode(verify, "13800000005");
        tapDone(verify);
        // Peek leaves the intent in the queue for next to consume.
        AppHarness.idleUntil(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        BindPhoneActivity bind = next(verify, BindPhoneActivity.class);
        getCode(bind, "13900000005");
        tapDone(bind);
        // Results are handed back inner screen first: bind to verify, then verify to main.
        handBack(bind, verify);
        handBack(verify, main);
        assertEquals("13900000005", serverUser(user).mobile);
        assertEquals("139****0005", text(R.id.tv_phone));
        assertEquals("13900000005", new UserService().getLoginInfo().getMobile());
    }

    @Test
    public void appSharedToWechatFriendsAndMoments() throws Exception {
        AppHarness.login("13800000006", "小孙");
        openMoreTab();
        tab.findViewById(R.id.rl_share).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ll_wechat_friends).performClick();
        // Polls until a share for the friends platform is recorded.
        AppHarness.idleUntil(() -> OnekeyShare.getLastShare() != null && Wechat.NAME.equals(OnekeyShare.getLastShare().platform));
        assertEquals("http://www.app-share.example", OnekeyShare.getLastShare().url);
        assertEquals("管理费用还是橙蟹大法好！", OnekeyShare.getLastShare().title);

        // Opens the share dialog again for the second platform.
        tab.findViewById(R.id.rl_share).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ll_wechat_moments).performClick();
        AppHarness.idleUntil(() -> WechatMoments.NAME.equals(OnekeyShare.getLastShare().platform));
        assertEquals("http://www.app-share.example", OnekeyShare.getLastShare().url);
        // The moments share uses the same text as its title.
        assertEquals(OnekeyShare.getLastShare().text, OnekeyShare.getLastShare().title);
        // Two page-view logs after both shares; the second has the action user/shareApp.
        AppHarness.idleUntil(() -> BackendServer.store().pvLogs.size() == 2);
        assertEquals("user/shareApp", BackendServer.store().pvLogs.get(1).action);
    }

    @Test
    public void bindRefusesEmptyOrInvalidPhoneAndShowsServerRefusals() throws Exception {
        // This registered user owns the number that the bind below tries to take.
        AppHarness.register("13900000008", "老用户");
        loginByWechat();
        openMoreTab();
        tab.findViewById(R.id.rl_bind_phone).performClick();
        BindPhoneActivity bind = next(main, BindPhoneActivity.class);
        // No number typed; the toast is read at once, since the check needs no server call.
        bind.findViewById(R.id.btn_verify_code).performClick();
        assertEquals(bind.getString(R.string.toast_phone_number_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText("2390000000");
        // Ten digits with a leading 2 fail on done, also with no server call.
        tapDone(bind);
        assertEquals(bind.getString(R.string.toast_invalid_phone_number), ShadowToast.getTextOfLatestToast());

        // A real code is requested, then replaced by a seven-character one so the server refuses
        // it.
        getCode(bind, "13900000007");
        ((EditText) bind.findViewById(R.id.et_verify_code)).setText("000000x");
        tapDone(bind);
        AppHarness.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText("13900000008");
        // The registered user's number; the server refuses it as already bound.
        tapDone(bind);
        AppHarness.idleUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // The bind screen stays open and the stored login still has no mobile.
        assertTrue(!bind.isFinishing() && new UserService().getLoginInfo().getMobile() == null);
    }

    @Test
    public void changeRefusesAnotherNumberThanTheOldOneAndAWrongCode() throws Exception {
        AppHarness.login("13800000009", "小周");
        openMoreTab();
        tab.findViewById(R.id.rl_bind_phone).performClick();
        VerifyPhoneActivity verify = next(main, VerifyPhoneActivity.class);
        ((EditText) verify.findViewById(R.id.et_phone_number)).setText("13800000010");
        verify.findViewById(R.id.btn_verify_code).performClick();
        // A number other than the bound one is refused before any code is sent.
        assertEquals(verify.getString(R.string.label_please_input_old_phone_number), ShadowToast.getTextOfLatestToast());

        // The code is asked for the right number, then the number is changed before done, so the
        // server refuses it.
        getCode(verify, "13800000009");
        ((EditText) verify.findViewById(R.id.et_phone_number)).setText("13800000010");
        tapDone(verify);
        AppHarness.idleUntil(() -> "请输入当前绑定的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.et_phone_number)).setText("13800000009");
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText("999999x");
        // The right number with a wrong code is refused too.
        tapDone(verify);
        AppHarness.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the bind step never opened.
        assertEquals(null, shadowOf(verify).getNextStartedActivityForResult());
    }
}
