/*
 * Robolectric tests of commune roles: adding and removing an admin, handing over the chair, a
 * member leaving, the chairman disbanding, join requests, and which controls a plain member is not
 * shown. Each test runs the app's screens through AppHarness against the in-process BackendServer.
 * It then reads that server's Store objects directly to check roleId, membership and join
 * requests. setUp makes boss the chairman of a two-member commune. info() must run after a login
 * and before backToTheTab, because it fills the main and ledger fields that backToTheTab hands
 * results back through. As the assertions read them, roleId 1 is the chairman, 2 an admin and 5 a
 * plain member.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.renredex.cxbx.activity.ChangeBossActivity;
import com.renredex.cxbx.activity.CommuneApplyMessageActivity;
import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.CommuneInfoActivity;
import com.renredex.cxbx.activity.CommuneMemberSettingActivity;
import com.renredex.cxbx.activity.CommuneNameEditActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.PermissionSettingActivity;
import com.renredex.cxbx.activity.PermissionSettingSelectActivity;
import com.renredex.cxbx.model.JoinRequest;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C11-C13: admins and the chairman, leaving and disbanding, join requests; and what a plain
 * member is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CommuneRolesTest {

    /**
     * Creator of the commune, so its chairman; the tests index commune.members with boss at 0 and
     * bob at 1.
     */
    private UserInfo boss;
    private UserInfo bob;
    /**
     * The server's own record, not a copy taken from a response, so assertions on it see each
     * change the screens make.
     */
    private Store.Commune commune;
    /**
     * Set by info() and needed by backToTheTab, which hands the ledger's result back to this
     * screen.
     */
    private MainActivity main;
    private CommuneDetailActivity ledger;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // Registering does not log in; each test logs in as boss or bob before opening any screen.
        boss = AppHarness.register("13800000001", "老张");
        bob = AppHarness.register("13800000002", "小李");
        Map<String, Object> create = new HashMap<String, Object>();
        create.put("name", "账本社");
        // Listing bob here gives the commune two members from the start, which memberLeaves relies
        // on when it expects one after he leaves.
        create.put("memberIds", new long[]{bob.getId()});
        // The call's result is typed through the explicit Number parameter, then narrowed to the
        // commune id.
        int id = AppHarness.<Number>call("POST", "/commune/create", boss.getToken(), create).intValue();
        commune = BackendServer.store().commune(id);
    }

    /** The info page, opened by the logged-in user from the commune tab and its ledger, once loaded. */
    private CommuneInfoActivity info() throws Exception {
        main = AppHarness.communeTab();
        // The ledger screen is kept so its result can be passed on to main later.
        ledger = AppHarness.openCommune(main, "账本社");
        // This button on the ledger opens the info page.
        ledger.findViewById(R.id.ib_more_g).performClick();
        final CommuneInfoActivity info = AppHarness.startedScreen(ledger, CommuneInfoActivity.class);
        // The page counts as loaded only once its main container is shown; reading views earlier
        // would see the unloaded layout.
        AppHarness.idleUntil(() -> info.findViewById(R.id.ll_commune_all).isShown());
        return info;
    }

    private static View done(Activity screen) {
        // btn_right1 in the action bar's custom view is the screen's done button; on the
        // permission screen it also switches the admin grid into edit mode.
        return screen.getActionBar().getCustomView().findViewById(R.id.btn_right1);
    }

    private static void confirm() {
        // Works only right after a click that showed an alert dialog; otherwise it would press the
        // button of an older dialog or find none.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The screen has closed; its result went back through the ledger to the commune tab, which reloads. */
    private void backToTheTab(CommuneInfoActivity info) throws Exception {
        // The info page finishes itself after the confirmed action, so its result is ready to hand
        // back.
        AppHarness.idleUntil(info::isFinishing);
        AppHarness.handBack(info, ledger);
        // Receiving that result makes the ledger close too, which is why its result is passed on
        // to main next.
        assertTrue(ledger.isFinishing());
        AppHarness.handBack(ledger, main);
        // The empty-list tip appears only after the tab reloads and finds no commune for this
        // user.
        AppHarness.idleUntil(() -> main.findViewById(R.id.tv_tip_commune_list_none).isShown());
    }

    @Test
    public void chairmanAddsAndRemovesAnAdminAndHandsOverTheChair() throws Exception {
        AppHarness.login("13800000001", "老张");
        CommuneInfoActivity info = info();
        // Opens the permission screen, whose grid holds the admins and the cell used to add one.
        info.findViewById(R.id.rl_permissions).performClick();
        PermissionSettingActivity permissions = AppHarness.startedScreen(info, PermissionSettingActivity.class);
        final GridView admins = (GridView) permissions.findViewById(R.id.gv_commune_members);
        // With no admins yet, cell 0 is the add cell; tapping its avatar opens the member picker.
        admins.getChildAt(0).findViewById(R.id.img_avatar).performClick();
        PermissionSettingSelectActivity select = AppHarness.startedScreen(permissions, PermissionSettingSelectActivity.class);
        ListView members = (ListView) select.findViewById(R.id.lv_member);
        // Row 0 of the picker is bob, as the later check on members.get(1) shows.
        View row = members.getChildAt(0);
        row.findViewById(R.id.cb_tag).performClick();
        // bound again, as the list does when the row scrolls back, the row still shows him chosen
        members.getAdapter().getView(0, row, members);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_tag)).isChecked());
        done(select).performClick();
        AppHarness.idleUntil(select::isFinishing);
        AppHarness.handBack(select, permissions);
        // Bob's role became 2 (admin) as soon as the picker's result came back to the permission
        // screen.
        assertEquals(2, commune.members.get(1).roleId);
        // The grid grows from the lone add cell to two cells once the admin list reloads.
        AppHarness.idleUntil(() -> admins.getChildCount() == 2);

        // Done switches the grid into edit mode, which shows a remove badge on each admin cell.
        done(permissions).performClick();
        // Tapping cell 0's remove badge takes bob's admin role away.
        admins.getChildAt(0).findViewById(R.id.tv_message_count).performClick();
        AppHarness.idleUntil(() -> permissions.getString(R.string.toast_remove_admin_success).equals(ShadowToast.getTextOfLatestToast()));
        // Bob is back to role 5, a plain member.
        assertEquals(5, commune.members.get(1).roleId);

        info.findViewById(R.id.btn_change_boss).performClick();
        ChangeBossActivity change = AppHarness.startedScreen(info, ChangeBossActivity.class);
        ((ListView) change.findViewById(R.id.lv_member)).getChildAt(0).findViewById(R.id.cb_tag).performClick();
        done(change).performClick();
        // Handing over the chair asks for confirmation before any request is sent.
        confirm();
        AppHarness.idleUntil(change::isFinishing);
        // Bob becomes chairman (1) and boss drops to a plain member (5) in the same change.
        assertEquals(1, commune.members.get(1).roleId);
        assertEquals(5, commune.members.get(0).roleId);
    }

    @Test
    public void memberLeavesAndTheCommuneLeavesHisTab() throws Exception {
        // Bob is a plain member, so the info page offers him the exit button.
        AppHarness.login("13800000002", "小李");
        CommuneInfoActivity info = info();
        info.findViewById(R.id.btn_exit_commune).performClick();
        confirm();
        backToTheTab(info);
        // Only boss remains once bob has left.
        assertEquals(1, commune.members.size());
    }

    @Test
    public void chairmanDisbandsAndTheCommuneLeavesHisTab() throws Exception {
        AppHarness.login("13800000001", "老张");
        CommuneInfoActivity info = info();
        info.findViewById(R.id.btn_disband_commune).performClick();
        confirm();
        backToTheTab(info);
        // The store no longer holds a commune under that id once it is disbanded.
        assertNull(BackendServer.store().commune(commune.id));
    }

    @Test
    public void joinRequestIsApprovedAndAnotherDeleted() throws Exception {
        // Two users apply through the API before boss opens any screen, so the info page's badge
        // should count both.
        AppHarness.call("GET", "/commune/applyJoin?communeId=" + commune.id, AppHarness.register("13800000003", "小王").getToken(), null);
        AppHarness.call("GET", "/commune/applyJoin?communeId=" + commune.id, AppHarness.register("13800000004", "小赵").getToken(), null);
        AppHarness.login("13800000001", "老张");
        CommuneInfoActivity info = info();
        // The badge shows the number of pending requests, here 2.
        assertEquals("2", ((TextView) info.findViewById(R.id.tv_join_message_count)).getText().toString());
        info.findViewById(R.id.rl_apply_info).performClick();
        final CommuneApplyMessageActivity requests = AppHarness.startedScreen(info, CommuneApplyMessageActivity.class);
        final ListView list = (ListView) requests.findViewById(R.id.list);
        AppHarness.idleUntil(() -> list.getChildCount() == 2);
        // The newer request, 小赵's, is listed first, so 小王's is row 1.
        assertEquals("小赵", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Tapping the status of row 1 approves 小王, which adds a third member.
        list.getChildAt(1).findViewById(R.id.tv_status).performClick();
        AppHarness.idleUntil(() -> requests.getString(R.string.label_passed).equals(
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_status)).getText().toString()));
        assertEquals(3, commune.members.size());

        // Tapping the row body of 小赵's request deletes it instead of approving it.
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        AppHarness.idleUntil(() -> list.getChildCount() == 1);
        // The app's local database keeps only the requests still listed, so 小王's alone remains.
        List<JoinRequest> kept = ChengXieApp.dbUtils.findAll(Selector.from(JoinRequest.class));
        assertEquals(1, kept.size());
        assertEquals("小王", kept.get(0).getNickName());
    }

    @Test
    public void memberIsNotShownTheChairmansControls() throws Exception {
        UserInfo carol = AppHarness.register("13800000003", "小王");
        // Carol applies, is approved and made admin through the API, so the screens show a commune
        // with a chairman, an admin and bob.
        AppHarness.call("GET", "/commune/applyJoin?communeId=" + commune.id, carol.getToken(), null);
        // The request id 1 assumes carol's is the first join request the store has numbered.
        AppHarness.call("POST", "/commune/approveApplyJoin", boss.getToken(), "{\"id\":1}");
        AppHarness.call("POST", "/commune/setAdmins?communeId=" + commune.id, boss.getToken(), new long[]{carol.getId()});
        // Bob, a plain member, is the one looking at the screens.
        AppHarness.login("13800000002", "小李");
        CommuneInfoActivity info = info();
        // Of the exit, change-chair and disband buttons, a member sees only exit; project settings
        // and join requests stay hidden too.
        assertTrue(info.findViewById(R.id.btn_exit_commune).isShown());
        assertFalse(info.findViewById(R.id.btn_change_boss).isShown());
        assertFalse(info.findViewById(R.id.btn_disband_commune).isShown());
        assertFalse(info.findViewById(R.id.ll_project_setting).isShown());
        assertFalse(info.findViewById(R.id.rl_apply_info).isShown());
        info.findViewById(R.id.ll_commune_group).performClick();
        // For a member, tapping the notice starts no editor.
        assertNull(shadowOf(info).peekNextStartedActivityForResult());

        info.findViewById(R.id.rl_commune_name).performClick();
        CommuneNameEditActivity name = AppHarness.startedScreen(info, CommuneNameEditActivity.class);
        // The name editor opens read-only for a member, with its done button gone.
        assertFalse(name.findViewById(R.id.et_commune_name).isEnabled());
        assertEquals(View.GONE, done(name).getVisibility());
        info.findViewById(R.id.rl_commune_members).performClick();
        assertEquals(View.GONE, done(AppHarness.startedScreen(info, CommuneMemberSettingActivity.class)).getVisibility());
        info.findViewById(R.id.rl_permissions).performClick();
        PermissionSettingActivity permissions = AppHarness.startedScreen(info, PermissionSettingActivity.class);
        // The change-chair row and the second admin cell's avatar, after carol's cell, are not
        // shown to a member, so he cannot pick admins.
        assertFalse(permissions.findViewById(R.id.rl_change_boss).isShown());
        GridView admins = (GridView) permissions.findViewById(R.id.gv_commune_members);
        assertFalse(admins.getChildAt(1).findViewById(R.id.img_avatar).isShown());
        assertEquals(View.GONE, done(permissions).getVisibility());
    }
}
