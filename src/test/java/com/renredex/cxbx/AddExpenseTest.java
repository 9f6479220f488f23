/*
 * Robolectric tests that drive the expense form as a user would. The form is opened from the home
 * tab's add button and filled in through the keypad screen, the date and time pickers, the
 * receiver screen, and the camera, gallery and voice screens. Each test then checks what
 * BackendServer's store saved and what the home list shows. setUp starts AppHarness, registers
 * Gallery as the media store provider and prepares two users. The helpers at the bottom each stand
 * for one step a person takes. Screens that were started for a result are built or found from the
 * intent issued, and their results are handed back with handBack. Waits poll a condition through
 * AppHarness.idleUntil.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.iflytek.cloud.SpeechUnderstander;
import com.renredex.cxbx.activity.AddPayOutActivity;
import com.renredex.cxbx.activity.AddPayOutMoneyActivity;
import com.renredex.cxbx.activity.ChoiceInvoiceActivity;
import com.renredex.cxbx.activity.ChoiceInvoiceGroupActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.ReceiverActivity;
import com.renredex.cxbx.activity.RecordingActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ImageGroup;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;
import com.renredex.cxbx.view.datetimepicker.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.renredex.cxbx.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E3-E6: adding an expense from the home tab by typing, with invoices from the camera or the
 * gallery, by voice and by shaking the phone; and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AddExpenseTest {

    /**
     * This user is logged in, added as a member of the commune and used for the test's own direct
     * expense save.
     */
    private UserInfo me;
    private UserInfo boss;
    /**
     * main is replaced by each openHome; submit, speak and handBackPhoto then work with whichever
     * MainActivity was opened last.
     */
    private MainActivity main;
    /**
     * The tests add picture paths to this provider so that the gallery screens can list them.
     */
    private Gallery gallery;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to Gallery.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        me = AppHarness.login("13800000201", "小李");
        boss = AppHarness.register("13800000202", "老王");
    }

    @Test
    public void typedExpenseIsSavedAndHeadsTheList() throws Exception {
        // The commune is created by boss with me as a member; its id comes back as a Number.
        int trip = AppHarness.<Number>call("POST", "/commune/create", boss.getToken(),
                AppHarness.body("name", "差旅", "memberIds", new int[]{me.getId()})).intValue();
        // The project id comes back as a string and is parsed.
        int project = Integer.parseInt(AppHarness.<String>call("POST", "/commune/addProject?communeId=" + trip,
                boss.getToken(), AppHarness.body("name", "北京出差")));
        // An expense saved up front makes the form's save the second one in the store, read back
        // with get(2), and puts a row in the list for it to head.
        AppHarness.call("POST", "/expense/save", me.getToken(), AppHarness.body("expenseAmount", 9, "expenseCause", "午饭"));
        // The saved address is expected to be this longitude and latitude joined by a comma.
        LocationClient.setPlace(116.4, 39.91);
        AddPayOutActivity form = openForm();

        typeAmount(form, "35.5", R.id.radioButton_food);
        // The keypad's 35.5 is shown with two decimals.
        assertEquals("35.50", text(form, R.id.et_pay_out));
        long picked = pickTime(form, 8, 5);
        final Spinner communes = (Spinner) form.findViewById(R.id.sp_commune_name);
        // The commune spinner is filled later, so this waits until it holds two entries and then
        // picks the second.
        AppHarness.idleUntil(() -> communes.getCount() == 2);
        communes.setSelection(1);
        idle();
        ((Spinner) form.findViewById(R.id.sp_out_project)).setSelection(1);
        idle();
        // The receiver list is expected to hold the commune's two members.
        ReceiverActivity receivers = openReceivers(form, 2);
        ListView people = (ListView) receivers.findViewById(R.id.lv_receiver);
        for (int i = 0; i < people.getCount(); i++) {
            if (((Member) people.getItemAtPosition(i)).getId() == boss.getId()) {
                // The boss's checkbox is clicked on a fresh row view from the adapter.
                people.getAdapter().getView(i, null, people).findViewById(R.id.cb_checked).performClick();
            }
        }
        // a device gives the search field the focus; Robolectric's activity tells its own
        shadowOf(receivers).setCurrentFocus(receivers.findViewById(R.id.et_receiver));
        // The right-hand title button confirms the choice and finishes the receiver screen.
        receivers.findViewById(R.id.btn_right1).performClick();
        handBack(receivers, form);
        assertEquals("老王", text(form, R.id.tv_receiver));
        submit(form, "去机场");

        Store.Expense saved = BackendServer.store().expenses.get(2);
        assertEquals(35.5, saved.amount, 0.001);
        // The food category is expected to be saved as 1002.
        assertEquals(1002, saved.categoryId);
        assertEquals(trip, saved.communeId);
        assertEquals(project, saved.projectId);
        assertEquals(boss.getId(), saved.receiverId);
        assertEquals("116.4,39.91", saved.address);
        // Seconds from pickTime; the time picked in the picker is the one saved.
        assertEquals(picked, saved.expenseTime);
        AppHarness.idleUntil(() -> rows().getCount() == 2);
        // Row 0 is the new expense, so the newest expense heads the list.
        assertEquals("去机场", ((Expense) rows().getItemAtPosition(0)).getExpenseCause());
    }

    @Test
    public void invoicesFromCameraAndGalleryAreUploadedWithTheSave() throws Exception {
        AddPayOutActivity form = openForm();
        form.findViewById(R.id.iv_camera).performClick();
        // The camera icon offers a choice dialog; taking a photo leads to the camera intent that
        // handBackPhoto answers.
        AppHarness.clickInDialog(form.getString(R.string.label_take_photo));
        handBackPhoto(form);
        typeAmount(form, "12", R.id.radioButton_traffic);
        submit(form, "车票");

        // The folder's name, DCIM, is the group path expected back from the gallery screen.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        gallery.paths.add(picture(new File(folder, "a.jpg")));
        gallery.paths.add(picture(new File(folder, "b.jpg")));
        // Without mounted external storage the gallery path is not expected to proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form = openForm();
        form.findViewById(R.id.iv_camera).performClick();
        AppHarness.clickInDialog(form.getString(R.string.label_choose_from_the_gallery));
        ChoiceInvoiceGroupActivity folders = AppHarness.startedScreen(form, ChoiceInvoiceGroupActivity.class);
        final GridView groups = (GridView) folders.findViewById(R.id.gv);
        // The grid's adapter is set later, so both its presence and its single folder are awaited.
        AppHarness.idleUntil(() -> groups.getAdapter() != null && groups.getCount() == 1);
        assertEquals("DCIM", ((ImageGroup) groups.getItemAtPosition(0)).getPath());
        groups.performItemClick(null, 0, 0);
        ChoiceInvoiceActivity pictures = AppHarness.startedScreen(folders, ChoiceInvoiceActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.gv);
        for (int i = 0; i < 2; i++) {
            // Clicking the item frames of the first two cells selects both pictures.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.choice_item_fl).performClick();
        }
        pictures.findViewById(R.id.btn_right1).performClick();
        // Results go back in the order the screens were opened: pictures to folders, then folders
        // to the form.
        handBack(pictures, folders);
        handBack(folders, form);
        typeAmount(form, "88", R.id.radioButton_office);
        submit(form, "两张发票");

        // each save names its pictures' OSS objects; the list shows a thumbnail for each expense
        assertEquals(1, BackendServer.store().expenses.get(1).invoiceKeys.size());
        // The first save, from the camera, carries one key; the second carries the two gallery
        // pictures.
        List<String> keys = BackendServer.store().expenses.get(2).invoiceKeys;
        assertEquals(2, keys.size());
        for (String key : keys) {
            // Each uploaded object is expected as a file under the directory named by the oss.root
            // system property and the bucket name.
            assertTrue(key, new File(System.getProperty("oss.root") + "/" + Constants.ALI_BUCKET_NAME, key).isFile());
        }
        // Both rows must show an invoice thumbnail once loading finishes.
        AppHarness.idleUntil(() -> rows().getCount() == 2 && thumbnail(0) && thumbnail(1));
    }

    @Test
    public void spokenWordsBecomeTheAmountCategoryAndNote() throws Exception {
        // The arguments are the heard sentence, the amount and the category the speech
        // understander reports.
        SpeechUnderstander.setHeardText("住酒店花了320元", "320", "住宿");
        // A long press on the add button opens the voice screen from main.
        openHome().findViewById(R.id.civ_add).performLongClick();
        // No earlier voice screen exists yet, so nothing is destroyed during this recording.
        ActivityController<RecordingActivity> first = speak(main, null);
        handBack(first.get(), main);
        AddPayOutActivity form = AppHarness.startedScreen(main, AddPayOutActivity.class);
        assertEquals("住酒店花了320元", text(form, R.id.et_note));
        assertEquals("320", text(form, R.id.et_pay_out));
        // The accommodation category shows its checked icon, created from this resource id.
        assertEquals(R.drawable.category_commadation_checked, shadowOf(((ImageView)
                form.findViewById(R.id.iv_pay_put_category)).getDrawable()).getCreatedFromResId());

        // The second recording hears only the words to append to the note.
        SpeechUnderstander.setHeardText("，两晚");
        form.findViewById(R.id.iv_volume).performClick();
        // The first voice screen is destroyed while this one listens; the note must still be
        // appended once, not lost.
        handBack(speak(form, first).get(), form);
        assertEquals("住酒店花了320元，两晚", text(form, R.id.et_note));
        submit(form, null);
        Store.Expense saved = BackendServer.store().expenses.get(1);
        assertEquals("住酒店花了320元，两晚", saved.cause);
        assertEquals(320, saved.amount, 0.001);
        // Accommodation is expected to be saved as 1003.
        assertEquals(1003, saved.categoryId);
    }

    @Test
    public void spokenAmountInWordsIsLeftToTheKeypadAndSpinnerTouchesNeedNoFocus() throws Exception {
        // Here the amount comes in words rather than digits, so the form must leave the amount
        // empty.
        SpeechUnderstander.setHeardText("打车花了三十元", "三十", "交通");
        openHome().findViewById(R.id.civ_add).performLongClick();
        handBack(speak(main, null).get(), main);
        AddPayOutActivity form = AppHarness.startedScreen(main, AddPayOutActivity.class);
        long t = SystemClock.uptimeMillis();
        // A down event on the commune spinner comes before any field has focus and must not break
        // the form.
        form.findViewById(R.id.sp_commune_name).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ((EditText) form.findViewById(R.id.et_note)).setText("打车");
        press(form, R.id.btn_submit);
        // The spoken amount in words was not filled in, so the empty-amount check fires.
        assertEquals(form.getString(R.string.toast_payout_money_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keypadSumsLargeAmountsToTheCent() throws Exception {
        AddPayOutActivity form = openForm();
        form.findViewById(R.id.et_pay_out).performClick();
        AddPayOutMoneyActivity pad = AppHarness.startedScreen(form, AddPayOutMoneyActivity.class);
        // After the second plus the running total is shown: 9000000 + 1000000.7 = 10000000.7.
        keys(pad, "9000000+1000000.7+");
        assertEquals("10000000.7", text(pad, R.id.tv_add_payout_money));
        keys(pad, "1.05");
        pad.findViewById(R.id.member_btn_done).performClick();
        handBack(pad, form);
        // The pending 1.05 is added on done: 10000000.7 + 1.05 = 10000001.75, exact to the cent.
        assertEquals("10000001.75", text(form, R.id.et_pay_out));
    }

    @Test
    public void shakingThePhoneOpensTheCameraAndItsPictureTheForm() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Robolectric's sensor manager lists only the sensors added to it.
        shadowOf(sensors).addSensor(accelerometer);
        openHome();
        for (int i = 0; i < 10; i++) {
            // Ten readings with a magnitude of about 20.6 m/s², roughly twice gravity, are
            // expected to count as a shake.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{18, 2, 9.8f}).build());
        }
        idle();
        // The camera was started from main, so the photo is handed back to main.
        String photo = handBackPhoto(main);
        AddPayOutActivity form = AppHarness.startedScreen(main, AddPayOutActivity.class);
        // The form gets the photo's path through the invoices extra.
        assertEquals(photo, form.getIntent().getStringExtra("invoices"));
        typeAmount(form, "6", R.id.radioButton_other);
        submit(form, "停车");
        assertEquals(1, BackendServer.store().expenses.get(1).invoiceKeys.size());
    }

    @Test
    public void formRefusesNoAmountZeroAmountAndNoNoteAndSavesTheTimeItShows() throws Exception {
        // an earlier form picked a time and was left
        AddPayOutActivity earlier = openForm();
        // A time picked on a form that was then left must not carry over to the next form.
        pickTime(earlier, 8, 5);
        earlier.onBackPressed();

        AddPayOutActivity form = openForm();
        // The checks run in order: no amount, then zero, then no note; each submit is refused with
        // its own toast.
        press(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.toast_payout_money_is_empty), ShadowToast.getTextOfLatestToast());
        typeAmount(form, "0", R.id.radioButton_other);
        press(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.toast_payout_money_is_zero), ShadowToast.getTextOfLatestToast());
        typeAmount(form, "7", R.id.radioButton_other);
        press(form, R.id.btn_submit);
        assertEquals(form.getString(R.string.toast_comment_is_empty), ShadowToast.getTextOfLatestToast());
        // No refused submit reached the store.
        assertTrue(BackendServer.store().expenses.isEmpty());

        // The shown time is parsed to whole seconds; the saved time must fall within that shown
        // minute, for example 08:05:00 up to 08:05:59.
        long shown = new SimpleDateFormat("yyyy年MM月dd日  HH:mm").parse(text(form, R.id.tv_pay_out_time)).getTime() / 1000;
        submit(form, "咖啡");
        long saved = BackendServer.store().expenses.get(1).expenseTime;
        assertTrue(shown + " " + saved, saved >= shown && saved < shown + 60);
    }

    @Test
    public void saveThatGetsNoAnswerShowsServerErrorAndCanBeSentAgain() throws Exception {
        final AddPayOutActivity form = openForm();
        form.findViewById(R.id.iv_camera).performClick();
        AppHarness.clickInDialog(form.getString(R.string.label_take_photo));
        handBackPhoto(form);
        typeAmount(form, "15", R.id.radioButton_traffic);
        ((EditText) form.findViewById(R.id.et_note)).setText("地铁");
        String server = ApiUrl.API_DOMAIN;
        // Port 1 on localhost gets no answer, so the save fails.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
        press(form, R.id.btn_submit);
        AppHarness.idleUntil(() -> form.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The address is restored before resending, so the second submit reaches the server.
        ApiUrl.API_DOMAIN = server;
        // The note typed before is still in the field, so only the submit is repeated.
        submit(form, null);
        // The retry saves a single invoice key; the failed attempt left no extra one.
        assertEquals(1, BackendServer.store().expenses.get(1).invoiceKeys.size());
    }

    // ------------------------------------------------------------------ steps a person takes

    private View openHome() {
        // Each call builds a new MainActivity through its full lifecycle and stores it in main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return home();
    }

    private View home() {
        // The home tab is the adapter's first fragment; its view holds the add button and the
        // expense list.
        return ((TabFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.content_container)).getAdapter()).getItem(0).getView();
    }

    private ListView rows() {
        return ((PullToRefreshListView) home().findViewById(R.id.lv_expense)).getRefreshableView();
    }

    /** The add button of the home tab; its animation ends by opening the form. */
    private AddPayOutActivity openForm() {
        openHome().findViewById(R.id.civ_add).performClick();
        // One second of looper time lets the add button's animation finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return AppHarness.startedScreen(main, AddPayOutActivity.class);
    }

    /** The finished screen's result goes back to the one that started it. */
    private static void handBack(Activity done, Activity to) {
        // Only a screen that has finished has a result to hand back.
        assertTrue(done.isFinishing());
        AppHarness.handBack(done, to);
        idle();
    }

    private static void press(Activity activity, int id) {
        // Pending posted work from the previous step runs before the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The keypad: the keys of amount, a category, done. */
    private static void typeAmount(AddPayOutActivity form, String amount, int category) {
        form.findViewById(R.id.et_pay_out).performClick();
        AddPayOutMoneyActivity pad = AppHarness.startedScreen(form, AddPayOutMoneyActivity.class);
        // C clears the pad first, so any value left from before is not added to the new amount.
        pad.findViewById(R.id.member_btn_C).performClick();
        keys(pad, amount);
        ((RadioButton) pad.findViewById(category)).performClick();
        pad.findViewById(R.id.member_btn_done).performClick();
        handBack(pad, form);
    }

    /** The keypad's keys: digits, the dot and plus. */
    private static void keys(AddPayOutMoneyActivity pad, String keys) {
        for (char key : keys.toCharArray()) {
            // A digit maps to the id member_btn_ followed by the digit, for example '7' to
            // member_btn_7.
            pad.findViewById(key == '.' ? R.id.member_btn_dot : key == '+' ? R.id.member_btn_add
                    : pad.getResources().getIdentifier("member_btn_" + key, "id", pad.getPackageName())).performClick();
        }
    }

    /** The time row: the first day of this month in the date picker, then hour and minute; gives its seconds. */
    private static long pickTime(AddPayOutActivity form, int hour, int minute) {
        form.findViewById(R.id.rl_time).performClick();
        idle();
        GridView days = find(form.getSupportFragmentManager().findFragmentByTag(AddPayOutActivity.DATEPICKER_TAG).getView(), GridView.class);
        int first = 0;
        // Cells before day 1 of the month hold no item, so the first non-null position is the
        // first of the month.
        while (days.getItemAtPosition(first) == null) {
            first++;
        }
        days.performItemClick(null, first, first);
        idle();
        View clock = form.getSupportFragmentManager().findFragmentByTag(AddPayOutActivity.TIMEPICKER_TAG).getView();
        RadialPickerLayout picker = find(clock, RadialPickerLayout.class);
        ((NumberPicker) picker.getChildAt(0)).setValue(hour);
        ((NumberPicker) picker.getChildAt(2)).setValue(minute);
        // The first Button in the time picker's view is taken as its confirm button.
        find(clock, Button.class).performClick();
        idle();
        Calendar when = Calendar.getInstance();
        // The form shows the hour and minute without zero padding, for example 8:5.
        assertEquals(String.format("%d年%02d月01日  %d:%d", when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, hour, minute),
                text(form, R.id.tv_pay_out_time));
        // Seconds are set to 0, and the time is returned in whole seconds since the epoch.
        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), 1, hour, minute, 0);
        return when.getTimeInMillis() / 1000;
    }

    /** The receiver row, tapped until the commune's members (count of them) have come. */
    private static ReceiverActivity openReceivers(final AddPayOutActivity form, final int count) throws Exception {
        final Intent[] started = new Intent[1];
        // The members load later, so the row is tapped again until the started intent carries the
        // expected number of them; each read takes that intent off the queue.
        AppHarness.idleUntil(() -> {
            form.findViewById(R.id.rl_receiver).performClick();
            ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && ((List<?>) started[0].getSerializableExtra("members")).size() == count;
        });
        // The receiver screen is built from the last intent the form started.
        return Robolectric.buildActivity(ReceiverActivity.class, started[0]).setup().get();
    }

    /** Types the note (if any), submits, waits for the save, and hands the form's result to the home tab. */
    private void submit(AddPayOutActivity form, String note) throws Exception {
        if (note != null) {
            ((EditText) form.findViewById(R.id.et_note)).setText(note);
        }
        press(form, R.id.btn_submit);
        // The form finishes once the save succeeds; a refused or failed submit would keep it open.
        AppHarness.idleUntil(form::isFinishing);
        handBack(form, main);
    }

    /**
     * Pushes and releases the record button of the voice screen that from opened; an earlier,
     * finished voice screen (if given) is destroyed while this one listens, as Android may do late.
     */
    private static ActivityController<RecordingActivity> speak(Activity from, ActivityController<RecordingActivity> earlier) {
        // The voice screen is built from the intent that from started for a result.
        ActivityController<RecordingActivity> recording = Robolectric.buildActivity(RecordingActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup();
        View button = recording.get().findViewById(R.id.ib_record);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (earlier != null) {
            // The earlier screen goes through pause, stop and destroy between the down and the up
            // of this recording.
            earlier.pause().stop().destroy();
        }
        idle();
        // The up event comes 500 ms of event time after the down, completing one press of the
        // record button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return recording;
    }

    /** The host's camera: writes a picture where the app asked for it and reports success; gives its path. */
    private static String handBackPhoto(Activity caller) throws Exception {
        Intent camera = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the path the app passed as EXTRA_OUTPUT, just as a camera app
        // would.
        String path = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // No data intent is returned; the app must read the picture from its own output path.
        shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return path;
    }

    private static String picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A small 8x8 JPEG is enough to make a real image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private boolean thumbnail(int row) {
        // List children exist only for rows that have been laid out; at the top of the list, child
        // 0 is row 0.
        View view = rows().getChildAt(row);
        return view != null && ((ImageView) view.findViewById(R.id.iv_left_invoice)).getDrawable() != null;
    }

    /**
     * Depth-first search that returns the root or its first matching descendant, or null when none
     * matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host's media store: the scanner, and the gallery's pictures by path. */
    public static class Gallery extends AppHarness.MediaScanner {
        private final List<String> paths = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }
}
