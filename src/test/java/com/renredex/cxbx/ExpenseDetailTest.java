/*
 * Robolectric tests of the detail, picture, statistics and message screens, run against the
 * in-process backend started by AppHarness. setUp signs in one user, registers a second who
 * creates a commune with the first as member, and keeps that commune's id; tests then create
 * expenses and replies by direct backend calls and check both the screens and
 * BackendServer.store(). A screen is reached by tapping in the previous one and fetching what it
 * started through AppHarness.startedScreen, or by building it from an intent. Failures are forced
 * by changing backend state behind an open screen, pointing ApiUrl.API_DOMAIN at a closed port, or
 * clearing the network.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renredex.cxbx.activity.CommuneDetailActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.MessageActivity;
import com.renredex.cxbx.activity.PayOutDetailActivity;
import com.renredex.cxbx.activity.PersonalMessageActivity;
import com.renredex.cxbx.activity.PictureDetailActivity;
import com.renredex.cxbx.activity.StatisticalActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.torviro.mobile.ui.view.ZoomImageView;
import com.torviro.mobile.ui.view.ZoomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E10 expense detail and replies; E11 sharing; E12 invoice pictures; E13 statistics; E14 messages;
 * and the refusals and failures these screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseDetailTest {

    /**
     * The signed-in user whose expenses most tests create.
     */
    private UserInfo me;
    /**
     * Owner of the commune; reassigned by a fresh login in the first test so the app acts as this
     * user.
     */
    private UserInfo boss;
    /**
     * Commune made in setUp with the signed-in user as member; expenses saved with it are
     * processing.
     */
    private int communeId;
    /**
     * Set by openHome; list and expenseAt read through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        me = AppHarness.login("13800000031", "小李");
        boss = AppHarness.register("13800000032", "老张");
        communeId = AppHarness.<Number>call("POST", "/commune/create", boss.getToken(),
                AppHarness.body("name", "项目部", "memberIds", Arrays.asList(me.getId()))).intValue();
    }

    @Test
    public void chairmanQuestionsRepliesRejectsAndLikesFromTheLedger() throws Exception {
        // One expense in the commune with one invoice picture.
        int id = expense(me, "客户午餐", communeId, 1);
        // A type-2 reply with a comment from the owner; it becomes the single entry of the comment
        // list.
        AppHarness.call("POST", "/expense/reply", me.getToken(), AppHarness.body("id", id, "type", 2, "comment", "发票已附"));
        // Logging in as the chairman makes the app act as the commune's owner for the rest of the
        // test.
        boss = AppHarness.login("13800000032", "老张");
        CommuneDetailActivity ledger = AppHarness.openCommune(AppHarness.communeTab(), "项目部");
        final ListView rows = ((com.torviro.mobile.ui.view.PullToRefreshListView) ledger.findViewById(R.id.lv_commune_exp))
                .getRefreshableView();
        // The ledger loads asynchronously; its one row is the expense above.
        AppHarness.idleUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.rl_payout_item).performClick();
        final PayOutDetailActivity detail = AppHarness.startedScreen(ledger, PayOutDetailActivity.class);
        AppHarness.idleUntil(() -> "客户午餐".equals(text(detail, R.id.tv_exp_cause)));
        assertEquals("小李", text(detail, R.id.tv_name));
        assertTrue(text(detail, R.id.tv_exp_amount).contains("12.5"));
        // One photo tile for the one invoice.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_photo)).getAdapter().getCount());
        final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        assertEquals(1, comments.getAdapter().getCount());

        // The reply icon opens the reply panel holding the query, reject and like actions; it is
        // opened again before each action below.
        detail.findViewById(R.id.iv_reply).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_reply_tab4).getVisibility());
        // The query action puts the chairman's name under the query label.
        detail.findViewById(R.id.ll_zhiyi4).performClick();
        AppHarness.idleUntil(() -> "老张".equals(text(detail, R.id.tv_query_name)));

        // Tapping a comment opens a dialog whose hint addresses the commenter; the sent reply is
        // stored as the second type-2 reply with replyTo set to that commenter.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.rl_payout_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_comment);
        assertEquals("回复小李：", input.getHint().toString());
        input.setText("收到");
        dialog.findViewById(R.id.btn_send).performClick();
        AppHarness.idleUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals(me.getId(), BackendServer.store().replies(id, 2).get(1).replyTo);

        detail.findViewById(R.id.iv_reply).performClick();
        // Reject answers with a toast and sets the stored status to 4.
        detail.findViewById(R.id.ll_reject4).performClick();
        AppHarness.idleUntil(() -> detail.getString(R.string.label_reject_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, BackendServer.store().expenses.get(id).status);
        AppHarness.idleUntil(() -> "老张".equals(text(detail, R.id.tv_reject_name)));

        detail.findViewById(R.id.iv_reply).performClick();
        // Like shows the liker's name.
        detail.findViewById(R.id.ll_like).performClick();
        AppHarness.idleUntil(() -> "老张".equals(text(detail, R.id.tv_like_name)));
    }

    @Test
    public void detailHandedTheWholeExpenseReloadsItAndClosesEachLoadingDialog() throws Exception {
        // A processing expense without pictures.
        expense(me, "快递费", communeId, 0);
        openHome(1);
        Bundle extras = new Bundle();
        // The detail receives the whole Expense as a serializable extra rather than only an id.
        extras.putSerializable("expense", expenseAt(0));
        ActivityController<PayOutDetailActivity> screen = Robolectric.buildActivity(PayOutDetailActivity.class,
                new Intent(main, PayOutDetailActivity.class).putExtras(extras)).create().start().resume();
        // left and come back before its first load has come in: a second load overlaps it
        final PayOutDetailActivity detail = screen.pause().stop().restart().start().resume().visible().get();
        // Every loading dialog the two overlapping loads showed must end up closed.
        AppHarness.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        detail.findViewById(R.id.iv_reply).performClick();
        detail.findViewById(R.id.ll_like).performClick();
        // A like after the reload shows the owner's name, so the screen still holds a usable
        // expense.
        AppHarness.idleUntil(() -> "小李".equals(text(detail, R.id.tv_like_name)));
    }

    @Test
    public void settledExpenseIsSharedToWechat() throws Exception {
        int id = expense(me, "高铁票", communeId, 0);
        // Approved by the chairman; the list shows it with status 2.
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", id, "type", 1));
        // Start time, used to tell a fresh share image from an older file at the same path.
        long before = System.currentTimeMillis();
        openHome(1);
        assertEquals(2, expenseAt(0).getStatus());
        // The status button reveals the row's buttons; on an approved row the right one opens the
        // detail, which then offers the share dialog.
        AppHarness.row(list(), 0).findViewById(R.id.btn_status).performClick();
        AppHarness.row(list(), 0).findViewById(R.id.btn_operation_right).performClick();
        PayOutDetailActivity detail = AppHarness.startedScreen(main, PayOutDetailActivity.class);
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat_friends).performClick();
        // Waits for a share whose image was written at or after the start, with a second of slack
        // for file times that may be rounded.
        AppHarness.idleUntil(() -> OnekeyShare.getLastShare() != null && new File(OnekeyShare.getLastShare().imagePath).lastModified() >= before - 1000);
        assertEquals(Wechat.NAME, OnekeyShare.getLastShare().platform);
        // The shared image is a non-empty file.
        assertTrue(new File(OnekeyShare.getLastShare().imagePath).length() > 0);
    }

    @Test
    public void invoicePicturesArePagedZoomedLikedCommentedAndSaved() throws Exception {
        // Two invoice pictures; the approval gives the single like shown below as "1".
        int id = expense(me, "办公用品", communeId, 2);
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", id, "type", 1));
        openHome(1);
        // The row's right invoice area opens the picture pager.
        AppHarness.row(list(), 0).findViewById(R.id.ll_right_invoice).performClick();
        final PictureDetailActivity pictures = AppHarness.startedScreen(main, PictureDetailActivity.class);
        final ZoomViewPager pager = (ZoomViewPager) pictures.findViewById(R.id.zoomViewPager);
        AppHarness.idleUntil(() -> pager.getAdapter() != null);
        // One page per picture.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("办公用品", text(pictures, R.id.tv_detail_summary));
        assertEquals(pictures.getString(R.string.label_like) + " 1", text(pictures, R.id.tv_label_like));
        pager.setCurrentItem(1);
        // Child 1 after moving to the second page; its drawable appears when the download ends.
        final ZoomImageView page = (ZoomImageView) pager.getChildAt(1);
        AppHarness.idleUntil(() -> page.getDrawable() != null);
        // Not zoomed, the image cannot scroll sideways.
        assertFalse(page.canScrollHorizontally(1));
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at (50, 50), 100 ms apart and each 50 ms long, form a double tap;
        // after the idle the page is zoomed and can scroll right.
        for (int tap = 0; tap < 2; tap++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100 + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page.canScrollHorizontally(1));

        pictures.findViewById(R.id.ll_like).performClick();
        // The like raises the label to 2.
        AppHarness.idleUntil(() -> (pictures.getString(R.string.label_like) + " 2").equals(text(pictures, R.id.tv_label_like)));
        pictures.findViewById(R.id.ll_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("票据清楚");
        dialog.findViewById(R.id.btn_send).performClick();
        AppHarness.idleUntil(() -> (pictures.getString(R.string.label_comment) + " 1").equals(text(pictures, R.id.tv_label_comment)));
        assertEquals("票据清楚", BackendServer.store().replies(id, 2).get(0).comment);
        // Type-1 replies now number two: the approval and the new like.
        assertEquals(2, BackendServer.store().replies(id, 1).size());

        // The more button saves the shown picture to the image folder.
        pictures.getActionBar().getCustomView().findViewById(R.id.ib_more).performClick();
        AppHarness.idleUntil(() -> pictures.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()));
        String key = BackendServer.store().expenses.get(id).invoiceKeys.get(0);
        // The file is named after the key's last path segment; the substring keeps its leading
        // slash, which File turns into a child name of the folder.
        assertTrue(new File(Constants.SdCard.getImageDir(), key.substring(key.lastIndexOf('/'))).length() > 0);
        pictures.findViewById(R.id.iv_finish).performClick();
        // Finishing starts the detail screen with this expense's id as a long extra and closes the
        // pager.
        assertEquals((long) id, shadowOf(pictures).getNextStartedActivity().getLongExtra("expenseId", 0));
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void picturesSaveTheShownInvoiceAndCloseWhileAnotherStillLoads() throws Exception {
        // A listening socket nothing ever accepts from, so a picture asked of it never arrives.
        ServerSocket slowHost = new ServerSocket(0);
        int id = expense(me, "停车费", communeId, 1);
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", id, "type", 1));
        // The real invoice key, read before the extra keys are added.
        String key = BackendServer.store().expenses.get(id).invoiceKeys.get(0);
        // an invoice without a picture, and one on a host that does not answer
        BackendServer.store().expenses.get(id).invoiceKeys.addAll(Arrays.asList("", "http://127.0.0.1:" + slowHost.getLocalPort() + "/a.jpg"));
        openHome(1);
        AppHarness.row(list(), 0).findViewById(R.id.ll_right_invoice).performClick();
        ActivityController<PictureDetailActivity> screen = Robolectric.buildActivity(PictureDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final PictureDetailActivity pictures = screen.get();
        final ZoomViewPager pager = (ZoomViewPager) pictures.findViewById(R.id.zoomViewPager);
        AppHarness.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        final ZoomImageView page = (ZoomImageView) pager.getChildAt(1);
        // Waits until the picture in child 1 has loaded.
        AppHarness.idleUntil(() -> page.getDrawable() != null);
        pictures.getActionBar().getCustomView().findViewById(R.id.ib_more).performClick();
        AppHarness.idleUntil(() -> pictures.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The real invoice is saved under its last path segment even though another page still
        // loads.
        assertTrue(new File(Constants.SdCard.getImageDir(), key.substring(key.lastIndexOf('/'))).length() > 0);
        // Destroying the screen while the slow download is pending must not fail the test; the
        // socket is closed only afterwards.
        screen.pause().stop().destroy();
        slowHost.close();
    }

    @Test
    public void statisticsHandTheMonthAndCommuneFiguresToThePage() throws Exception {
        // Three expenses of 12.5 this month: one of each user in the commune and a draft of the
        // signed-in user.
        expense(me, "会议室", communeId, 0);
        expense(me, "自己打车", 0, 0);
        expense(boss, "老张的出租车", communeId, 0);
        // The signed-in user's list has two rows.
        openHome(2);
        // Personal statistics ("p") total 25.00: the user's own two expenses, commune and draft
        // alike.
        final WebView web = statistics(main, home().findViewById(R.id.btn_left), "p");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"totalAmount\":\"25.00\""));
        Activity stats = (Activity) web.getContext();
        assertEquals(stats.getString(R.string.label_statistical_money) + "25.00", text(stats, R.id.tv_month_money));
        ((Spinner) stats.findViewById(R.id.sp_commune_name)).setSelection(1);
        // Commune entry 1 narrows to the user's expense in that commune: 12.50.
        AppHarness.idleUntil(() -> shadowOf(web).getLastLoadedUrl().contains("\"totalAmount\":\"12.50\""));
        Spinner months = (Spinner) stats.findViewById(R.id.sp_month);
        // One month back, wrapping January to December: (0 + 11) % 12 = 11; no expenses then, so
        // 0.00.
        months.setSelection((months.getSelectedItemPosition() + 11) % 12);
        AppHarness.idleUntil(() -> shadowOf(web).getLastLoadedUrl().contains("\"totalAmount\":\"0.00\""));

        MainActivity communes = AppHarness.communeTab();
        View tab = ((TabFragmentPagerAdapter) ((ViewPager) communes.findViewById(R.id.content_container)).getAdapter()).getItem(1).getView();
        // Commune statistics ("c") sum both members' expenses there: 12.5 + 12.5 = 25.00.
        WebView communePage = statistics(communes, tab.findViewById(R.id.btn_left), "c");
        assertTrue(shadowOf(communePage).getLastLoadedUrl().contains("\"totalAmount\":\"25.00\""));
    }

    /** Opens the statistics with that button; its page, once loaded, asks for the figures (as index.html does). */
    private static WebView statistics(Activity from, View button, String type) throws Exception {
        button.performClick();
        final WebView web = (WebView) AppHarness.startedScreen(from, StatisticalActivity.class).findViewById(R.id.webview);
        // The page is first loaded with the type in its query string.
        AppHarness.idleUntil(() -> ("file:///android_asset/index.html?type=" + type).equals(shadowOf(web).getLastLoadedUrl()));
        ShadowLooper.idleMainLooper();
        ((StatisticalActivity.JSinterface) shadowOf(web).getJavascriptInterface("myObject")).initAndroidData();
        // The JavaScript interface "myObject" is called directly, as the page's script would; it
        // answers by loading a javascript:initData( URL carrying the figures as JSON.
        AppHarness.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:initData("));
        return web;
    }

    @Test
    public void myMessagesAndTheCommunesMessagesAreListed() throws Exception {
        // One approval, one rejection and admin rights for the signed-in user make three personal
        // messages.
        int approved = expense(me, "出差住宿", communeId, 0);
        int rejected = expense(me, "私人聚餐", communeId, 0);
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", approved, "type", 1));
        AppHarness.call("POST", "/expense/reply", boss.getToken(), AppHarness.body("id", rejected, "type", 4));
        AppHarness.call("POST", "/commune/setAdmins?communeId=" + communeId, boss.getToken(), Arrays.asList(me.getId()));
        openHome(2);
        // The unread count on the home tab.
        assertEquals("3", text(home(), R.id.tv_feedback_count));
        home().findViewById(R.id.fl_message).performClick();
        PersonalMessageActivity mine = AppHarness.startedScreen(main, PersonalMessageActivity.class);
        final ListView messages = (ListView) mine.findViewById(R.id.lv_message);
        AppHarness.idleUntil(() -> messages.getAdapter() != null);
        assertEquals(3, messages.getAdapter().getCount());
        View change = messages.getAdapter().getView(0, null, messages);
        // The admin change is listed first and signed with the secretary label.
        assertEquals("你已成为公社「项目部」的管理员", text(change, R.id.tv_user_comment));
        assertEquals(mine.getString(R.string.label_chengxie_secretary), text(change, R.id.tv_user_name));
        assertEquals("20分钟前", text(change, R.id.tv_create_time));
        // Rows 1 and 2 are the two replies in either order; each row's cause picks the expected
        // text.
        for (int i = 1; i < 3; i++) {
            View row = messages.getAdapter().getView(i, null, messages);
            assertEquals(mine.getString("私人聚餐".equals(text(row, R.id.tv_expenseCase)) ? R.string.label_expense_been_reject
                    : R.string.label_success_reveive_money), text(row, R.id.tv_user_comment));
        }
        // Returning after reading hides the message badge.
        AppHarness.handBack(mine, main);
        assertEquals(View.GONE, home().findViewById(R.id.fl_message).getVisibility());
        // Flag 1 opens the user's own expense messages: the approval and the rejection.
        final ListView own = (ListView) Robolectric.buildActivity(MessageActivity.class,
                new Intent(main, MessageActivity.class).putExtra("flag", 1)).setup().get().findViewById(R.id.lv_message);
        AppHarness.idleUntil(() -> own.getAdapter() != null);
        assertEquals(2, own.getAdapter().getCount());
        // A row click is exercised without checking where it leads.
        own.performItemClick(own.getAdapter().getView(0, null, own), 0, 0);

        CommuneDetailActivity ledger = AppHarness.openCommune(AppHarness.communeTab(), "项目部");
        ledger.findViewById(R.id.rl_commune_message).performClick();
        MessageActivity communeMessages = AppHarness.startedScreen(ledger, MessageActivity.class);
        final ListView rows = (ListView) communeMessages.findViewById(R.id.lv_message);
        AppHarness.idleUntil(() -> rows.getAdapter() != null);
        // The commune's message list has four rows.
        assertEquals(4, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        rows.performItemClick(first, 0, 0);
        Intent detail = shadowOf(communeMessages).getNextStartedActivity();
        assertEquals(PayOutDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail opened from the first row carries that row's expense id, chosen by its cause.
        assertEquals("私人聚餐".equals(text(first, R.id.tv_expenseCase)) ? rejected : approved, detail.getLongExtra("expenseId", 0));
    }

    @Test
    public void detailSaysWhyARepliesOrLoadFails() throws Exception {
        // A processing expense without pictures.
        int id = expense(me, "打印费", communeId, 0);
        openHome(1);
        // The row's project area opens the detail.
        AppHarness.row(list(), 0).findViewById(R.id.ll_right_project).performClick();
        final PayOutDetailActivity detail = AppHarness.startedScreen(main, PayOutDetailActivity.class);
        AppHarness.idleUntil(() -> "打印费".equals(text(detail, R.id.tv_exp_cause)));
        detail.findViewById(R.id.ll_comment).performClick();
        final View input = ShadowDialog.getLatestDialog().findViewById(R.id.et_comment);
        // The comment dialog focuses its input and shows the keyboard shortly after it opens; both
        // are awaited.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppHarness.idleUntil(() -> input.hasFocus() && shadowOf((InputMethodManager) detail.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        // An empty comment is refused locally with a toast.
        assertEquals(detail.getString(R.string.label_comment_cant_empty), ShadowToast.getTextOfLatestToast());

        // meanwhile withdrawn and deleted on another phone
        AppHarness.call("POST", "/expense/cancel", me.getToken(), AppHarness.body("id", id));
        AppHarness.call("POST", "/expense/delete", me.getToken(), AppHarness.body("id", id));
        detail.findViewById(R.id.iv_reply).performClick();
        detail.findViewById(R.id.ll_like).performClick();
        // A like on the vanished expense shows the comment-failed toast.
        AppHarness.idleUntil(() -> detail.getString(R.string.label_comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Opening the detail again shows the server's message that the expense no longer exists.
        AppHarness.row(list(), 0).findViewById(R.id.ll_right_project).performClick();
        AppHarness.startedScreen(main, PayOutDetailActivity.class);
        AppHarness.idleUntil(() -> "账单不存在".equals(ShadowToast.getTextOfLatestToast()));

        // Port 1 on localhost refuses connections, giving the server-error toast.
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1/cxbx";
        detail.findViewById(R.id.ll_like).performClick();
        AppHarness.idleUntil(() -> detail.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network the query is refused at once, so no wait comes before the check.
        detail.findViewById(R.id.ll_zhiyi).performClick();
        assertEquals(detail.getString(R.string.toast_no_network_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesAndStatisticsSayWhenThereIsNothingOrNoServer() throws Exception {
        MainActivity communes = AppHarness.communeTab();
        CommuneDetailActivity ledger = AppHarness.openCommune(communes, "项目部");
        // The commune has no messages yet, so the message screen shows the no-message toast.
        ledger.findViewById(R.id.rl_commune_message).performClick();
        AppHarness.startedScreen(ledger, MessageActivity.class);
        AppHarness.idleUntil(() -> ledger.getString(R.string.toast_no_message).equals(ShadowToast.getTextOfLatestToast()));

        View tab = ((TabFragmentPagerAdapter) ((ViewPager) communes.findViewById(R.id.content_container)).getAdapter()).getItem(1).getView();
        // Commune statistics are opened while the user is still a member.
        Activity stats = (Activity) statistics(communes, tab.findViewById(R.id.btn_left), "c").getContext();
        // meanwhile left the commune on another phone
        AppHarness.call("POST", "/commune/quit", me.getToken(), AppHarness.body("communeId", communeId));
        Spinner months = (Spinner) stats.findViewById(R.id.sp_month);
        // the two-argument form selects once; Robolectric's setSelection(int) also calls the listener itself
        months.setSelection((months.getSelectedItemPosition() + 11) % 12, false);
        // The month change reloads the figures, and the server's refusal text comes back as a
        // toast.
        AppHarness.idleUntil(() -> "你不是该公社成员".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // openHome(0) needs no rows; the server is then made unreachable.
        openHome(0);
        ApiUrl.API_DOMAIN = "http://127.0.0.1:1/cxbx";
        home().findViewById(R.id.btn_left).performClick();
        AppHarness.startedScreen(main, StatisticalActivity.class);
        // Statistics opened with no server show the server-error toast.
        AppHarness.idleUntil(() -> main.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    /** A user's expense this month: 12.5 (food) with this many invoice pictures, in a commune (processing) or not (draft). */
    private int expense(UserInfo user, String cause, int commune, int pictures) throws Exception {
        String[] keys = new String[pictures];
        for (int i = 0; i < pictures; i++) {
            // Keys are built from the cause's hashCode and the index, so different causes use
            // different files unless their hash codes match.
            keys[i] = "cxbx/expense/" + cause.hashCode() + "-" + i + ".jpg";
            File file = new File(new File(System.getProperty("oss.root"), Constants.ALI_BUCKET_NAME), keys[i]);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Each picture exists as a 60 by 40 JPEG under the local OSS root before the save
            // names it.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        // communeId 0 saves a draft; the new id comes back as a string.
        return Integer.parseInt(AppHarness.<String>call("POST", "/expense/save", user.getToken(), AppHarness.body(
                "expenseAmount", 12.5, "expenseCause", cause, "communeId", commune,
                "categoryId", 1002, "invoiceURLs", Arrays.asList(keys))));
    }

    private void openHome(final int rows) throws Exception {
        // Built fresh through the full lifecycle, so the list is loaded from the backend again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passes once the list holds at least rows entries.
        AppHarness.idleUntil(() -> list().getAdapter().getCount() >= rows);
    }

    private View home() {
        // Item 0 of the pager adapter is the home fragment; looked up on each call because main
        // changes with every openHome.
        return ((TabFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.content_container)).getAdapter()).getItem(0).getView();
    }

    private ListView list() {
        return AppHarness.homeList(main);
    }

    private Expense expenseAt(int position) {
        return (Expense) list().getAdapter().getItem(position);
    }

    private static String text(Object screen, int id) {
        // Takes an Activity or a View; any other object fails the cast to View.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
