/**
 * Stand-in for the QQ SDK's Tencent: QQ sign-in and sharing (stubs/, not the real SDK). Every call
 * succeeds and answers its listener on the main looper. Sign-in always gives the openid
 * "qq-stand-in-user" with a fresh random access token valid for 7776000 seconds.
 * Logs under the tag "Tencent".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String TAG = "Tencent";
    private static final String OPEN_ID = "qq-stand-in-user";
    private static final String EXPIRES_IN = "7776000";
    /** The Bundle keys the share calls log, in this order. */
    private static final String[] SHARE_KEYS =
            {"req_type", "title", "summary", "targetUrl", "imageUrl", "imageLocalUrl", "appName"};

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAtMillis;
    }

    /**
     * No QQ app or page is shown and the answer holds only a random token. The session fields stay
     * unset until the caller passes that token and openid to setAccessToken and setOpenId.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        Log.i(TAG, "login scope=" + scope);
        final String token = UUID.randomUUID().toString().replace("-", "");
        answer(listener, json("access_token", token, "openid", OPEN_ID, "expires_in", EXPIRES_IN));
    }

    public void setOpenId(String openId) {
        Log.i(TAG, "setOpenId openid=" + openId);
        this.openId = openId;
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        Log.i(TAG, "setAccessToken token=" + token + " expiresIn=" + expiresIn);
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.accessToken = token;
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, openId, accessToken);
    }

    /**
     * Nothing is shared. Only the SHARE_KEYS entries of params are logged, and every share reports
     * ret 0.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQQ" + describe(params));
        answer(listener, json("ret", 0));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQzone" + describe(params));
        answer(listener, json("ret", 0));
    }

    /** Always false: the stand-in answers listeners directly, never through activity results. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Log.i(TAG, "onActivityResultData requestCode=" + requestCode + " resultCode=" + resultCode);
        return false;
    }

    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder();
        for (String key : SHARE_KEYS) {
            sb.append(' ').append(key).append('=').append(params == null ? null : params.get(key));
        }
        return sb.toString();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(response);
                }
            }
        });
    }
}
