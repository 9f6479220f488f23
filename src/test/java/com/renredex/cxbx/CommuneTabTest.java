package com.renredex.cxbx;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.cxbx.activity.AddCommuneActivity;
import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.CommuneInfoActivity;
import com.renredex.cxbx.activity.CreateCommuneActivity;
import com.renredex.cxbx.activity.FTFAddCommuneActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.ScanActivity;
import com.renredex.cxbx.activity.ScanResultActivity;
import com.renredex.cxbx.activity.SearchResultActivity;
import com.renredex.cxbx.activity.SpeciaUserInfoActivity;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * C1-C5: the commune tab lists my communes and followed members; its add menu creates a commune,
 * creates and joins one face to face, searches and applies, scans a QR code and applies.
 */
@RunWith(RobolectricTestRunner.class)
public class CommuneTabTest {

    private UserInfo me;
    private UserInfo boss;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000001", "小王");
        boss = AppHarness.register("13800000002", "老李");
    }

    /** MainActivity on its commune tab, once the list has loaded. */
    static MainActivity communeTab() throws Exception {
        // MainActivity opens on another tab; tapping the second panel must move the pager to page
        // 1.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mian_tabpanel_2).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.content_container)).getCurrentItem());
        final ListView list = (ListView) main.findViewById(R.id.lv_commune_list);
        // Loading ends either with an adapter set or with the list hidden, which the tab does when
        // there is no commune.
        AppHarness.idleUntil(() -> list.getAdapter() != null || list.getVisibility() == View.GONE);
        return main;
    }

    /** Taps the tab's add button and a row of its menu; gives the screen it starts. */
    static Intent addMenu(MainActivity main, int row) {
        main.findViewById(R.id.ib_more).performClick();
        // The add button shows a dialog menu; the row id picks which screen it starts.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return next(main);
    }

    /** The screen that this one started for a result (taken off both of Robolectric's lists). */
    static Intent next(Activity activity) {
        // A screen started for a result is recorded on both of Robolectric's started lists, so the
        // plain one is drained too; the screen must have been started for a result, or the second
        // call gives null.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static int createCommune(UserInfo chairman, String name) {
        // Only a name is sent, so the commune starts with no members but its chairman.
        return ((Number) AppHarness.call("POST", "/commune/create", chairman.getToken(),
                Collections.singletonMap("name", name))).intValue();
    }

    @Test
    public void c1TabListsMyCommunesAndFollowedMembers() throws Exception {
        int id = createCommune(boss, "周末旅行");
        AppHarness.call("POST", "/commune/applyJoin?communeId=" + id, me.getToken(), null);
        // The store's first join request is mine, the only one made so far.
        AppHarness.call("POST", "/commune/approveApplyJoin", boss.getToken(),
                Collections.singletonMap("id", BackendServer.store().joinRequests.get(0).id));
        // Following boss puts him in the tab's avatar gallery.
        AppHarness.call("POST", "/user/addAttention", me.getToken(), Collections.singletonMap("attentionId", boss.getId()));

        MainActivity main = communeTab();
        ListView list = (ListView) main.findViewById(R.id.lv_commune_list);
        assertEquals(1, list.getAdapter().getCount());
        // With a null convertView the adapter builds a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末旅行", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent ledger = next(main);
        assertEquals(CommuneDetailActivity.class.getName(), ledger.getComponent().getClassName());
        // The ledger gets the commune id as a long extra; the int id is widened for the
        // comparison.
        assertEquals(id, ledger.getLongExtra("communeId", -1));

        LinearLayout gallery = (LinearLayout) main.findViewById(R.id.avatar_gallery);
        assertEquals("老李", ((TextView) gallery.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        gallery.getChildAt(0).findViewById(R.id.img_avatar).performClick();
        Intent member = next(main);
        assertEquals(SpeciaUserInfoActivity.class.getName(), member.getComponent().getClassName());
        // The extra is compared boxed, so it must have been stored as a long.
        assertEquals((long) boss.getId(), member.getExtras().get("member"));
    }

    /** The phone's contacts: two numbers of users, two of nobody yet. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row has one value, so a query
            // must ask for a single column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"138 0000 0002"});
            cursor.addRow(new Object[]{"139-0000-0009"});
            cursor.addRow(new Object[]{"138 0000 0003"});
            cursor.addRow(new Object[]{"139-0000-0008"});
            return cursor;
        }

        /**
         * Everything but query is a stub that changes nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void c2CreateCommuneWithContacts() throws Exception {
        // Registered under the contacts authority, so the create screen's contact query reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppHarness.register("13800000003", "小赵");
        MainActivity main = communeTab();
        Intent intent = addMenu(main, R.id.ll_add_create);
        final CreateCommuneActivity create = Robolectric.buildActivity(CreateCommuneActivity.class, intent).setup().get();
        final ListView users = (ListView) create.findViewById(R.id.lv_member_installed);
        final ListView others = (ListView) create.findViewById(R.id.lv_member_uninstalled);
        // The two registered numbers are listed as users; the wait ends when both are in.
        AppHarness.idleUntil(() -> users.getAdapter().getCount() == 2);
        for (ListView contacts : new ListView[]{users, others}) {
            // the first row checked, its view then reused for the second row as the list does on a scroll
            View row = contacts.getAdapter().getView(0, null, contacts);
            ((CheckBox) row.findViewById(R.id.cb_add)).setChecked(true);
            contacts.getAdapter().getView(1, row, contacts);
            // After reuse the box is unchecked, so the checked state follows the row position, not
            // the view.
            assertFalse(((CheckBox) row.findViewById(R.id.cb_add)).isChecked());
        }
        ((EditText) create.findViewById(R.id.et_commune_name)).setText("装修账本");
        // On this screen the done button is in the screen's own layout, not the action bar.
        create.findViewById(R.id.btn_right1).performClick();
        AppHarness.idleUntil(create::isFinishing);

        Store.Commune commune = BackendServer.store().communes.values().iterator().next();
        assertEquals("装修账本", commune.name);
        // Two members: me and the checked registered user.
        assertEquals(2, commune.members.size());
        assertEquals(1, BackendServer.store().mobileInvites.size());
        // The checked non-user row becomes one invite, stored with spaces and dashes removed, so
        // 139-0000-0009 is sent as 13900000009.
        assertEquals("13900000009", BackendServer.store().mobileInvites.get(0).mobile);
        // Passing the result to main makes the tab reload and list the new commune.
        shadowOf(main).receiveResult(intent, shadowOf(create).getResultCode(), null);
        final ListView list = (ListView) main.findViewById(R.id.lv_commune_list);
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void c3FaceToFaceCreateAndJoin() throws Exception {
        MainActivity main = communeTab();
        ActivityController<FTFAddCommuneActivity> controller =
                Robolectric.buildActivity(FTFAddCommuneActivity.class, addMenu(main, R.id.ll_add_f2fcreate)).setup();
        final FTFAddCommuneActivity ftf = controller.get();
        // The screen is sent to the background and brought back before any code is entered.
        controller.pause().stop().restart().start().resume();
        int[] boxes = {R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4};
        for (int i = 0; i < 4; i++) {
            ((EditText) ftf.findViewById(boxes[i])).setText(String.valueOf(i + 5));
        }
        final GridView grid = (GridView) ftf.findViewById(R.id.gv_commune_members);
        AppHarness.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Boss enters the same code through the API, so the next poll should add him.
        AppHarness.call("POST", "/commune/f2fCreate", boss.getToken(), Collections.singletonMap("quickCode", "5678"));
        Thread.sleep(4500); // two polls fall due before the first answer is taken
        AppHarness.idleUntil(() -> grid.getAdapter().getCount() == 3);
        // A further wait and idle confirm that a later poll does not add him a second time.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Creating closes this screen and starts the new commune's info page for a result.
        ftf.findViewById(R.id.btn_create).performClick();
        AppHarness.idleUntil(ftf::isFinishing);
        controller.pause().stop().destroy();
        Intent info = next(ftf);
        assertEquals(CommuneInfoActivity.class.getName(), info.getComponent().getClassName());
        Map<String, Object> joined = AppHarness.call("POST", "/commune/f2fJoin", boss.getToken(),
                Collections.singletonMap("quickCode", "5678"));
        // Boss's join with the same code lands in the commune the info page was opened for.
        assertEquals(info.getLongExtra("communeId", -1), ((Number) joined.get("id")).longValue());
        Store.Commune commune = BackendServer.store().communes.values().iterator().next();
        assertEquals(2, commune.members.size());
        // The one who pressed create is chairman, role 1.
        assertEquals(1, BackendServer.store().member(commune, me.getId()).roleId);
    }

    @Test
    public void c4SearchAndApply() throws Exception {
        int id = createCommune(boss, "读书会");
        MainActivity main = communeTab();
        final AddCommuneActivity add = Robolectric.buildActivity(AddCommuneActivity.class, addMenu(main, R.id.ll_add_search)).setup().get();
        ((EditText) add.findViewById(R.id.et_seatch_text)).setText("读书");
        add.findViewById(R.id.iv_search).performClick();
        AppHarness.idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView list = (ListView) result.findViewById(R.id.lv_search_result);
        // Tapping the status of the first result sends my join request; the toast names the
        // commune.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).performClick();
        AppHarness.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("读书会"));

        List<Map<String, Object>> requests = AppHarness.call("GET", "/commune/listJoinRequest?communeId=" + id, boss.getToken(), null);
        // The server lists the requester's id as a string.
        assertEquals(String.valueOf(me.getId()), requests.get(0).get("memberUser"));
    }

    /** Hands ScanActivity's camera request the picture of the QR code at that URL. */
    static ScanActivity scan(MainActivity main, String qrUrl) throws Exception {
        // Prepared before ScanActivity starts, since the screen sends a camera request with an
        // output file as soon as it is set up.
        AppHarness.mediaScanner();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, addMenu(main, R.id.ll_add_scan)).setup().get();
        Intent camera = next(scan);
        // The camera request names the file the picture must be written to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = new URL(qrUrl).openStream()) {
            // The QR image is downloaded from the server's URL and written where the camera would
            // have saved it.
            Files.write(new File(output.getPath()).toPath(), in.readAllBytes());
        }
        // Returning RESULT_OK makes the screen read and decode that file.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        return scan;
    }

    @Test
    public void c5ScanCommuneQrCodeAndApply() throws Exception {
        int id = createCommune(boss, "球队");
        // type=2 asks for the commune's QR code; the server returns its image URL.
        String qrUrl = AppHarness.call("GET", "/getQRCode?communeId=" + id + "&type=2", boss.getToken(), null);
        ScanActivity scan = scan(communeTab(), qrUrl);
        // A decoded commune code starts ScanResultActivity with a plain start.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());

        final ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, next).setup().get();
        // The result screen loads the commune's name asynchronously; contentEquals compares it
        // with the CharSequence the view holds.
        AppHarness.idleUntil(() -> "球队".contentEquals(((TextView) result.findViewById(R.id.tv_name)).getText()));
        result.findViewById(R.id.btn_join).performClick();
        AppHarness.idleUntil(() -> result.getString(R.string.toast_apply_join_success).equals(ShadowToast.getTextOfLatestToast()));
        Store.JoinRequest request = BackendServer.store().joinRequests.get(0);
        assertEquals(id, request.communeId);
        // The request records both the commune and me as the applicant.
        assertEquals(me.getId(), request.userId);
    }
}
