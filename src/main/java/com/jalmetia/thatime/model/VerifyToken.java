/*
 * Carries a check result with a flag for today's entry, a name, and success and error fields, all
 * stored and returned by plain accessors without checks.
 */
package com.jalmetia.thatime.model;

public class VerifyToken {

    private boolean HasTodayDiary;
    private String Name;
    /**
     * Success defaults to false, so an unset instance reads as a failure while ErrorMessage is
     * still null.
     */
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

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
