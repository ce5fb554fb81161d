/*
 * Holds the outcome of a save: an entry id, full and thumbnail photo URLs, and success and error
 * fields, each behind a plain getter and setter. Nothing links the two URLs or checks them, and
 * unset values stay null, false or 0.
 */
package com.jalmetia.thatime.model;

public class SaveWithPhoto {

    private String DiaryId;
    private String PhotoUrl;
    /**
     * Kept apart from PhotoUrl, so either may be set or null without the other.
     */
    private String ThumbPhotoUrl;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getDiaryId() {
        return DiaryId;
    }

    public void setDiaryId(String DiaryId) {
        this.DiaryId = DiaryId;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public String getThumbPhotoUrl() {
        return ThumbPhotoUrl;
    }

    public void setThumbPhotoUrl(String ThumbPhotoUrl) {
        this.ThumbPhotoUrl = ThumbPhotoUrl;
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
