/*
 * Gson target holding a user's avatar and name together with the standard success flag and error
 * message; its fields are filled only by parsing.
 */
package com.jalmetia.thatime.model;

/**
 * 用户头像和姓名
 */
public class LoadInfo {

    private String Avatar;
    private String Name;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getAvatar() {
        return Avatar;
    }

    public String getName() {
        return Name;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
