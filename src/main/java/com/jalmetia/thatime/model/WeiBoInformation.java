/*
 * Gson target for Weibo user fields. The names, such as avatar_hd, copy the JSON keys exactly, so
 * renaming a field leaves it null.
 */
package com.jalmetia.thatime.model;

/**
 * 微博用户信息
 */
public class WeiBoInformation {

    private String idstr;
    private String avatar_hd;
    private String name;
    private String gender;
    private String location;

    public String getIdstr() {
        return idstr;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }
}
