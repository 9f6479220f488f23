/*
 * Covers what the launcher screen does on start. With no stored user, LoginActivity stays open and
 * shows its phone field and login button. After AppHarness.login has stored a user, it starts
 * MainActivity and finishes itself. The test then builds MainActivity from that same intent and
 * checks the pager's three tab fragments in order.
 */
package com.renredex.cxbx;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.activity.MainActivity;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.fragment.CommuneFragment;
import com.renredex.cxbx.fragment.MineFragment;
import com.renredex.cxbx.fragment.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A1: the launcher shows the login form, or goes straight to the three tabs for a stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh harness, so the first test sees no stored user unless it
        // logs one in itself.
        AppHarness.start();
    }

    @Test
    public void launcherShowsLoginFormWithoutStoredUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.et_phone_number));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        // Not finishing shows that the screen did not hand off to another activity.
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedUserOpensMainActivityWithThreeTabs() throws Exception {
        // Logs in first, so the launcher finds a stored user as it starts.
        AppHarness.login("13800000001", "小王");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself once it has started MainActivity.
        assertTrue(login.isFinishing());

        // Built from the intent the launcher started, so MainActivity gets whatever extras it was
        // sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.content_container);
        assertEquals(3, pager.getAdapter().getCount());
        TabFragmentPagerAdapter tabs = (TabFragmentPagerAdapter) pager.getAdapter();
        assertTrue(tabs.getItem(0) instanceof MineFragment);
        assertTrue(tabs.getItem(1) instanceof CommuneFragment);
        assertTrue(tabs.getItem(2) instanceof MoreFragment);
        // The first and third tab fragments are already added once the screen is set up.
        assertTrue(tabs.getItem(0).isAdded() && tabs.getItem(2).isAdded());
    }
}
