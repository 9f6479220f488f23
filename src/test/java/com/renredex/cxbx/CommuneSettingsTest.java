package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.cxbx.activity.ChangeBossActivity;
import com.renredex.cxbx.activity.CommuneCommentNameEditActivity;
import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.CommuneInfoActivity;
import com.renredex.cxbx.activity.CommuneMemberSettingActivity;
import com.renredex.cxbx.activity.CommuneNameEditActivity;
import com.renredex.cxbx.activity.CommuneNoticeEditActivity;
import com.renredex.cxbx.activity.CommuneProjectEditActivity;
import com.renredex.cxbx.activity.CommuneQrCodeActivity;
import com.renredex.cxbx.activity.ProjectSettingActivity;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C7-C10: a commune's info page (rename, notice, my name in it, mute), its members and removing
 * one, its QR code and share, its projects.
 */
@RunWith(RobolectricTestRunner.class)
public class CommuneSettingsTest {

    /**
     * Logged in and creator, so chairman and members.get(0) of the commune.
     */
    private UserInfo me;
    private UserInfo bob;
    /**
     * The server's own record, read directly after each action.
     */
    private Store.Commune commune;
    /**
     * Kept so infoSavesMyName can hand the info page's result back and check the ledger's title.
     */
    private CommuneDetailActivity ledger;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000001", "老张");
        bob = AppHarness.register("13800000002", "小李");
        Map<String, Object> create = new HashMap<String, Object>();
        create.put("name", "账本社");
        create.put("memberIds", new long[]{bob.getId()});
        int id = AppHarness.<Number>call("POST", "/commune/create", me.getToken(), create).intValue();
        commune = BackendServer.store().commune(id);
    }

    /** The info page, opened from the commune's ledger, once loaded. */
    private CommuneInfoActivity info() throws Exception {
        return info(false);
    }

    private CommuneInfoActivity info(boolean expireToken) throws Exception {
        // Tokens expire after the ledger has loaded, so only the info page's requests meet an
        // expired token; the page still has to load for the wait below to end.
        ledger = AppHarness.openCommune(AppHarness.communeTab(), "账本社");
        if (expireToken) {
            BackendServer.expireTokens();
        }
        ledger.findViewById(R.id.ib_more_g).performClick();
        final CommuneInfoActivity info = AppHarness.startedScreen(ledger, CommuneInfoActivity.class);
        AppHarness.idleUntil(() -> info.findViewById(R.id.ll_commune_all).isShown());
        return info;
    }

    private static String text(Activity screen, int id) {
        // Reads a TextView's text as a String for comparison.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into an edit screen's box and taps its done button. */
    private static void type(Activity screen, int box, String text) {
        ((EditText) screen.findViewById(box)).setText(text);
        // Nothing here waits, so a check done synchronously in the editor shows its toast at once.
        screen.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
    }

    /** Types, taps done, and once the edit screen has closed hands its result back. */
    private static void save(Activity screen, int box, String text, Activity parent) throws Exception {
        type(screen, box, text);
        // The editor closes only after a successful save; on failure this wait would not end.
        AppHarness.idleUntil(screen::isFinishing);
        AppHarness.handBack(screen, parent);
    }

    @Test
    public void infoSavesMyNameNoticeMuteAndNewName() throws Exception {
        CommuneInfoActivity info = info();
        assertEquals("账本社", text(info, R.id.tv_commune_name));
        // The count label is filled from a format string, here with 2 for me and bob.
        assertEquals(String.format(info.getString(R.string.label_members_count), 2), text(info, R.id.tv_commune_members_count));

        info.findViewById(R.id.rl_commune_comment_name).performClick();
        // Saving my name in the commune shows it on the info page once the result is handed back.
        save(AppHarness.startedScreen(info, CommuneCommentNameEditActivity.class), R.id.et_commune_name, "张社长", info);
        assertEquals("张社长", text(info, R.id.tv_commune_comment_name));
        // For the chairman, the notice area opens the notice editor.
        info.findViewById(R.id.ll_commune_group).performClick();
        save(AppHarness.startedScreen(info, CommuneNoticeEditActivity.class), R.id.et_commune_notice, "周五前交发票", info);
        assertEquals("周五前交发票", text(info, R.id.tv_notice));
        // Toggling this box sets my msgNotifyMode in the commune to 1, sent in the background,
        // hence the wait.
        info.findViewById(R.id.cb_ignore_disturb).performClick();
        AppHarness.idleUntil(() -> commune.members.get(0).msgNotifyMode == 1);
        info.findViewById(R.id.rl_commune_name).performClick();
        save(AppHarness.startedScreen(info, CommuneNameEditActivity.class), R.id.et_commune_name, "新账本社", info);
        assertEquals("新账本社", text(info, R.id.tv_commune_name));

        assertEquals("新账本社", commune.name);
        assertEquals("周五前交发票", commune.notice);
        assertEquals("张社长", commune.members.get(0).commentName);
        // Closing the info page and handing its result to the ledger is what makes the ledger show
        // the new name in its title.
        info.finish();
        AppHarness.handBack(info, ledger);
        assertEquals("新账本社", text(ledger, R.id.tv_titlebar_g));
    }

    @Test
    public void infoRenewsAnExpiredTokenAndRefusesEmptyOrForbiddenChanges() throws Exception {
        CommuneInfoActivity info = info(true);
        info.findViewById(R.id.rl_commune_name).performClick();
        CommuneNameEditActivity name = AppHarness.startedScreen(info, CommuneNameEditActivity.class);
        // A lone space counts as empty: the toast appears before any request is made.
        type(name, R.id.et_commune_name, " ");
        assertEquals(info.getString(R.string.toast_commune_name_cant_empty), ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.ll_commune_group).performClick();
        type(AppHarness.startedScreen(info, CommuneNoticeEditActivity.class), R.id.et_commune_notice, "");
        assertEquals(info.getString(R.string.toast_commune_notice_cant_empty), ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.rl_commune_comment_name).performClick();
        type(AppHarness.startedScreen(info, CommuneCommentNameEditActivity.class), R.id.et_commune_name, "");
        // Each of the three editors refuses an empty value with its own toast.
        assertEquals(info.getString(R.string.label_commune_comment_name_notempty), ShadowToast.getTextOfLatestToast());

        // Demoting me directly in the store makes the server refuse the rename, although the name
        // editor from above is still open and still shows the chairman's controls.
        commune.members.get(0).roleId = 5;
        type(name, R.id.et_commune_name, "新账本社");
        AppHarness.idleUntil(() -> info.getString(R.string.toast_update_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused rename leaves the stored name unchanged.
        assertEquals("账本社", commune.name);
    }

    @Test
    public void renameAndMyNameShowAnUnreachableServer() throws Exception {
        CommuneInfoActivity info = info();
        String server = ApiUrl.API_DOMAIN;
        // Pointing the client at port 1 on the local host makes its requests fail to connect; the
        // old domain is restored before the asserts.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        info.findViewById(R.id.rl_commune_name).performClick();
        CommuneNameEditActivity name = AppHarness.startedScreen(info, CommuneNameEditActivity.class);
        type(name, R.id.et_commune_name, "新账本社");
        AppHarness.idleUntil(() -> info.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts keeps the next wait from ending on the first failure's toast.
        ShadowToast.reset();
        info.findViewById(R.id.rl_commune_comment_name).performClick();
        CommuneCommentNameEditActivity mine = AppHarness.startedScreen(info, CommuneCommentNameEditActivity.class);
        type(mine, R.id.et_commune_name, "张社长");
        AppHarness.idleUntil(() -> info.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        ApiUrl.API_DOMAIN = server;
        // On a server error both editors stay open, so the user can try again.
        assertTrue(!name.isFinishing() && !mine.isFinishing());
        assertEquals("账本社", commune.name);
    }

    @Test
    public void chairmanRemovesAMember() throws Exception {
        CommuneInfoActivity info = info();
        info.findViewById(R.id.rl_commune_members).performClick();
        CommuneMemberSettingActivity members = AppHarness.startedScreen(info, CommuneMemberSettingActivity.class);
        final GridView grid = (GridView) members.findViewById(R.id.gv_commune_members);
        // Three grid cells: me, bob, and one more that is not a member, as the later count of 2
        // after removing bob shows.
        assertEquals(3, grid.getCount());
        assertEquals("小李", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_nickname)).getText().toString());

        // Done switches the grid into edit mode, showing each member's remove badge.
        members.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
        // Cell 1 is bob; his badge removes him.
        grid.getChildAt(1).findViewById(R.id.tv_message_count).performClick();
        // The grid drops to two cells once the removal succeeds.
        AppHarness.idleUntil(() -> grid.getCount() == 2);
        assertEquals(members.getString(R.string.toast_remove_member_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, commune.members.size());
    }

    @Test
    public void followPageOpenedWithoutFollowedIdsOpensTheMemberPicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommuneMemberSettingActivity.class)
                .putExtra("showType", CommuneMemberSettingActivity.SHOW_2_ATTENTION_SETTING)
                .putExtra("communeId", (long) commune.id).putExtra("members", new ArrayList<Member>());
        CommuneMemberSettingActivity follow = Robolectric.buildActivity(CommuneMemberSettingActivity.class, intent).setup().get();
        ((GridView) follow.findViewById(R.id.gv_commune_members)).getChildAt(0).findViewById(R.id.img_avatar).performClick();
        AppHarness.startedScreen(follow, ChangeBossActivity.class);
    }

    @Test
    public void qrCodeIsShownAndSharedToWechat() throws Exception {
        CommuneInfoActivity info = info();
        // The share recorded before the tap, so the wait below ends only when a new one is
        // recorded.
        OnekeyShare.Share before = OnekeyShare.getLastShare();
        info.findViewById(R.id.rl_commune_qr_code).performClick();
        final CommuneQrCodeActivity qr = AppHarness.startedScreen(info, CommuneQrCodeActivity.class);
        assertEquals("账本社", text(qr, R.id.tv_commune_name));
        assertEquals("老张", text(qr, R.id.tv_boss));
        // The QR image loads asynchronously and appears later than the name and chairman.
        AppHarness.idleUntil(() -> ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);

        qr.findViewById(R.id.tv_share_to_weixin).performClick();
        AppHarness.idleUntil(() -> OnekeyShare.getLastShare() != before);
        assertEquals(Wechat.NAME, OnekeyShare.getLastShare().platform);
        // The shared image must be a non-empty file on disk.
        assertTrue(new File(OnekeyShare.getLastShare().imagePath).length() > 0);
    }

    @Test
    public void projectsAreAddedRenamedAndClosed() throws Exception {
        CommuneInfoActivity info = info();
        info.findViewById(R.id.rl_project_setting).performClick();
        ProjectSettingActivity projects = AppHarness.startedScreen(info, ProjectSettingActivity.class);
        final ListView list = (ListView) projects.findViewById(R.id.lv_project);
        // The empty-state view is shown while the commune has no projects.
        assertTrue(projects.findViewById(R.id.fl_no_data).isShown());

        // On the project list, done is the add button, opening an empty project editor.
        projects.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
        save(AppHarness.startedScreen(projects, CommuneProjectEditActivity.class), R.id.et_commune_name, "差旅", projects);
        AppHarness.idleUntil(() -> list.getChildCount() == 1);
        // Toggling row 0's switch closes the project, status 0; a new project has status 1, as the
        // last assert shows.
        list.getChildAt(0).findViewById(R.id.cb_open).performClick();
        AppHarness.idleUntil(() -> commune.projects.get(0).status == 0);

        projects.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
        save(AppHarness.startedScreen(projects, CommuneProjectEditActivity.class), R.id.et_commune_name, "会议", projects);
        AppHarness.idleUntil(() -> list.getChildCount() == 2);
        // Tapping row 1 opens the editor on that existing project, so saving renames it rather
        // than adding one.
        list.performItemClick(list.getChildAt(1), 1, 1);
        save(AppHarness.startedScreen(projects, CommuneProjectEditActivity.class), R.id.et_commune_name, "会议费", projects);
        AppHarness.idleUntil(() -> "会议费".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_project_name)).getText().toString()));

        assertEquals("会议费", commune.projects.get(1).name);
        assertEquals(0, commune.projects.get(0).status);
        assertEquals(1, commune.projects.get(1).status);
    }

    @Test
    public void emptyShortOrRepeatedProjectNamesAreRefused() throws Exception {
        Map<String, Object> project = new HashMap<String, Object>();
        project.put("name", "Travel");
        // A project named Travel exists before the editor opens.
        AppHarness.call("POST", "/commune/addProject?communeId=" + commune.id, me.getToken(), project);
        CommuneInfoActivity info = info();
        info.findViewById(R.id.rl_project_setting).performClick();
        ProjectSettingActivity projects = AppHarness.startedScreen(info, ProjectSettingActivity.class);
        projects.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();
        CommuneProjectEditActivity edit = AppHarness.startedScreen(projects, CommuneProjectEditActivity.class);

        // "travel" is refused as a repeat, so the duplicate check ignores case.
        type(edit, R.id.et_commune_name, "travel");
        assertEquals(edit.getString(R.string.toast_project_is_there_are), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_commune_name, " ");
        assertEquals(edit.getString(R.string.toast_project_name_is_empty), ShadowToast.getTextOfLatestToast());
        // One character is below the allowed 2 to 20 characters.
        type(edit, R.id.et_commune_name, "差");
        assertEquals(edit.getString(R.string.toast_project_length_need_2_to_20), ShadowToast.getTextOfLatestToast());
        // None of the three refused names reached the server.
        assertEquals(1, commune.projects.size());
    }
}
