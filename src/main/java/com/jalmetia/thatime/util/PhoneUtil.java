/*
 * Reads device identity from Android: the Settings.Secure ANDROID_ID through the context's content
 * resolver, and the brand and model strings from Build.
 */
package com.jalmetia.thatime.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public class PhoneUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMobileBrand(Context context) {
        return Build.BRAND;
    }

    public static String getMobileModel(Context context) {
        return Build.MODEL;
    }
}
