/*
 * Mutable state of the signed-in user. ThatimeApplication creates one instance and
 * BindPhoneActivity fills it after binding; the mobile number can be set but is not read back
 * here.
 */
package com.jalmetia.thatime.model;

/**
 * 当前登录的用户
 */
public class Member {

    /**
     * CalendarActivity sends this value as the Token parameter.
     */
    private String token;
    private String name;
    private String mobile;
    private boolean hasTodayDiary;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isHasTodayDiary() {
        return hasTodayDiary;
    }

    public void setHasTodayDiary(boolean hasTodayDiary) {
        this.hasTodayDiary = hasTodayDiary;
    }
}
