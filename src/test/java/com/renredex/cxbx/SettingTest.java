/*
 * Each test logs in a user and reaches SettingActivity the way a user does, through MainActivity's
 * third tab and its settings row. openSettings() then waits for the contents to arrive. open()
 * checks which screen was started and builds it from that intent, so the extras it was given reach
 * it. The tests check the version number and the red dot that depends on the store's versionNum,
 * the three web pages, the FAQ list, feedback checks and sending, and logging out, using
 * BackendServer's store as the reference.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renredex.cxbx.activity.FAQActivity;
import com.renredex.cxbx.activity.FeedBackActivity;
import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.activity.SettingActivity;
import com.renredex.cxbx.activity.WebViewActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.server.BackendServer;
import com.renredex.cxbx.server.Store;
import com.renredex.cxbx.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A13-A16: settings (contents, version dot, agreement and version pages), FAQ, feedback, log out,
 * opened from the More tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private UserInfo user;
    /**
     * Set by openSettings(). dot() and checkPage() read it, so each test calls openSettings()
     * first.
     */
    private SettingActivity setting;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        user = AppHarness.login("13800000021", "小钱");
    }

    /** MainActivity, its third tab, the settings row; waits until /setting/contents is shown. */
    private void openSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mian_tabpanel_3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content_container);
        ((Fragment) ((TabFragmentPagerAdapter) pager.getAdapter()).getItem(2)).getView().findViewById(R.id.rl_setting).performClick();
        setting = open(main, SettingActivity.class);
        View row = setting.findViewById(R.id.rl_protocol);
        // A row gets its click listener only once the contents have been handled, so this wait
        // stands for the contents being shown.
        AppHarness.idleUntil(row::hasOnClickListeners);
    }

    private int dot() {
        // Returns the View visibility constant, so callers can tell VISIBLE from GONE, not just
        // shown from not shown.
        return setting.findViewById(R.id.iv_red_dot).getVisibility();
    }

    /** The screen that from started, built from its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so calling open() again from the
        // same screen moves on to the next started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the real intent, so the screen gets the extras that the caller set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(Activity screen) {
        // The title sits in the action bar's custom view, not in the activity's own title.
        return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.tv_titlebar)).getText().toString();
    }

    /** Taps a settings row that opens WebViewActivity; checks its title and that the page loaded. */
    private void checkPage(int row, int title, String pageText) throws Exception {
        setting.findViewById(row).performClick();
        WebViewActivity page = open(setting, WebViewActivity.class);
        assertEquals(page.getString(title), title(page));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The page is loaded through loadDataWithBaseURL, not from a URL, so the test waits for
        // that call and then searches the HTML it was given.
        AppHarness.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(pageText));
    }

    @Test
    public void settingsShowVersionDotAndOpenAgreementAndVersionPages() throws Exception {
        openSettings();
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        // With the store's default contents the dot is visible.
        assertEquals(View.VISIBLE, dot());
        checkPage(R.id.rl_protocol, R.string.label_use_protocol, "使用协议");
        checkPage(R.id.rl_data_protocol, R.string.label_data_protocol, "数据获取协议");
        checkPage(R.id.rl_version_check, R.string.label_version_check, "版本号 2");
    }

    @Test
    public void versionDotStaysHiddenWithoutANewerVersion() throws Exception {
        // With versionNum set to "1", the same as the app's 1.0 version, the dot is GONE, not
        // INVISIBLE.
        BackendServer.store().contents.put("versionNum", "1");
        openSettings();
        assertEquals(View.GONE, dot());
    }

    @Test
    public void faqListsQuestionsAndAnswers() throws Exception {
        openSettings();
        setting.findViewById(R.id.rl_faq).performClick();
        FAQActivity faq = open(setting, FAQActivity.class);
        ListView list = (ListView) faq.findViewById(R.id.lv_faq);
        // Waits until the list shows as many rows as the store has questions. Then the first row,
        // built through the adapter, is checked against the first store entry.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == BackendServer.store().qas.size());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(BackendServer.store().qas.get(0).question, ((TextView) first.findViewById(R.id.tv_q)).getText().toString());
        assertEquals(BackendServer.store().qas.get(0).answer, ((TextView) first.findViewById(R.id.tv_a)).getText().toString());
    }

    @Test
    public void feedbackShowsContactsAndSendsAdvice() throws Exception {
        openSettings();
        setting.findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = open(setting, FeedBackActivity.class);
        assertEquals("400-800-1234", ((TextView) feedback.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("cxbx_service", ((TextView) feedback.findViewById(R.id.tv_weixin)).getText().toString());
        assertEquals("service@app-server.example", ((TextView) feedback.findViewById(R.id.tv_email)).getText().toString());
        // The contact field starts with a masked copy of the login number. The check at 315 shows
        // that the server still receives the full number.
        assertEquals("138****0021", ((EditText) feedback.findViewById(R.id.et_contact)).getText().toString());
        ((EditText) feedback.findViewById(R.id.et_advice)).setText("希望能导出表格");
        feedback.findViewById(R.id.btn_submit).performClick();
        // A successful send closes the screen, so waiting for finishing stands for the request
        // having completed.
        AppHarness.idleUntil(feedback::isFinishing);
        Store.Feedback sent = BackendServer.store().feedbacks.get(0);
        assertEquals("希望能导出表格", sent.advice);
        assertEquals("13800000021", sent.contactInfo);
        assertEquals(user.getId(), sent.userId);
        assertEquals(feedback.getString(R.string.toast_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesEmptyAdviceAndEmptyOrInvalidContact() throws Exception {
        openSettings();
        setting.findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = open(setting, FeedBackActivity.class);
        View submit = feedback.findViewById(R.id.btn_submit);
        EditText contact = (EditText) feedback.findViewById(R.id.et_contact);
        // With no advice, that is the first thing refused, before the contact is checked.
        submit.performClick();
        assertEquals(feedback.getString(R.string.toast_advice_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_advice)).setText("很好用");
        contact.setText("");
        submit.performClick();
        assertEquals(feedback.getString(R.string.toast_please_input_contact), ShadowToast.getTextOfLatestToast());
        // A ten-digit number is turned down with the incorrect-number toast, not the empty-contact
        // toast.
        contact.setText("1280000000");
        submit.performClick();
        assertEquals(feedback.getString(R.string.toast_phone_number_is_incorrect), ShadowToast.getTextOfLatestToast());
        // None of the three refusals closed the screen or sent any feedback.
        assertTrue(!feedback.isFinishing() && BackendServer.store().feedbacks.isEmpty());
    }

    @Test
    public void logoutClearsStoredUserAndOpensLogin() throws Exception {
        openSettings();
        setting.findViewById(R.id.rl_logout).performClick();
        AppHarness.idleUntil(setting::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out clears the stored login, the userId preference and every server session.
        assertNull(new UserService().getLoginInfo());
        assertEquals(-1, ChengXieApp.mSharedPreferences.getInt("userId", -1));
        assertTrue(BackendServer.store().sessions.isEmpty());
    }
}
