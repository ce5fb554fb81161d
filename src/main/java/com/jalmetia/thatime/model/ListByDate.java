/*
 * Holds a paged result of dated entries: four counts, a success flag with error details, and a
 * list of nested entry records. Every member is a plain field behind a getter and setter, so
 * nothing is checked or derived here. Unset values keep Java defaults of 0, false or null. The
 * nested static class carries each entry's id, photo URL and size, text, date string, index,
 * visitor count and city, and it appears in this file as the element type of the list.
 */
package com.jalmetia.thatime.model;

import java.util.List;

public class ListByDate {

    /**
     * None of these four counts is checked against the list size or against each other, so a
     * negative or out-of-range value passes through unchanged.
     */
    private int TotalCount;
    private int PreviousCount;
    private int AfterCount;
    private int SpecDateIndex;
    /**
     * Success defaults to false, so an instance that was never filled reads as failed while
     * ErrorMessage is still null and ErrorNumber 0.
     */
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;
    /**
     * Null until set, and no empty list is put in its place, so callers must handle null as well
     * as empty.
     */
    private List<DiariesBean> Diaries;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }

    public int getPreviousCount() {
        return PreviousCount;
    }

    public void setPreviousCount(int PreviousCount) {
        this.PreviousCount = PreviousCount;
    }

    public int getAfterCount() {
        return AfterCount;
    }

    public void setAfterCount(int AfterCount) {
        this.AfterCount = AfterCount;
    }

    public int getSpecDateIndex() {
        return SpecDateIndex;
    }

    public void setSpecDateIndex(int SpecDateIndex) {
        this.SpecDateIndex = SpecDateIndex;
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
     * Returns the stored list itself, not a copy, so edits a caller makes to it change this
     * object.
     */
    public List<DiariesBean> getDiaries() {
        return Diaries;
    }

    /**
     * Keeps the caller's list reference as given, null included.
     */
    public void setDiaries(List<DiariesBean> Diaries) {
        this.Diaries = Diaries;
    }

    /**
     * Static nested class, so entries can be created without an enclosing ListByDate.
     */
    public static class DiariesBean {

        private String DiaryId;
        private String PhotoUrl;
        /**
         * Width and height are independent ints that default to 0, so a ratio derived from them
         * needs a zero check first.
         */
        private int PhotoWidth;
        private int PhotoHeight;
        private String Content;
        /**
         * SpecDate is kept as text, not a date type, so any parsing or ordering is left to
         * callers.
         */
        private String SpecDate;
        private int IndexNo;
        private int VisitorCount;
        private String City;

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

        public String getSpecDate() {
            return SpecDate;
        }

        public void setSpecDate(String SpecDate) {
            this.SpecDate = SpecDate;
        }

        public int getIndexNo() {
            return IndexNo;
        }

        public void setIndexNo(int IndexNo) {
            this.IndexNo = IndexNo;
        }

        public int getVisitorCount() {
            return VisitorCount;
        }

        public void setVisitorCount(int VisitorCount) {
            this.VisitorCount = VisitorCount;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String City) {
            this.City = City;
        }
    }
}
