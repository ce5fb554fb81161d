/*
 * Plain holder pairing a Date with an int type flag; until set, type is 0 and date is null.
 */
package com.jalmetia.thatime.model;

import java.util.Date;

/**
 * 日历列表的一项，type:0代表月份，1代表年份标题
 */
public class CalendarList {

    private int type;
    private Date date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
