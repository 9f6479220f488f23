package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.iflytek.cloud.SpeechUnderstander;
import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.model.UserCommune;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.torviro.mobile.core.JsonHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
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
        // Set before any screen is built, so every request the app makes goes to the address the
        // server gives back.
        ApiUrl.API_DOMAIN = BackendServer.start();
        // Clears what earlier tests stored: users, communes, join requests and expenses would
        // otherwise carry over and change counts and ids.
        BackendServer.reset();
        // Null hands nothing, so no signed-in account, heard text or place carries over from an
        // earlier test.
        Wechat.setSignedInAccount(null, null, null);
        SpeechUnderstander.setHeardText(null);
        LocationClient.setPlace(null, null);
        // createTempFile gives a name no other test uses; deleting it leaves a path that does not
        // exist yet, and tests make folders below it with mkdirs.
        File oss = File.createTempFile("oss", "");
        oss.delete();
        // Tests read this property to place files, e.g. the invoice picture under the bucket
        // folder.
        System.setProperty("oss.root", oss.getPath());
        // a fresh process: the double-tap guard (DateHelper.isFastDoubleClick) remembers no tap of an earlier test
        java.lang.reflect.Field lastClick = com.renredex.cxbx.helper.DateHelper.class.getDeclaredField("lastClickTime");
        // The field is static, hence the null target; setAccessible lets reflection write it
        // whatever its access.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    /** The server's answer to one call, made as the user with that token; asserts code "200". */
    @SuppressWarnings("unchecked")
    public static <T> T call(String method, String pathAndQuery, String token, Object body) {
        Map<String, Object> envelope = BackendServer.request(method, pathAndQuery, token, body);
        // The message is the whole answer, so a failing call shows what the server said; the code
        // is compared as the string "200".
        assertEquals(String.valueOf(envelope), "200", envelope.get("code"));
        // Unchecked: T must fit the JSON type of the result (ids come back as Number), else a
        // ClassCastException appears at the caller.
        return (T) envelope.get("result");
    }

    /** Registers (or logs in) a user at the server and gives back the login answer. */
    public static UserInfo register(String mobile, String nickName) {
        // The server answers with the verify code itself, which the login below sends back.
        String code = call("GET", "/user/sendVerifyCode?mobile=" + mobile, null, null);
        Map<String, Object> login = new HashMap<String, Object>();
        login.put("mobile", mobile);
        login.put("verifyCode", code);
        // The result is a map; writing it to JSON and reading it back gives a UserInfo.
        UserInfo user = JsonHelper.convert(JsonHelper.tojson(call("POST", "/user/login", null, login)), UserInfo.class);
        // With a null nickname the user stays as the login answer, without a profile update.
        if (nickName != null) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("nickName", nickName);
            // The icon key holds the mobile, so each user gets a distinct one.
            info.put("icon", "user/icon/" + mobile + ".jpg");
            user.setNickName(nickName);
            // The stored icon is what updateInfo answers, not the key sent.
            user.setIcon(AppHarness.<String>call("POST", "/user/updateInfo", user.getToken(), info));
        }
        return user;
    }

    /** Registers a user with a nickname and avatar and stores it as LoginActivity does. */
    public static UserInfo login(String mobile, String nickName) throws Exception {
        UserInfo user = register(mobile, nickName);
        ChengXieApp.mSharedPreferences.edit().putInt("userId", user.getId()).putString("token", user.getToken()).apply();
        ChengXieApp.userInfo = user;
        // Emptied first, so the database holds this user and no other.
        ChengXieApp.dbUtils.deleteAll(UserInfo.class);
        ChengXieApp.dbUtils.save(user);
        return user;
    }

    /** A request body for call(): keys and values in turn. */
    public static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new HashMap<String, Object>();
        // Keys must be Strings. An odd count throws on the last key, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    /** Clicks the view that shows this text in the latest dialog (e.g. an ActionSheetDialog item). */
    public static void clickInDialog(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches every view whose text contains the given text, ignoring case.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; with no match this throws.
        found.get(0).performClick();
    }

    /** MainActivity on its commune tab, as the stored user taps it, once the tab has loaded its communes. */
    public static MainActivity communeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mian_tabpanel_2).performClick();
        final ListView list = (ListView) main.findViewById(R.id.lv_commune_list);
        // Waits for at least one row, so a test whose user has no commune times out here.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return main;
    }

    /** Taps the commune's row on the commune tab; gives the ledger screen it opens. */
    public static CommuneDetailActivity openCommune(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.lv_commune_list);
        // No break: every row with that name is clicked. With none, nothing starts and
        // startedScreen fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((UserCommune) list.getAdapter().getItem(i)).getName())) {
                // getView with a null convert view builds a fresh row to hand to the click; the
                // position serves as the id too.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return startedScreen(main, CommuneDetailActivity.class);
    }

    /** Sets up the screen that `from` started last (for a result, else plainly, else through the application). */
    public static <T extends Activity> T startedScreen(Activity from, Class<T> screen) {
        // Peeking consumes nothing; the for-result intent is taken only when it targets `screen`,
        // otherwise the plain queue is read.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = forResult != null && forResult.intent.getComponent().getClassName().equals(screen.getName())
                ? Shadows.shadowOf(from).getNextStartedActivityForResult().intent : Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a screen's result back to the screen that started it for a result. */
    public static void handBack(Activity child, Activity parent) {
        // The child's own intent matches the pending request, so the parent's onActivityResult
        // gets the right request code.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }

    /**
     * Registers the host's media scanner, which Android asks to turn a camera request's file://
     * EXTRA_OUTPUT into its own Uri (apps targeting below API 30); this stand-in keeps the file's
     * Uri, so a test writes the picture to that file. Call before a screen starts the camera.
     */
    public static void mediaScanner() {
        // Registered under MediaStore's authority, so calls to that authority reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
    }

    /** Stand-in for the host's media scanner: answers its scan call (arg: the path) with the file's own Uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Only call() answers; the other operations return null or 0.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The expense list of MainActivity's home tab. */
    public static ListView homeList(MainActivity main) {
        // The home tab is page 0 of the pager; its view exists only once that fragment has been
        // created.
        View home = ((com.renredex.cxbx.adapter.TabFragmentPagerAdapter) ((android.support.v4.view.ViewPager)
                main.findViewById(R.id.content_container)).getAdapter()).getItem(0).getView();
        return ((com.renredex.cxbx.view.pullrefreshview.PullToRefreshListView) home.findViewById(R.id.lv_expense)).getRefreshableView();
    }

    /** The list's row view at this position, laid out as the list draws it (on a 480x1600 screen). */
    public static View row(ListView list, int position) {
        // Without measure and layout the list has no child views and getChildAt returns null; rows
        // that don't fit in 1600 px are not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Children hold header views and only visible rows: with 1 header, first visible 0 and
        // position 2, child 3.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), 10 s at most. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall time; the main looper is not advanced by the waiting.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background tasks posted before checking, so their results are in place.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met right at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            // Gives background threads time to finish before the next round.
            Thread.sleep(20);
        }
    }
}
