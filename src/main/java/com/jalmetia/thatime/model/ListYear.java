/*
 * Holds a success flag, an error message and number, and a list of strings, each behind a plain
 * getter and setter with no checks.
 */
package com.jalmetia.thatime.model;

import java.util.List;

public class ListYear {

    private String ErrorMessage;
    private int ErrorNumber;
    private boolean Success;
    /**
     * Null until set, and the getter returns this same list, not a copy.
     */
    private List<String> Diaries;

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

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public List<String> getDiaries() {
        return Diaries;
    }

    public void setDiaries(List<String> Diaries) {
        this.Diaries = Diaries;
    }

}
