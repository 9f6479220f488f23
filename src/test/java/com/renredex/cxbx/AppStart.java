/*
 * Boots the app against the in-process server and prints the visible text of its launcher screen
 * to standard output. start() sets ApiUrl.API_DOMAIN to the started server's address. It then
 * resolves the LAUNCHER activity through the package manager, builds it through its full setup
 * lifecycle with the launch intent, and runs the main looper's queued tasks. Finally it prints the
 * server, the screen's class and title, and a walk from print() that writes one line per visible
 * TextView holding text or a hint.
 */
package com.renredex.cxbx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renredex.cxbx.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start: runs the server replacement, points the app at it, launches the manifest's LAUNCHER
 * activity (Robolectric has created ChengXieApp first, as Android does) and prints what the screen
 * shows. Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before the launcher screen is built, so requests the screen makes while it is
        // created already see this domain.
        ApiUrl.API_DOMAIN = BackendServer.start();
        // Limiting the query to the app's own package keeps launcher activities of other packages
        // out of the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match. If the manifest declares no LAUNCHER activity, get(0) throws
        // IndexOutOfBoundsException.
        String name = launchers.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs tasks that setup posted to the main looper, so the dump shows what they changed.
        ShadowLooper.idleMainLooper();
        System.out.println("server: " + ApiUrl.API_DOMAIN);
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view returns before the recursion below, so its whole subtree is
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getResourceEntryName cannot resolve NO_ID, so views without an id print an empty id.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                        + "\"" + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so every printed line has the same two-space
                // indent whatever its depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
