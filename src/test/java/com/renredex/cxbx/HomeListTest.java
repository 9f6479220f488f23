/*
 * Drives the home tab of MainActivity under Robolectric against the backend store that AppHarness
 * starts in the same JVM, and checks what the expense list shows. Each test first creates users,
 * communes and expenses through AppHarness.call, then opens the tab. It then simulates pull
 * gestures and popup taps and polls with AppHarness.idleUntil until the list, hint or badge
 * catches up, since loading finishes after the triggering call returns. The field home is set by
 * openHome, so rows and pull can only be used after it has run. The helpers commune and save
 * return the server's ids, which later calls such as the reply use.
 */
package com.renredex.cxbx;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * E1, E2: the home tab's list of my expenses, its paging, empty state and unread badge, and the
 * commune and status filters.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /**
     * Root view of the home tab's fragment, null until openHome runs; every view lookup in the
     * helpers goes through it.
     */
    private View home;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any login or registration that the test does through the
        // harness.
        AppHarness.start();
    }

    @Test
    public void listShowsEmptyStatePagesOnPullAndUnreadBadge() throws Exception {
        // Logged in before openHome, so the tab's first load is made as this user.
        UserInfo me = AppHarness.login("13800000101", "小李");
        openHome();
        final TextView hint = (TextView) home.findViewById(R.id.tv_hint);
        // With nothing saved yet, the first load ends on the empty hint; waiting for it ensures
        // that load is over before expenses appear at the server.
        AppHarness.idleUntil(() -> hint.isShown());
        assertEquals(hint.getContext().getString(R.string.label_empty), hint.getText().toString());

        // eleven expenses come in from elsewhere; the commune's chairman approves the last one
        UserInfo boss = AppHarness.register("13800000102", "老王");
        // The new commune contains the logged-in user, so that user's expense can be tagged with
        // its id and replied to by the chairman.
        int trip = commune(boss, "差旅", me);
        // Ten expenses with no commune (id 0) and amounts "11" to "110"; with the taxi one they
        // make eleven, one more than the ten rows of the first page.
        for (int i = 1; i <= 10; i++) {
            save(me, "1" + i, "出差" + i, 0);
        }
        int taxi = save(me, "20", "打车", trip);
        // The chairman's reply on the commune expense; the assertions below expect it as a count
        // of 1 on the message badge.
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", taxi, "type", 1, "isApprove", 0));

        // A downward pull refreshes; the newest save comes first, so the oldest expense is left
        // for the second page.
        pull(true);
        AppHarness.idleUntil(() -> rows().getCount() == 10);
        assertFalse(hint.isShown());
        assertEquals("打车", ((Expense) rows().getItemAtPosition(0)).getExpenseCause());
        assertTrue(home.findViewById(R.id.fl_message).isShown());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_feedback_count)).getText().toString());
        // two pages switch the status filter on, here and at the server
        assertTrue(home.findViewById(R.id.rl_filter).isShown());
        // Polls the store because the app reports the flag to the server asynchronously.
        AppHarness.idleUntil(() -> BackendServer.store().user(me.getId()).showMobileStatusFilter == 1);

        // Selecting the tenth row moves the list to its end, where an upward pull asks for the
        // next page.
        rows().setSelection(9);
        pull(false);
        AppHarness.idleUntil(() -> rows().getCount() == 11);
        // Position 10 is the eleventh row, the first expense saved, so page two is appended after
        // page one.
        assertEquals("出差1", ((Expense) rows().getItemAtPosition(10)).getExpenseCause());
    }

    @Test
    public void pullThatGetsNoAnswerEndsAndCanBePulledAgain() throws Exception {
        UserInfo me = AppHarness.login("13800000105", "小李");
        openHome();
        final TextView hint = (TextView) home.findViewById(R.id.tv_hint);
        AppHarness.idleUntil(() -> hint.isShown());
        // Saved after the empty hint showed, so the list does not hold it until a pull succeeds.
        save(me, "15", "午饭", 0);

        // Keeps the real base URL, then points the app at a port where nothing listens, so the
        // refresh fails with the server-error toast; restoring it shows a failed pull ends and a
        // new pull loads.
        String server = ApiUrl.API_DOMAIN;
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1/cxbx"; // nothing answers there
        pull(true);
        AppHarness.idleUntil(() -> hint.getContext().getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        ApiUrl.API_DOMAIN = server;
        pull(true);
        AppHarness.idleUntil(() -> rows().getCount() == 1);
        assertEquals("午饭", ((Expense) rows().getItemAtPosition(0)).getExpenseCause());
    }

    @Test
    public void communeAndStatusFiltersNarrowTheList() throws Exception {
        UserInfo me = AppHarness.register("13800000103", "小李");
        // The status filter is switched on at the server, then the user logs in again so the
        // session the app uses is obtained after the change.
        AppHarness.call("POST", "/user/enableStatusFilter", me.getToken(), null);
        me = AppHarness.login("13800000103", "小李");
        UserInfo boss = AppHarness.register("13800000104", "老王");
        int trip = commune(boss, "差旅", me);
        save(me, "10", "午饭", 0);
        save(me, "20", "打车", trip);
        // The reply goes to the hotel expense, so of the two commune expenses one has a reply and
        // one does not, which the status filter later splits.
        int hotel = save(me, "30", "酒店", trip);
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", hotel, "type", 1, "isApprove", 0));
        openHome();
        // Waits for all three expenses and for the selector's down arrow before tapping it.
        AppHarness.idleUntil(() -> rows().getCount() == 3 && home.findViewById(R.id.iv_downArrow).isShown());

        home.findViewById(R.id.ll_all).performClick();
        // The test expects position 1 of the commune popup to be the created commune: the list
        // shrinks to its two expenses and the title shows its name.
        PopupWindow communes = pick(1);
        // The popup's background must be a plain white ColorDrawable; the cast fails if another
        // drawable type is set.
        assertEquals(Color.WHITE, ((ColorDrawable) communes.getBackground()).getColor());
        AppHarness.idleUntil(() -> rows().getCount() == 2);
        assertEquals("差旅", ((TextView) home.findViewById(R.id.tv_titlebar)).getText().toString());

        assertTrue(home.findViewById(R.id.rl_filter).isShown());
        home.findViewById(R.id.rl_filter).performClick();
        pick(2); // 处理中
        AppHarness.idleUntil(() -> rows().getCount() == 1);
        assertEquals("打车", ((Expense) rows().getItemAtPosition(0)).getExpenseCause());
    }

    /**
     * The server answers with the new id as a JSON number; intValue narrows whichever Number type
     * the parse gave.
     */
    private static int commune(UserInfo chairman, String name, UserInfo member) {
        return AppHarness.<Number>call("POST", "/commune/create", chairman.getToken(),
                AppHarness.body("name", name, "memberIds", new int[]{member.getId()})).intValue();
    }

    /**
     * The save endpoint answers with the id as a string, hence parseInt; a non-numeric answer
     * throws and fails the test. Every expense uses category 1001.
     */
    private static int save(UserInfo user, String amount, String cause, int communeId) {
        return Integer.parseInt(AppHarness.<String>call("POST", "/expense/save", user.getToken(),
                AppHarness.body("expenseAmount", amount, "expenseCause", cause, "categoryId", 1001, "communeId", communeId)));
    }

    private void openHome() {
        // setup takes the activity through create, start and resume, so the pager's fragments have
        // views by the time getView is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content_container);
        home = ((TabFragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    private ListView rows() {
        // The pull-to-refresh widget wraps a plain ListView; counts, items and selection are read
        // from that inner list.
        return ((PullToRefreshListView) home.findViewById(R.id.lv_expense)).getRefreshableView();
    }

    /** Drags the list down from its top (refresh) or up from its end (next page), and lets go. */
    private void pull(boolean down) {
        // Runs pending main-thread work first, so the list has laid out and has a height to start
        // the drag from.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View list = home.findViewById(R.id.lv_expense);
        // Starts in the middle and moves 40 px, then 400 px in the pull direction; for a height of
        // 800, a down pull goes 400, 440, 800.
        float y = list.getHeight() / 2f;
        float[] path = {y, y + (down ? 40 : -40), y + (down ? 400 : -400)};
        // All four events share the down time t and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, path[0], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, path[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, path[2], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, path[2], 0));
        // After release, runs the main looper for 1100 ms so the release animation and refresh
        // callbacks get their turn.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    /** Taps the row at position of the popup list that is showing. */
    private PopupWindow pick(int position) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_commune);
        // Clicks with a freshly built row view for that position, passing the position as the row
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A pick must also close the popup.
        assertFalse(popup.isShowing());
        return popup;
    }
}
