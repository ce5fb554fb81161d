/** Stand-in for the QQ SDK's QQToken: the app id and signed-in user's openid and access token (stubs/, not the real SDK). */
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public final String openId;
    public final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
