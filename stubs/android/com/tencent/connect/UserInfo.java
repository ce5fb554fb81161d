/**
 * Stand-in for the QQ SDK's UserInfo: fetches the signed-in user's profile (stubs/, not the real
 * SDK). Always answers, on the main looper, {figureurl_qq_2: "", nickname: "QQ用户", gender: "男"}.
 * Logs under the tag "UserInfo".
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String TAG = "UserInfo";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Log.i(TAG, "getUserInfo openid=" + (token == null ? null : token.openId)
                + " accessToken=" + (token == null ? null : token.accessToken));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject info = new JSONObject();
                try {
                    info.put("figureurl_qq_2", "");
                    info.put("nickname", "QQ用户");
                    info.put("gender", "男");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (listener != null) {
                    listener.onComplete(info);
                }
            }
        });
    }
}
