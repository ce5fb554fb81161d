/*
 * Gson target for one day's diary: id, full and thumbnail photo URLs, text and city, plus the
 * Success and ErrorMessage status fields. Absent keys stay null or false. The field names must
 * match the JSON keys.
 */
package com.jalmetia.thatime.model;

/**
 * 某一天的日记
 */
public class LoadByDate {

    private String DiaryId;
    private String PhotoUrl;
    private String ThumbPhotoUrl;
    private String Content;
    private String City;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getDiaryId() {
        return DiaryId;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public String getThumbPhotoUrl() {
        return ThumbPhotoUrl;
    }

    public String getContent() {
        return Content;
    }

    public String getCity() {
        return City;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
