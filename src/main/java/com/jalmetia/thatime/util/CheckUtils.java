/*
 * Validates phone-number input for BindPhoneActivity; null gives false.
 */
package com.jalmetia.thatime.util;

/**
 * 格式校验
 */
public class CheckUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean checkPhoneNumber(String mobile) {
        // matches() must cover the whole string, so a space or a twelfth digit fails; callers trim
        // first.
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
