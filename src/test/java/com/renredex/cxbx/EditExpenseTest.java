/*
 * Robolectric tests that drive the app's expense screens against the in-process backend started by
 * AppHarness, and check both what each screen shows and what BackendServer.store() holds
 * afterwards. Each test runs with the user signed in by setUp and a second registered user who
 * owns the communes and answers expenses through direct backend calls. Screens are built one at a
 * time with Robolectric.buildActivity from the intent the previous screen started, and submit
 * hands each form's result back to the main screen by hand. Offline behaviour is simulated by
 * clearing the shadow ConnectivityManager's active network and later restoring it.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renredex.cxbx.activity.AddPayOutActivity;
import com.renredex.cxbx.activity.AddPayOutMoneyActivity;
import com.renredex.cxbx.activity.EditInvoiceActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;
import com.torviro.mobile.helper.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E7 edit a draft or rejected expense and its invoices; E8 offline drafts; E9 delete and withdraw;
 * and the refusals these list actions show.
 */
@RunWith(RobolectricTestRunner.class)
public class EditExpenseTest {

    /**
     * The signed-in user whose expenses the tests create, edit and send.
     */
    private UserInfo me;
    /**
     * Registered but not signed in on the app; it creates communes and projects and replies to
     * expenses through direct backend calls.
     */
    private UserInfo boss;
    /**
     * The home screen built by the latest openHome; rowButton and submit read started activities
     * through it and deliver results to it.
     */
    private MainActivity main;
    /**
     * Root view of the pager's first fragment, which holds the hint text and the add button.
     */
    private View home;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000021", "小李");
        boss = AppHarness.register("13800000022", "老张");
    }

    @Test
    public void rejectedExpenseOpensWithItsValuesAndSavesTheEdit() throws Exception {
        // A commune owned by the chairman with the signed-in user as member, so the expense saved
        // below is processing rather than a draft.
        int communeId = commune("项目部");
        // The project call answers the new id as a string, hence parseInt.
        int projectId = Integer.parseInt(AppHarness.<String>call("POST", "/commune/addProject?communeId=" + communeId,
                boss.getToken(), AppHarness.body("name", "一期")));
        int id = expense("打车去机场", communeId, projectId);
        // Reply type 4 rejects the expense, which the list then shows with status 4.
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", id, "type", 4));
        openHome(1);
        assertEquals(4, expenseAt(0).getStatus());
        // On a rejected row the right button opens the edit form for result; its intent is kept so
        // submit can hand the result back under it.
        Intent opened = rowButton(0, R.id.btn_operation_right);
        final AddPayOutActivity edit = Robolectric.buildActivity(AddPayOutActivity.class, opened).setup().get();
        final Spinner project = (Spinner) edit.findViewById(R.id.sp_out_project);
        // The project spinner fills asynchronously; waiting for more than one entry and a
        // selection past position 0 means the saved project has been picked, not the first item.
        AppHarness.idleUntil(() -> project.getCount() > 1 && project.getSelectedItemPosition() > 0);
        // Runs main-looper tasks queued by that selection before the other fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("打车去机场", text(edit, R.id.et_note));
        // The amount field shows the 12.5 saved by expense().
        assertEquals("12.5", text(edit, R.id.et_pay_out));
        assertEquals("一期", ((Project) project.getSelectedItem()).getName());
        assertEquals("老张", text(edit, R.id.tv_receiver));

        // Resubmitting with a new note keeps project and receiver and, as the last wait shows,
        // brings the status back to 1.
        submit(edit, "打车去机场和返程", opened);
        Store.Expense saved = BackendServer.store().expenses.get(id);
        assertEquals("打车去机场和返程", saved.cause);
        assertEquals(projectId, saved.projectId);
        assertEquals(boss.getId(), saved.receiverId);
        // The list reloads after the result is handed back; polling avoids depending on when that
        // load lands.
        AppHarness.idleUntil(() -> expenseAt(0).getStatus() == 1);
    }

    @Test
    public void draftInvoicesAreEditedFromTheListAndSaved() throws Exception {
        // The draft is saved with this invoice key; its object is written 40 pixels wide under the
        // local OSS root so the editor can load it.
        String oldKey = "cxbx/expense/0123456789abcdef0123456789abcdef.jpg";
        picture(new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), oldKey), 40);
        // No communeId is sent, so this is a draft; the call answers its id as a string.
        String id = AppHarness.call("POST", "/expense/save", me.getToken(), AppHarness.body("expenseAmount", 8,
                "expenseCause", "买文具", "categoryId", 1004, "invoiceURLs", Arrays.asList(oldKey)));
        openHome(1);
        // The left invoice area of the draft row starts the invoice editor for result.
        row(0).findViewById(R.id.ll_left_invoice).performClick();
        AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        EditInvoiceActivity invoices = Robolectric.buildActivity(EditInvoiceActivity.class, opened).setup().get();
        GridView grid = (GridView) invoices.findViewById(R.id.gv_invoice);
        // Two tiles: the stored invoice and one more; tapping the second tile's picture offers the
        // camera, and a taken photo makes three.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_invoice).performClick();
        AppHarness.mediaScanner();
        AppHarness.clickInDialog(invoices.getString(R.string.label_take_photo));
        Intent camera = shadowOf(invoices).getNextStartedActivityForResult().intent;
        // No camera runs under Robolectric, so the photo is written at the path in takePhotoUri
        // before RESULT_OK is delivered.
        picture(new File(EditInvoiceActivity.takePhotoUri.getPath()), 40);
        shadowOf(invoices).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getCount());
        // The action-bar confirm button starts the expense form with a plain start, read below
        // with getNextStartedActivity.
        invoices.getActionBar().getCustomView().findViewById(R.id.btn_right1).performClick();

        final AddPayOutActivity edit = Robolectric.buildActivity(AddPayOutActivity.class,
                shadowOf(invoices).getNextStartedActivity()).setup().get();
        // The form loads the draft asynchronously; the note appearing shows its values are in.
        AppHarness.idleUntil(() -> "买文具".equals(text(edit, R.id.et_note)));
        // A null note keeps the loaded cause; the result goes back under the intent that opened
        // the invoice editor.
        submit(edit, null, opened);
        List<String> keys = BackendServer.store().expenses.get(Integer.parseInt(id)).invoiceKeys;
        // The old key stays first and the new photo is uploaded as a second key whose object
        // exists under the OSS root.
        assertEquals(2, keys.size());
        assertEquals(oldKey, keys.get(0));
        assertTrue(new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), keys.get(1)).isFile());
    }

    @Test
    public void offlineDraftsAreKeptEditedDeletedAndSentWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored, then cleared so the app sees no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openHome(0);
        // With no network the home tab shows the not-connected hint.
        assertEquals(main.getString(R.string.label_network_not_connected), text(home, R.id.tv_hint));
        // Three drafts: 12 traffic with a 40-wide photo, 36 food with a 60-wide photo, 5 food with
        // no photo.
        addOffline("12", R.id.radioButton_traffic, "出租车", 40);
        Thread.sleep(1000); // the camera names its file by the second
        addOffline("36", R.id.radioButton_food, "加班盒饭", 60);
        addOffline("5", R.id.radioButton_food, "矿泉水", 0);
        // The list shows the newest first, so the last draft added is at 0 and the first at 2.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("矿泉水", expenseAt(0).getExpenseCause());

        // Row 2 is the first draft; its right button opens it for editing.
        Intent opened = rowButton(2, R.id.btn_operation_right);
        AddPayOutActivity edit = Robolectric.buildActivity(AddPayOutActivity.class, opened).setup().get();
        assertEquals("出租车", text(edit, R.id.et_note));
        submit(edit, "出租车回家", opened);
        // An offline draft's delete button removes it at once; no confirm dialog is tapped.
        rowButton(position("矿泉水"), R.id.btn_delete);
        assertEquals(2, list().getAdapter().getCount());
        // The edited draft moves to the top of the list.
        assertEquals("出租车回家", expenseAt(0).getExpenseCause());
        // Nothing reached the backend while offline.
        assertTrue(BackendServer.store().expenses.isEmpty());

        // With the network back, leaving the tab and returning makes the app send the cached
        // drafts.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.rb_commune).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        // Both drafts must be stored and the "offline_cache" preference emptied to an empty JSON
        // array.
        AppHarness.idleUntil(() -> BackendServer.store().expenses.size() == 2
                && "[]".equals(SharePrefUtil.getString(main, "offline_cache", "")));
        // Keyed by cause, since the store's ids do not tell which draft is which.
        Map<String, Store.Expense> sent = new HashMap<String, Store.Expense>();
        for (Store.Expense each : BackendServer.store().expenses.values()) {
            sent.put(each.cause, each);
        }
        assertEquals(12, sent.get("出租车回家").amount, 0.001);
        // 1001 is the category the traffic button gave.
        assertEquals(1001, sent.get("出租车回家").categoryId);
        assertEquals(36, sent.get("加班盒饭").amount, 0.001);
        // each went out with its own photo: the OSS object of the one that is 40, resp. 60 wide
        assertEquals(40, width(sent.get("出租车回家").invoiceKeys));
        assertEquals(60, width(sent.get("加班盒饭").invoiceKeys));
        // the list was loaded while the photos uploaded; the next visit of the tab shows the sent drafts
        main.findViewById(R.id.rb_commune).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        // After the reload both rows carry positive backend ids.
        AppHarness.idleUntil(() -> list().getAdapter().getCount() == 2 && expenseAt(0).getId() > 0 && expenseAt(1).getId() > 0);
    }

    @Test
    public void draftWithAnUploadedPictureEditedOfflineIsSentWithThatPicture() throws Exception {
        String key = "cxbx/expense/0123456789abcdef0123456789abcdef.jpg";
        picture(new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), key), 40);
        // Saved online as a draft with one already-uploaded picture.
        AppHarness.call("POST", "/expense/save", me.getToken(), AppHarness.body("expenseAmount", 8,
                "expenseCause", "买文具", "categoryId", 1004, "invoiceURLs", Arrays.asList(key)));
        openHome(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is dropped after the list loaded, so the edit below is kept offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent opened = rowButton(position("买文具"), R.id.btn_operation_right);
        // Only the note changes; the picture stays the uploaded key.
        submit(Robolectric.buildActivity(AddPayOutActivity.class, opened).setup().get(), "买文具和胶水", opened);

        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.rb_commune).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        // Sending is done once the "offline_cache" preference is back to an empty JSON array.
        AppHarness.idleUntil(() -> "[]".equals(SharePrefUtil.getString(main, "offline_cache", "")));
        Map<String, Store.Expense> sent = new HashMap<String, Store.Expense>();
        for (Store.Expense each : BackendServer.store().expenses.values()) {
            sent.put(each.cause, each);
        }
        // The sent expense names exactly the same single key, not a new upload.
        assertEquals(Arrays.asList(key), sent.get("买文具和胶水").invoiceKeys);
    }

    @Test
    public void draftIsDeletedAndProcessingExpenseWithdrawn() throws Exception {
        // Saved without a commune: a draft.
        int draft = expense("作废的单子", 0, 0);
        // Saved in a commune: processing, and the newer one, so row 0 of the list.
        int processing = expense("报销路费", commune("项目部"), 0);
        openHome(2);
        // On a processing row the right button withdraws after a confirm dialog.
        rowButton(0, R.id.btn_operation_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Withdrawing sets status 0 both in the list and in the store.
        AppHarness.idleUntil(() -> expenseAt(0).getStatus() == 0);
        assertEquals(0, BackendServer.store().expenses.get(processing).status);

        // Row 1 is the draft; deleting it also asks for confirmation.
        rowButton(1, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> list().getAdapter().getCount() == 1);
        assertFalse(BackendServer.store().expenses.containsKey(draft));
    }

    @Test
    public void refusedOrUnsentDeleteAndWithdrawShowWhy() throws Exception {
        int draft = expense("作废的单子", 0, 0);
        int processing = expense("报销路费", commune("项目部"), 0);
        openHome(2);
        // meanwhile the chairman approved it and the draft was deleted on another phone
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", processing, "type", 1));
        AppHarness.call("POST", "/expense/delete", me.getToken(), AppHarness.body("id", draft));
        // Withdrawing the approved expense shows the server's refusal text as a toast.
        rowButton(0, R.id.btn_operation_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> "只能撤回处理中的账单".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting a draft the server no longer has shows the delete-failed toast and leaves both
        // rows.
        rowButton(1, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> main.getString(R.string.toast_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list().getAdapter().getCount());

        // Port 1 on localhost refuses connections, so the next call ends in the server-error
        // toast.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1/cxbx";
        rowButton(1, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> main.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Without a network the withdraw is refused at once, with no confirm dialog to tap and no
        // wait before the check.
        rowButton(0, R.id.btn_operation_right);
        assertEquals(main.getString(R.string.toast_no_network_connected), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private int commune(String name) {
        // The chairman creates a commune with the signed-in user as its member; the numeric id is
        // returned.
        return AppHarness.<Number>call("POST", "/commune/create", boss.getToken(),
                AppHarness.body("name", name, "memberIds", Arrays.asList(me.getId()))).intValue();
    }

    /** My expense of 12.5 (traffic) to the chairman: a draft without a commune, else processing. */
    private int expense(String cause, int communeId, int projectId) {
        // communeId 0 means no commune; the call answers the new id as a string.
        return Integer.parseInt(AppHarness.<String>call("POST", "/expense/save", me.getToken(), AppHarness.body(
                "expenseAmount", 12.5, "expenseCause", cause, "communeId", communeId, "projectId", projectId,
                "categoryId", 1001, "receiverId", boss.getId())));
    }

    private void openHome(final int rows) throws Exception {
        // Built fresh through the full lifecycle, so the list is loaded from the backend again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the pager adapter is the home fragment.
        home = ((TabFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.content_container)).getAdapter()).getItem(0).getView();
        // Passes once the list holds at least rows entries; more also pass.
        AppHarness.idleUntil(() -> list().getAdapter().getCount() >= rows);
    }

    private ListView list() {
        return AppHarness.homeList(main);
    }

    private Expense expenseAt(int position) {
        return (Expense) list().getAdapter().getItem(position);
    }

    /**
     * Returns the first row with that cause; the loop has no upper bound, so the cause must be
     * listed.
     */
    private int position(String cause) {
        for (int i = 0; ; i++) {
            if (cause.equals(expenseAt(i).getExpenseCause())) {
                return i;
            }
        }
    }

    private View row(int position) {
        return AppHarness.row(list(), position);
    }

    /** Opens the row's buttons with its status button (unless open) and taps one; gives the screen it opened, if any. */
    private Intent rowButton(int position, int button) {
        // The status button shows the row's buttons; it is tapped only when the model says they
        // are closed.
        if (!expenseAt(position).isOpen()) {
            row(position).findViewById(R.id.btn_status).performClick();
        }
        row(position).findViewById(button).performClick();
        // Lets click handlers that posted to the main looper run, so a started activity or dialog
        // exists.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Null when the button started nothing for result, as delete and withdraw do.
        return started == null ? null : started.intent;
    }

    /** The add button, the keypad (amount and category), a photo that wide (0: none) and the note, submitted without a network. */
    private void addOffline(String amount, int category, String note, int photoWidth) throws Exception {
        home.findViewById(R.id.civ_add).performClick();
        // Lets whatever the add button posted, up to a second ahead, run before the started intent
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        AddPayOutActivity form = Robolectric.buildActivity(AddPayOutActivity.class, opened).setup().get();
        form.findViewById(R.id.et_pay_out).performClick();
        Intent keypad = shadowOf(form).getNextStartedActivityForResult().intent;
        AddPayOutMoneyActivity pad = Robolectric.buildActivity(AddPayOutMoneyActivity.class, keypad).setup().get();
        for (char key : amount.toCharArray()) {
            // Each character taps the keypad button whose resource id is member_btn_ plus that
            // character, so "12" taps member_btn_1 then member_btn_2.
            pad.findViewById(pad.getResources().getIdentifier("member_btn_" + key, "id", pad.getPackageName())).performClick();
        }
        pad.findViewById(category).performClick();
        pad.findViewById(R.id.member_btn_done).performClick();
        // The keypad's result is handed to the form by hand, since Robolectric passes none between
        // separately built activities.
        shadowOf(form).receiveResult(keypad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        if (photoWidth > 0) {
            form.findViewById(R.id.iv_camera).performClick();
            AppHarness.mediaScanner();
            AppHarness.clickInDialog(form.getString(R.string.label_take_photo));
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            // The photo goes to the camera intent's EXTRA_OUTPUT path at the given width, so each
            // draft's upload can later be told apart by width.
            picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photoWidth);
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        }
        submit(form, note, opened);
    }

    /** Types the note (if given), taps submit a moment later and hands the form's result to the home screen. */
    private void submit(final AddPayOutActivity form, String note, Intent opened) throws Exception {
        if (note != null) {
            ((EditText) form.findViewById(R.id.et_note)).setText(note);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        form.findViewById(R.id.btn_submit).performClick();
        // The form finishes once it has saved, online or into the offline cache.
        AppHarness.idleUntil(form::isFinishing);
        // Hands the form's result to main under the intent that opened the flow, as a real return
        // would.
        shadowOf(main).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static String text(Object screen, int id) {
        // Takes an Activity or a View; any other object fails the cast to View.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The width of the one OSS object that these keys name. */
    private static int width(List<String> keys) {
        // Fails the test unless exactly one key was sent.
        assertEquals(1, keys.size());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so outWidth is set without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), keys.get(0)).getPath(), bounds);
        return bounds.outWidth;
    }

    private static void picture(File file, int width) throws Exception {
        // Parent folders are made first; the picture is width by 30 pixels, JPEG at quality 90.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
