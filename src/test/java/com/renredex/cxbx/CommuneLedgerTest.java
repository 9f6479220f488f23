/*
 * Exercises a commune's ledger screen and one member's expense screen against the server
 * replacement. setUp logs me in, registers bob, and creates one commune at the server with bob as
 * a member. spend() files bob's expenses into that commune at a fixed amount and category. Each
 * test seeds expenses with direct server calls, reaches the screen through the commune tab as a
 * user would, and drives it with taps, touch gestures or a popup menu. It then checks both the
 * rows on screen and BackendServer.store(). tap() and text() read the list's attached children, so
 * they reach only rows that are currently laid out.
 */
package com.renredex.cxbx;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.PayOutDetailActivity;
import com.renredex.cxbx.activity.SpeciaUserInfoActivity;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.Invoice;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.torviro.mobile.ui.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C6, C14: a commune's ledger (paging, a row's like/query/comment/reject, the detail page) and
 * one member's expenses (filter, follow, unfollow; one who shares no commune with me).
 */
@RunWith(RobolectricTestRunner.class)
public class CommuneLedgerTest {

    private UserInfo me;
    private UserInfo bob;
    /**
     * Id of the commune created in setUp, which spend() files every expense into.
     */
    private int communeId;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000001", "老张");
        bob = AppHarness.register("13800000002", "小李");
        Map<String, Object> create = new HashMap<String, Object>();
        create.put("name", "账本社");
        // bob is the only member named here. The tests still open the commune from me's commune
        // tab.
        create.put("memberIds", new long[]{bob.getId()});
        // The result comes out of the JSON envelope as a Number, so intValue() works whatever
        // numeric type it was parsed as.
        communeId = AppHarness.<Number>call("POST", "/commune/create", me.getToken(), create).intValue();
    }

    /** An expense of bob's, submitted to the commune, with these invoice keys. */
    private void spend(String cause, String... invoiceKeys) {
        Map<String, Object> expense = new HashMap<String, Object>();
        expense.put("expenseAmount", 12.5);
        expense.put("expenseCause", cause);
        expense.put("communeId", communeId);
        expense.put("categoryId", 1002);
        // Keys are object paths under the storage bucket. The third test writes the file for one
        // key under oss.root, so its image can load.
        expense.put("invoiceURLs", invoiceKeys);
        AppHarness.call("POST", "/expense/save", bob.getToken(), expense);
    }

    /** A finger pulling the list up from its end and letting go. */
    private static void pullUp(View list) {
        // One gesture shares downTime t. The finger goes down 10 px above the bottom edge, then
        // makes ten moves of 60 px each, 600 px up in all. It lifts 200 ms after t at that final
        // point.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /**
     * True if findViewsWithText finds any view under root showing this text.
     */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void ledgerPagesToItsLastPageAndKeepsItsRowsOnAReply() throws Exception {
        // Twelve expenses make a first page of ten rows and a second page of two, matching the
        // counts 10 and 12 awaited below.
        for (int i = 1; i <= 12; i++) {
            spend("午饭" + i);
        }
        CommuneDetailActivity ledger = AppHarness.openCommune(AppHarness.communeTab(), "账本社");
        final PullToRefreshListView pull = (PullToRefreshListView) ledger.findViewById(R.id.lv_commune_exp);
        final ListView list = pull.getRefreshableView();
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("账本社", ((TextView) ledger.findViewById(R.id.tv_titlebar_g)).getText().toString());

        // Selecting the tenth row scrolls the list to its end, where a pull-up asks for more
        // instead of scrolling.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        pullUp(pull);
        // Runs main-looper tasks due within the next second, including those the gesture queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 12);

        list.setSelection(11);
        ShadowLooper.idleMainLooper();
        pullUp(pull);
        // With all twelve rows loaded, the next pull-up shows the last-page label.
        assertTrue(shows(pull, ledger.getString(R.string.label_last_page)));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The reply button opens the row's action panel, and the next tap picks the query entry in
        // it.
        tap(list, 11, R.id.iv_reply);
        tap(list, 11, R.id.ll_zhiyi4);
        // Waits until the last row's feedback summary at index 1 lists one name. The row object is
        // read from the adapter, so the check holds even while the row is off screen.
        AppHarness.idleUntil(() -> ((Expense) list.getAdapter().getItem(list.getAdapter().getCount() - 1))
                .getFeedbackSummary().get(1).getCommentNames().length == 1);
        // The reply updated the row without dropping the second page, so both pages are still
        // listed.
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Taps a view of the ledger's row at that position. */
    private static void tap(ListView list, int position, int id) {
        // The child index is the position minus the first visible position, with no header offset,
        // so this works only for rows laid out on screen.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    @Test
    public void rowIsQueriedLikedCommentedRejectedAndOpensItsDetail() throws Exception {
        spend("打车", "invoice/1.png", "invoice/2.png");
        spend("午饭");
        CommuneDetailActivity ledger = AppHarness.openCommune(AppHarness.communeTab(), "账本社");
        final ListView list = ((PullToRefreshListView) ledger.findViewById(R.id.lv_commune_exp)).getRefreshableView();
        // Two attached children mean both rows are laid out.
        AppHarness.idleUntil(() -> list.getChildCount() == 2);
        // Row 0 holds the expense filed last, so the newest comes first.
        assertEquals("午饭", text(list, 0, R.id.tv_exp_cause));
        // bound again, as the list does when the row scrolls back, its photos keep their order, the last one first
        for (int bind = 0; bind < 2; bind++) {
            // A null convertView makes getView bind a fresh row on each pass.
            GridView photos = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gv_photo);
            assertTrue(((Invoice) photos.getAdapter().getItem(0)).getImageUrl().endsWith("invoice/2.png"));
        }

        // Row 1 is the taxi expense, the one with two invoices.
        tap(list, 1, R.id.rl_payout_item);
        final PayOutDetailActivity detail = AppHarness.startedScreen(ledger, PayOutDetailActivity.class);
        // The ledger marks the detail page rejectable through this intent extra.
        assertTrue(detail.getIntent().getBooleanExtra("rejectable", false));
        AppHarness.idleUntil(() -> "打车".equals(((TextView) detail.findViewById(R.id.tv_exp_cause)).getText().toString()));

        // A query and then a like on row 0. Each waits until my nickname shows in that row's
        // matching name line.
        tap(list, 0, R.id.iv_reply);
        tap(list, 0, R.id.ll_zhiyi4);
        AppHarness.idleUntil(() -> "老张".equals(text(list, 0, R.id.tv_query_name)));
        tap(list, 0, R.id.iv_reply);
        tap(list, 0, R.id.ll_like4);
        AppHarness.idleUntil(() -> "老张".equals(text(list, 0, R.id.tv_like_name)));
        // Checks the status in the server's store rather than only on screen.
        assertEquals(2, BackendServer.store().expenses.get(2).status);

        tap(list, 1, R.id.iv_reply);
        tap(list, 1, R.id.ll_reject4);
        AppHarness.idleUntil(() -> "老张".equals(text(list, 1, R.id.tv_reject_name)));
        assertEquals(ledger.getString(R.string.label_reject_success), ShadowToast.getTextOfLatestToast());
        // Rejecting row 1 sets the stored status of the other expense to 4, and the ledger toasts
        // its reject-success label.
        assertEquals(4, BackendServer.store().expenses.get(1).status);

        tap(list, 0, R.id.iv_reply);
        // The comment entry opens an input on the ledger itself, and sending posts its text as a
        // comment on row 0.
        tap(list, 0, R.id.ll_comment);
        ((EditText) ledger.findViewById(R.id.et_comment)).setText("发票呢？");
        ledger.findViewById(R.id.btn_send).performClick();
        AppHarness.idleUntil(() -> ((ListView) list.getChildAt(0).findViewById(R.id.lv_comment)).getCount() == 1);
        // The nested comment list must get a positive height, or the comment would exist but take
        // no room in the row.
        assertTrue(list.getChildAt(0).findViewById(R.id.lv_comment).getLayoutParams().height > 0);
    }

    @Test
    public void membersExpensesAreFilteredAndHeIsFollowedAndUnfollowed() throws Exception {
        // Writes an 8x8 PNG where the storage root keeps bucket and key as folders, so the invoice
        // thumbnail has an image to decode.
        File invoice = new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), "invoice/1.png");
        invoice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(invoice)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        spend("打车", "invoice/1.png");
        Map<String, Object> like = new HashMap<String, Object>();
        like.put("id", 1);
        like.put("type", 1);
        // me replies with type 1 on expense id 1, the first expense filed, before any screen
        // opens.
        AppHarness.call("POST", "/expense/reply", me.getToken(), like);
        spend("午饭");
        CommuneDetailActivity ledger = AppHarness.openCommune(AppHarness.communeTab(), "账本社");
        final ListView rows = ((PullToRefreshListView) ledger.findViewById(R.id.lv_commune_exp)).getRefreshableView();
        AppHarness.idleUntil(() -> rows.getChildCount() == 2);
        // The avatar on row 0 opens the screen of that expense's owner, bob.
        tap(rows, 0, R.id.civ_user_head);

        final SpeciaUserInfoActivity member = AppHarness.startedScreen(ledger, SpeciaUserInfoActivity.class);
        final ListView list = ((PullToRefreshListView) member.findViewById(R.id.lv_expense)).getRefreshableView();
        AppHarness.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("小李", ((TextView) member.findViewById(R.id.tv_user_name)).getText().toString());
        // Waits until row 1's invoice image is decoded from the file written above.
        AppHarness.idleUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.iv_right_invoice)).getDrawable() != null);

        member.findViewById(R.id.rl_filter).performClick();
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the handle item, as tapping that item would.
        // Only the lunch expense should then stay listed.
        shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.handle));
        AppHarness.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("午饭", text(list, 0, R.id.tv_expense_cause));

        final TextView follow = (TextView) member.findViewById(R.id.tv_add_special);
        assertEquals(member.getString(R.string.label_special), follow.getText().toString());
        member.findViewById(R.id.ll_add_special).performClick();
        AppHarness.idleUntil(() -> member.getString(R.string.label_special_cancel).equals(follow.getText().toString()));
        // Following adds bob's id to my attentions on the server, and the second tap below empties
        // them again.
        assertTrue(BackendServer.store().user(me.getId()).attentions.contains(bob.getId()));
        member.findViewById(R.id.ll_add_special).performClick();
        AppHarness.idleUntil(() -> member.getString(R.string.label_special).equals(follow.getText().toString()));
        assertTrue(BackendServer.store().user(me.getId()).attentions.isEmpty());
    }

    @Test
    public void followedMemberWhoSharesNoCommuneOpensWithHisNicknameAndExpenses() throws Exception {
        spend("打车");
        // me follows bob, then bob quits the only commune, so the two share none.
        AppHarness.call("POST", "/user/addAttention", me.getToken(), AppHarness.body("attentionId", bob.getId()));
        AppHarness.call("POST", "/commune/quit", bob.getToken(), AppHarness.body("communeId", communeId));
        MainActivity main = AppHarness.communeTab();
        ((LinearLayout) main.findViewById(R.id.avatar_gallery)).getChildAt(0).findViewById(R.id.img_avatar).performClick();

        // The first entry in the avatar gallery on the commune tab is bob, the only user me
        // follows.
        final SpeciaUserInfoActivity member = AppHarness.startedScreen(main, SpeciaUserInfoActivity.class);
        final ListView list = ((PullToRefreshListView) member.findViewById(R.id.lv_expense)).getRefreshableView();
        // The expense bob filed before quitting still lists on his screen.
        AppHarness.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("小李", ((TextView) member.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("打车", text(list, 0, R.id.tv_expense_cause));
    }
}
