/** Stand-in for the Weibo SDK's Oauth2AccessToken: a sign-in's token, uid and expiry (stubs/, not the real SDK). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token;
    private final String uid;
    private final long expiresAtMillis;

    private Oauth2AccessToken(String token, String uid, long expiresAtMillis) {
        this.token = token;
        this.uid = uid;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** Reads access_token, uid and expires_in (seconds from now); never null. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return new Oauth2AccessToken(null, null, 0);
        }
        long seconds;
        try {
            seconds = Long.parseLong(values.getString("expires_in"));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        long expiresAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
        return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"), expiresAt);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAtMillis;
    }
}
