/*
 * Drives the join-a-commune screens against the server replacement and checks that each failure
 * ends with the expected toast, and no new screen or stored commune. setUp gives each test a fresh
 * harness. It logs in me, who is stored as the app's user, and only registers boss, whose communes
 * and QR codes come from direct server calls. CommuneTabTest helpers open the commune tab, its add
 * menu and the scanner, and search() is shared by the search case. The last test checks that a
 * scanned commune's name still loads after the server has expired every token.
 */
package com.renredex.cxbx;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.cxbx.activity.AddCommuneActivity;
import com.renredex.cxbx.activity.FTFAddCommuneActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.ScanActivity;
import com.renredex.cxbx.activity.ScanResultActivity;
import com.renredex.cxbx.activity.SearchResultActivity;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The error paths of joining a commune: a search with no match, a refused application, a
 * face-to-face code that fails, a picture that holds no commune's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class CommuneJoinErrorsTest {

    private UserInfo me;
    /**
     * Registered only, never stored in the app, so no screen acts as boss.
     */
    private UserInfo boss;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000001", "小王");
        boss = AppHarness.register("13800000002", "老李");
    }

    /**
     * Opens the search screen from the add menu, submits the key, and waits for either a toast or
     * a started screen, the two ways a search ends. The caller tells them apart.
     */
    private static AddCommuneActivity search(MainActivity main, String key) throws Exception {
        final AddCommuneActivity add = Robolectric.buildActivity(AddCommuneActivity.class,
                CommuneTabTest.addMenu(main, R.id.ll_add_search)).setup().get();
        ((EditText) add.findViewById(R.id.et_seatch_text)).setText(key);
        add.findViewById(R.id.iv_search).performClick();
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(add).peekNextStartedActivity() != null);
        return add;
    }

    @Test
    public void searchWithoutMatchAndRefusedApplication() throws Exception {
        int id = CommuneTabTest.createCommune(boss, "读书会");
        MainActivity main = CommuneTabTest.communeTab();
        AddCommuneActivity none = search(main, "登山");
        // With no match, the screen toasts and starts nothing. getNextStartedActivity gives null
        // when no screen was started.
        assertEquals(none.getString(R.string.toast_no_search_result), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());

        // me applies directly at the server first, so the tap in the search results below is a
        // second application for the same commune.
        AppHarness.call("GET", "/commune/applyJoin?communeId=" + id, me.getToken(), null);
        // Without clearing, the first search's toast would already satisfy search()'s wait, and it
        // would return before the second search answered.
        ShadowToast.reset();
        AddCommuneActivity add = search(main, "读书");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_search_result);
        // Row 0 is the only commune matched by the key.
        list.getAdapter().getView(0, null, list).performClick();
        AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经申请过了，请等待审核", ShadowToast.getTextOfLatestToast());
        // The server holds just the direct application; the repeated one from the screen added
        // nothing.
        assertEquals(1, BackendServer.store().joinRequests.size());
    }

    @Test
    public void faceToFaceCodeThatFails() throws Exception {
        ActivityController<FTFAddCommuneActivity> controller = Robolectric.buildActivity(FTFAddCommuneActivity.class,
                CommuneTabTest.addMenu(CommuneTabTest.communeTab(), R.id.ll_add_f2fcreate)).setup();
        FTFAddCommuneActivity ftf = controller.get();
        // Every digit box of the face-to-face code is filled before the members grid loads.
        int[] boxes = {R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4};
        for (int box : boxes) {
            ((EditText) ftf.findViewById(box)).setText("4");
        }
        final GridView grid = (GridView) ftf.findViewById(R.id.gv_commune_members);
        // Waits for the screen's first server answer to fill the members grid before the server's
        // rooms are emptied.
        AppHarness.idleUntil(() -> grid.getAdapter() != null);
        // With the rooms gone, the create step for this code fails on the server.
        BackendServer.store().rooms.clear();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ftf.findViewById(R.id.btn_create).performClick();
        // showedToast checks every toast shown so far, not only the latest, so a later toast
        // cannot hide this one.
        AppHarness.idleUntil(() -> ShadowToast.showedToast(ftf.getString(R.string.toast_create_failed)));
        // After a failed create, the screen stays open and no commune is stored.
        assertFalse(ftf.isFinishing());
        assertTrue(BackendServer.store().communes.isEmpty());
        // Finishes the lifecycle, so the screen's teardown runs within this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void pictureWithoutCommuneQrCode() throws Exception {
        // This code is made for me with no communeId, so it names no commune.
        String myCode = AppHarness.call("GET", "/getQRCode?type=1", me.getToken(), null);
        ScanActivity scan = CommuneTabTest.scan(CommuneTabTest.communeTab(), myCode);
        assertEquals(scan.getString(R.string.toast_qr_code_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
        // The scanner rejects the code by toasting, starting nothing and finishing itself.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scannedCommuneLoadsAfterTokenExpired() throws Exception {
        int id = CommuneTabTest.createCommune(boss, "球队");
        // This is the commune's code, asked for with boss's token and the communeId.
        String code = AppHarness.call("GET", "/getQRCode?communeId=" + id + "&type=2", boss.getToken(), null);
        ScanActivity scan = CommuneTabTest.scan(CommuneTabTest.communeTab(), code);
        // Tokens expire after the scan but before the result screen is built. The result screen's
        // first request therefore goes out with a dead token, and the wait below passes only if
        // the commune name still arrives.
        BackendServer.expireTokens();
        final ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        AppHarness.idleUntil(() -> "球队".contentEquals(((TextView) result.findViewById(R.id.tv_name)).getText()));
    }
}
