/*
 * Gson target for a visitor-list response. The field names are capitalised to match the JSON keys,
 * because Gson maps by field name, so renaming a field stops it from being filled. A missing key
 * leaves its list null. The three nested classes have the same shape, an avatar and a name, and
 * each holds one entry of its list.
 */
package com.jalmetia.thatime.model;

import java.util.List;

/**
 * 访客记录：今天、昨天、更早
 */
public class ListVisitors {

    private List<TodayVisitorsBean> TodayVisitors;
    private List<YesterdayVisitorsBean> YesterdayVisitors;
    private List<AgoVisitorsBean> AgoVisitors;
    private boolean Success;
    private String ErrorMessage;
    /**
     * Filled from the response but has no getter; only Success and ErrorMessage are exposed for
     * status.
     */
    private int ErrorNumber;

    public List<TodayVisitorsBean> getTodayVisitors() {
        return TodayVisitors;
    }

    public List<YesterdayVisitorsBean> getYesterdayVisitors() {
        return YesterdayVisitors;
    }

    public List<AgoVisitorsBean> getAgoVisitors() {
        return AgoVisitors;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public static class TodayVisitorsBean {

        private String Avatar;
        private String Name;

        public String getAvatar() {
            return Avatar;
        }

        public String getName() {
            return Name;
        }
    }

    public static class YesterdayVisitorsBean {

        private String Avatar;
        private String Name;

        public String getAvatar() {
            return Avatar;
        }

        public String getName() {
            return Name;
        }
    }

    public static class AgoVisitorsBean {

        private String Avatar;
        private String Name;

        public String getAvatar() {
            return Avatar;
        }

        public String getName() {
            return Name;
        }
    }
}
