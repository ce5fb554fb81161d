/*
 * Gson target for WeChat user details: openid, unionid, nickname, avatar URL, country, province,
 * city and sex. Each field takes the value of the JSON key with the same name and stays null when
 * that key is absent. It has only getters.
 */
package com.jalmetia.thatime.model;

/**
 * 微信用户信息
 */
public class WxInformation {

    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    private String country;
    private String province;
    private String city;
    private String sex;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getSex() {
        return sex;
    }
}
