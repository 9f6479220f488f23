/*
 * Drives PersonalInfoActivity and SettingActivity under Robolectric against BackendServer, then
 * checks both the server's store and the app's local copy of the user. setUp starts AppHarness and
 * logs in a user, and profile() writes that user's icon and nickname to the local database before
 * building the screen. submit() types a nickname, taps the enter button and returns the next
 * activity the screen starts. The tests cover the gallery and camera avatar paths, nickname rules,
 * an expired token that is refreshed, a logout that makes the refresh fail, and a page-view record
 * sent from the settings screen.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.PersonalInfoActivity;
import com.renredex.cxbx.activity.SettingActivity;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A6 the first profile (avatar and nickname), A17 an expired token, A18 page views.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndTokenTest {

    /**
     * The logged-in user. profile() changes and re-saves this same object, so every screen a test
     * builds reads its fields.
     */
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // The null nickname leaves the server-side nickname unset, which is why the refused-submit
        // tests can assert it is still null.
        user = AppHarness.login("13800000005", null);
    }

    /** A picture as the gallery or the crop app leaves it. */
    private static File picture(File file) throws Exception {
        // Creates missing parent folders, because the crop output path handed back by the screen
        // may point into a folder that does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A real 40x40 JPEG rather than an empty file, so the screen can decode whatever the test
        // hands back.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The profile screen of the stored user, as LoginActivity opens it. */
    private PersonalInfoActivity profile(String icon, String nickName) throws Exception {
        user.setIcon(icon);
        user.setNickName(nickName);
        // Saved before the activity is built, so the screen sees these values when it is created.
        ChengXieApp.dbUtils.saveOrUpdate(user);
        return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    private static Intent submit(PersonalInfoActivity page, String nickName) throws Exception {
        ((EditText) page.findViewById(R.id.et_nickname)).setText(nickName);
        // Drops activities started earlier, so the polling below returns only the one started by
        // this click.
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.btn_enter_cx).performClick();
        // A one-slot array, because the lambda can only capture effectively final locals but must
        // record the intent it found.
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstProfileUploadsTheCroppedAvatarAndSavesTheNickname() throws Exception {
        PersonalInfoActivity page = profile(null, null);
        page.findViewById(R.id.civ_add_avatar).performClick();
        AppHarness.clickInDialog(page.getString(R.string.label_choose_from_the_gallery));
        ShadowActivity screen = shadowOf(page);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = picture(new File(page.getCacheDir(), "gallery.jpg"));
        // Answers the gallery request with the file's Uri, which the screen then passes to the
        // crop request checked below.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(chosen), crop.getData());
        // Writes the cropped picture to the path named by the crop request's EXTRA_OUTPUT, because
        // the crop result arrives with no data and the screen has to read that file.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // Waits until the most recent dialog has closed, so the submit below does not begin before
        // the screen has finished with the crop result.
        AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        Intent next = submit(page, "小张");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Store.User saved = BackendServer.store().user(user.getId());
        assertEquals("小张", saved.nickName);
        // The server stores the avatar under a key starting with user/icon/, and the next line
        // checks that an object with that key exists under the oss.root folder, in the bucket
        // subfolder.
        assertTrue(saved.icon.startsWith("user/icon/"));
        assertTrue(new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), saved.icon).isFile());
        UserInfo stored = ChengXieApp.dbUtils.findFirst(UserInfo.class);
        assertEquals("小张", stored.getNickName());
        // The local icon only ends with the server key, so the app stores a longer value that has
        // the key as its suffix.
        assertTrue(stored.getIcon().endsWith(saved.icon));
    }

    @Test
    public void cameraAnswerWithoutAUriCropsThePhotoItWasGiven() throws Exception {
        // Marked as mounted before the screen is built and the camera option is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalInfoActivity page = profile(null, null);
        page.findViewById(R.id.civ_add_avatar).performClick();
        AppHarness.clickInDialog(page.getString(R.string.label_take_photo));
        ShadowActivity screen = shadowOf(page);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo != null);

        // An empty result intent with no Uri, so the crop step has to use the EXTRA_OUTPUT Uri
        // that the camera request supplied.
        screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
    }

    @Test
    public void profileNeedsAnAvatarAndANicknameOfTwoToTwentyCharacters() throws Exception {
        PersonalInfoActivity page = profile(null, "微信小李");
        // Submitted with a nickname but no avatar, so the avatar check is reached even though the
        // name itself would pass.
        page.findViewById(R.id.btn_enter_cx).performClick();
        assertEquals(page.getString(R.string.toast_please_upload_avatar), ShadowToast.getTextOfLatestToast());

        String avatar = Uri.fromFile(picture(new File(page.getCacheDir(), "wx.jpg"))).toString();
        page = profile(avatar, null);
        ((EditText) page.findViewById(R.id.et_nickname)).setText("  ");
        page.findViewById(R.id.btn_enter_cx).performClick();
        assertEquals(page.getString(R.string.toast_please_input_name), ShadowToast.getTextOfLatestToast());
        // One character and twenty-one characters, which sit just outside the allowed two to
        // twenty.
        for (String name : new String[] {"李", "一二三四五六七八九十一二三四五六七八九十一"}) {
            // Both names give the same toast text, so resetting makes sure each assertion sees the
            // toast from its own click.
            ShadowToast.reset();
            ((EditText) page.findViewById(R.id.et_nickname)).setText(name);
            page.findViewById(R.id.btn_enter_cx).performClick();
            assertEquals(page.getString(R.string.label_name_length), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused submits reached the server.
        assertNull(BackendServer.store().user(user.getId()).nickName);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheSubmitRetried() throws Exception {
        String avatar = Uri.fromFile(picture(new File(ChengXieApp.mContext.getCacheDir(), "wx.jpg"))).toString();
        PersonalInfoActivity page = profile(avatar, null);
        // Expires the tokens after the screen is built, so the first submit call runs into the
        // expiry.
        BackendServer.expireTokens();

        Intent next = submit(page, "小张");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小张", BackendServer.store().user(user.getId()).nickName);
        // The refreshed token is read from the server's first session. It must match both the
        // database copy and the in-memory ChengXieApp.userInfo, so the refresh has to update both.
        String token = BackendServer.store().sessions.get(0).token;
        assertEquals(token, ChengXieApp.dbUtils.findFirst(UserInfo.class).getToken());
        assertEquals(token, ChengXieApp.userInfo.getToken());
    }

    @Test
    public void refusedRefreshLogsTheUserOut() throws Exception {
        String avatar = Uri.fromFile(picture(new File(ChengXieApp.mContext.getCacheDir(), "wx.jpg"))).toString();
        PersonalInfoActivity page = profile(avatar, null);
        // Logs the session out directly on the server. The later submit's token refresh is then
        // refused.
        AppHarness.call("POST", "/user/logout", user.getToken(), null);

        Intent next = submit(page, "小张");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page.getString(R.string.toast_login_time_out), ShadowToast.getTextOfLatestToast());
        assertNull(ChengXieApp.dbUtils.findFirst(UserInfo.class));
        // -1 is the default given to getInt, so this passes only if the userId preference has been
        // removed.
        assertEquals(-1, ChengXieApp.mSharedPreferences.getInt("userId", -1));
        assertNull(BackendServer.store().user(user.getId()).nickName);
    }

    @Test
    public void pageViewReachesTheServer() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits until the protocol row has a click listener before tapping the FAQ row.
        AppHarness.idleUntil(() -> settings.findViewById(R.id.rl_protocol).hasOnClickListeners());
        settings.findViewById(R.id.rl_faq).performClick();
        AppHarness.idleUntil(() -> !BackendServer.store().pvLogs.isEmpty());
        Store.PvLog log = BackendServer.store().pvLogs.get(0);
        assertEquals("setting/qa", log.action);
        // The page-view record carries both the action name and the logged-in user's id.
        assertEquals(user.getId(), log.userId);
    }
}
