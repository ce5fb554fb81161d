/*
 * Holds one application-wide Context in a static field. It stays null until init is called.
 */
package com.jalmetia.thatime.util;

import android.content.Context;

/**
 * 保存全局Context，供LocationUtils使用
 */
public class Utils {

    private static Context context;

    public static void init(Context context) {
        // Storing the application context means the static field never keeps an activity
        // reachable.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
