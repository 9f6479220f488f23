/*
 * Keeps one lazily created, process-wide list of weak references to activities, so that all of
 * them can be finished at once. All three public methods are synchronized (the getter on the
 * class, the other two on the instance), so adds never interleave with the finish-all loop.
 */
package com.torviro.mobile.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开过的Activity，退出应用时全部关闭。
 * 只保存弱引用：Activity销毁后不会因这里而无法回收。
 */
public class ScreenManager {

    /**
     * Created on first use inside the synchronized getter.
     */
    private static ScreenManager instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 记录一个Activity
     */
    public synchronized void addActivity(Activity activity) {
        // 顺便清掉已被回收的引用
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Walking backwards lets remove(i) shift later entries without skipping any. Cleared
            // references are pruned only here, when a new activity is added.
            if (activities.get(i).get() == null) {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 关闭所有记录的Activity
     */
    public synchronized void removeAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Activities that are already finishing are skipped, so finish() is not called on them
            // again.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Every entry is dropped, skipped ones included, so later adds start from an empty list.
        activities.clear();
    }
}
