/*
 * Holds one day's view: total and new-visitor counts, a single entry's id, date, photo URLs and
 * size, text and city, success and error fields, plus lists of visitor and comment records. Every
 * accessor is a bare field read or write, so no total is derived from the lists and no value is
 * checked. The two static nested classes hold each visitor's avatar and name, and each comment's
 * text, time, privacy flag, avatar and name.
 */
package com.jalmetia.thatime.model;

import java.util.List;

public class Today {

    /**
     * These counts are stored as given; TotalVisitors is not computed from the Visitors list and
     * may differ from its size.
     */
    private int TotalDiaryCount;
    private int TotalVisitors;
    private int NewVisitors;
    private String DiaryId;
    /**
     * SpecDate stays a string, so parsing or comparing it as a date is left to callers.
     */
    private String SpecDate;
    private String PhotoUrl;
    /**
     * Independent of PhotoUrl; either may be null while the other is set.
     */
    private String ThumbPhotoUrl;
    /**
     * Photo dimensions default to 0 when never set, so a ratio derived from them needs a zero
     * check first.
     */
    private int PhotoWidth;
    private int PhotoHeight;
    private String Content;
    private String City;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;
    /**
     * Both lists stay null until set, so callers iterating them must handle null as well as empty.
     */
    private List<VisitorsBean> Visitors;
    private List<CommentsBean> Comments;

    public int getTotalDiaryCount() {
        return TotalDiaryCount;
    }

    public void setTotalDiaryCount(int TotalDiaryCount) {
        this.TotalDiaryCount = TotalDiaryCount;
    }

    public int getTotalVisitors() {
        return TotalVisitors;
    }

    public void setTotalVisitors(int TotalVisitors) {
        this.TotalVisitors = TotalVisitors;
    }

    public int getNewVisitors() {
        return NewVisitors;
    }

    public void setNewVisitors(int NewVisitors) {
        this.NewVisitors = NewVisitors;
    }

    public String getDiaryId() {
        return DiaryId;
    }

    public void setDiaryId(String DiaryId) {
        this.DiaryId = DiaryId;
    }

    public String getSpecDate() {
        return SpecDate;
    }

    public void setSpecDate(String SpecDate) {
        this.SpecDate = SpecDate;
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

    public int getPhotoWidth() {
        return PhotoWidth;
    }

    public void setPhotoWidth(int PhotoWidth) {
        this.PhotoWidth = PhotoWidth;
    }

    public int getPhotoHeight() {
        return PhotoHeight;
    }

    public void setPhotoHeight(int PhotoHeight) {
        this.PhotoHeight = PhotoHeight;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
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

    /**
     * Returns the stored list, not a copy, so edits made through it change this object.
     */
    public List<VisitorsBean> getVisitors() {
        return Visitors;
    }

    /**
     * Stores the caller's list reference as given, null included.
     */
    public void setVisitors(List<VisitorsBean> Visitors) {
        this.Visitors = Visitors;
    }

    public List<CommentsBean> getComments() {
        return Comments;
    }

    public void setComments(List<CommentsBean> Comments) {
        this.Comments = Comments;
    }

    /**
     * Static nested class for one visitor; it holds no link back to the Today that lists it.
     */
    public static class VisitorsBean {

        private String Avatar;
        private String Name;

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }

    /**
     * Static nested class for one comment; it has its own Avatar and Name fields and shares no
     * type with VisitorsBean.
     */
    public static class CommentsBean {

        private String Content;
        /**
         * CheckinTime is kept as a string, so sorting comments by it depends on the string's
         * format rather than on a parsed time.
         */
        private String CheckinTime;
        /**
         * Defaults to false, so a comment never given the flag reads as not private.
         */
        private boolean IsPrivate;
        private String Avatar;
        private String Name;

        public String getContent() {
            return Content;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public String getCheckinTime() {
            return CheckinTime;
        }

        public void setCheckinTime(String CheckinTime) {
            this.CheckinTime = CheckinTime;
        }

        public boolean isIsPrivate() {
            return IsPrivate;
        }

        public void setIsPrivate(boolean IsPrivate) {
            this.IsPrivate = IsPrivate;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}
