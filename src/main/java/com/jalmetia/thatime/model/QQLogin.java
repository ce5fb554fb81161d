/*
 * Carries a login result: a token, mobile and device-token strings, a name, a flag for whether
 * today's entry exists, and the shared success and error fields. Each field has a bare accessor
 * pair, so nothing is validated, and unset fields keep Java defaults of null, false or 0.
 */
package com.jalmetia.thatime.model;

/**
 * QQ登录数据模型类
 */

public class QQLogin {

    /**
     * Token and DeviceToken are stored exactly as given, with no format or emptiness check.
     */
    private String Token;
    private String Mobile;
    private String DeviceToken;
    /**
     * False until set, which cannot be told apart from an explicit false.
     */
    private boolean HasTodayDiary;
    private String Name;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }

    public boolean isHasTodayDiary() {
        return HasTodayDiary;
    }

    public void setHasTodayDiary(boolean HasTodayDiary) {
        this.HasTodayDiary = HasTodayDiary;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public int getErrorNumber() {
        return ErrorNumber;
    }

    public void setErrorNumber(int ErrorNumber) {
        this.ErrorNumber = ErrorNumber;
    }
}
