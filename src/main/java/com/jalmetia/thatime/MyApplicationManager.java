/*
 * Tracks live activities in one shared list so that groups of screens can be closed at once.
 * BaseActivity adds each instance when it is created and removes it when it is destroyed. exit()
 * finishes every tracked activity that is not a HomePageActivity, and exitAll() finishes every
 * tracked activity.
 */
package com.jalmetia.thatime;

import android.app.Activity;

import com.jalmetia.thatime.activity.HomePageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class MyApplicationManager {

    private static MyApplicationManager instance;

    private List<Activity> activities = new ArrayList<>();

    /**
     * The instance is created on the first call; the method is synchronized, so concurrent first
     * calls still share one manager.
     */
    public static synchronized MyApplicationManager getInstance() {
        if (instance == null) {
            instance = new MyApplicationManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭除首页外的所有页面
     */
    public void exit() {
        // The loop walks a copy, so the removeActivity calls that BaseActivity.onDestroy makes for
        // finished screens never change the list being iterated. More than one HomePageActivity
        // instance can survive.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof HomePageActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有页面
     */
    public void exitAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
