/*
 * Carries the result of a code check: a token, a name, the flags IsBindWeiXin and HasTodayDiary,
 * and the success and error fields, each through an unchecked getter and setter. Unset booleans
 * read false, unset strings null and ErrorNumber 0.
 */
package com.jalmetia.thatime.model;

public class VerifySms {

    private String Token;
    private String Name;
    /**
     * Both flags default to false, so an instance where they were never set cannot be told apart
     * from one where they were set false.
     */
    private boolean IsBindWeiXin;
    private boolean HasTodayDiary;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public boolean isIsBindWeiXin() {
        return IsBindWeiXin;
    }

    public void setIsBindWeiXin(boolean IsBindWeiXin) {
        this.IsBindWeiXin = IsBindWeiXin;
    }

    public boolean isHasTodayDiary() {
        return HasTodayDiary;
    }

    public void setHasTodayDiary(boolean HasTodayDiary) {
        this.HasTodayDiary = HasTodayDiary;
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
