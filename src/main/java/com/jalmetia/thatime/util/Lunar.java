/*
 * Converts a Gregorian date into a Chinese lunar date and formats it in Chinese. The constructor
 * counts whole days from the lunar new year of 1900. It then walks the packed per-year table,
 * taking away whole lunar years and then months, and checks a leap month right after the regular
 * month with the same number. The static helpers read month lengths from that table. toString
 * turns the stored year, month, leap flag and day into a cyclic year name, a month name and a day
 * name.
 */
package com.jalmetia.thatime.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：1900年至2049年
 */
public class Lunar {

    /**
     * 每年一项：低4位为闰月（0为无闰月），第5至16位为1至12月的大小（1为30天），第17位为闰月的大小
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private int year;
    private int month;
    private int day;
    private boolean leap;

    /**
     * Expects a date from the lunar new year of 1900 to the end of the table's last year, because
     * each lunar year used indexes LUNAR_INFO at year minus 1900.
     */
    public Lunar(Calendar calendar) {
        // 1900年1月31日为农历1900年正月初一
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        // Only the year, month and day are copied into a cleared UTC calendar, so both values sit
        // at midnight UTC and the caller's time zone, time of day and daylight saving have no
        // effect.
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The division is exact. For example 1900-01-31 gives 0, and the loops below then leave
        // year 1900, month 1 and day 1.
        int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

        year = 1900;
        // Each pass removes one whole lunar year, leap month included, so what remains is the
        // zero-based day within the found year.
        while (offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        // Zero when the year has no leap month, which never equals the month counter because it
        // starts at 1.
        int leapMonth = leapMonth(year);
        month = 1;
        while (true) {
            int days = monthDays(year, month);
            if (offset < days) {
                break;
            }
            offset -= days;
            // The leap month follows the regular month with the same number. leap is set before
            // the length check so that a break here leaves it true, and it is reset when the day
            // lies past the leap month.
            if (leapMonth == month && !leap) {
                leap = true;
                days = leapDays(year);
                if (offset < days) {
                    break;
                }
                offset -= days;
                leap = false;
            }
            month++;
        }
        // offset is now zero-based within the month.
        day = offset + 1;
    }

    /**
     * Twelve regular months of 29 or 30 days each (348 to 360 in total), plus 0, 29 or 30 for the
     * leap month.
     */
    private static int yearDays(int y) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(y, m);
        }
        return sum + leapDays(y);
    }

    /**
     * The low nibble gives 0 to 15. y must lie in 1900..2049 for the index to be valid.
     */
    private static int leapMonth(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * The mask goes from 0x8000 for m = 1 down to 0x10 for m = 12, so bit 16 and the low nibble
     * are never tested here.
     */
    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /**
     * 例如：丙申年腊月初四
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Subtracting 4 aligns both cycles. For example 2016 gives 2012, where 2012 % 10 = 2
        // selects 丙 and 2012 % 12 = 8 selects 申.
        buffer.append(GAN[(year - 4) % 10]).append(ZHI[(year - 4) % 12]).append("年");
        if (leap) {
            buffer.append("闰");
        }
        buffer.append(MONTH[month - 1]).append("月");
        // Days 10, 20 and 30 need special cases: the general rule would give 十十 and 廿十, and 30 /
        // 10 = 3 is past the end of the prefix array.
        if (day == 10) {
            buffer.append("初十");
        } else if (day == 20) {
            buffer.append("二十");
        } else if (day == 30) {
            buffer.append("三十");
        } else {
            // The prefix comes from the tens and the digit from (day - 1) % 10. So 4 gives 初四, 15
            // gives 十五 and 21 gives 廿一.
            buffer.append(new String[]{"初", "十", "廿"}[day / 10]).append(DAY[(day - 1) % 10]);
        }
        return buffer.toString();
    }
}
