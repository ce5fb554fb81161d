/*
 * Minimal status reply; BindPhoneActivity parses send-code responses into it.
 */
package com.jalmetia.thatime.model;

/**
 * 通用返回结果
 */
public class Report {

    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public boolean isSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
