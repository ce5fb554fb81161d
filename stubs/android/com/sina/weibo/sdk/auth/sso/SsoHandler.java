/**
 * Stand-in for the Weibo SDK's SsoHandler: Weibo sign-in (stubs/, not the real SDK). authorize
 * always succeeds and answers on the main looper with {access_token: a fresh random token,
 * uid: "weibo-stand-in-user", expires_in: "2592000"}. Logs under the tag "SsoHandler".
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private static final String TAG = "SsoHandler";

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        Log.i(TAG, "authorize appKey=" + (authInfo == null ? null : authInfo.getAppKey())
                + " redirectUrl=" + (authInfo == null ? null : authInfo.getRedirectUrl())
                + " scope=" + (authInfo == null ? null : authInfo.getScope()));
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("uid", "weibo-stand-in-user");
        values.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values);
                }
            }
        });
    }

    /** Does nothing: the stand-in answers authorize directly, never through activity results. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "authorizeCallBack requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
