/*
 * Startup screen that decides where the app goes first. On a first launch it reports device
 * details to the server and then, in every outcome, checks the saved login token; later launches
 * go straight to that check. A valid token fills ThatimeApplication.member and opens the gesture
 * check if a gesture password is stored, otherwise the home page. A missing or rejected token, or
 * a network error, opens the login screen. Each route calls finish, so the startup screen is left
 * off the back stack.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.Report;
import com.jalmetia.thatime.model.VerifyToken;
import com.jalmetia.thatime.util.AppUtil;
import com.jalmetia.thatime.util.PhoneUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 启动页
 */
public class GuidePageActivity extends BaseActivity {

    public static final String TAG = GuidePageActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_page);
        context = this;
        //判断是不是第一次进入app
        CheckIsFirst();
    }

    private void CheckIsFirst() {
        // Defaults to true, so a fresh install counts as a first launch until a report succeeds.
        Boolean isfirst = ThatimeApplication.SHARED.getBoolean("isfirst", true);

        if (isfirst) {
            //上报设备信息
            String deviceId = PhoneUtil.getDeviceId(this);

            int os = 2;

            String osVersion = "Android" + Build.VERSION.RELEASE;

            String brand = PhoneUtil.getMobileBrand(this);

            String model = PhoneUtil.getMobileModel(this);

            // The version code, not the version name, is sent as a string.
            String appVersion = "" + AppUtil.getVersionCode(this);

            RequestParams params = new RequestParams("https://www.diary-service.example/i/api/Device/Report");
            params.addBodyParameter("DeviceId", deviceId);
            params.addBodyParameter("Os", String.valueOf(os));
            params.addBodyParameter("OsVersion", osVersion);
            params.addBodyParameter("Brand", brand);
            params.addBodyParameter("Model", model);
            params.addBodyParameter("AppVersion", appVersion);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    Report report = gson.fromJson(result, Report.class);
                    if (report.isSuccess()) {
                        Log.e(TAG, "Report");
                        SharedPreferences.Editor editor = ThatimeApplication.SHARED.edit();
                        // Cleared only on a successful report, so a failed or rejected report is
                        // retried on the next launch.
                        editor.putBoolean("isfirst", false);
                        editor.commit();
                        CheckToken();
                    } else {
                        CheckToken();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure also moves on to the token check, so the report never
                    // blocks startup.
                    CheckToken();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CheckToken();
        }
    }

    private void CheckToken() {
        // Final so the callback can store it in member after verification.
        final String token = ThatimeApplication.SHARED.getString("token", null);
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "isEmpty");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Log.e(TAG, "UnEmpty");
            RequestParams params = new RequestParams("https://www.diary-service.example/i/api/Device/VerifyToken");
            // The server checks the token together with this device's id.
            params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(this));
            params.addBodyParameter("Token", token);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    VerifyToken verifyToken = gson.fromJson(result, VerifyToken.class);
                    if (verifyToken.isSuccess()) {
                        // member is filled here, before any later screen reads its token.
                        ThatimeApplication.member.setToken(token);
                        ThatimeApplication.member.setName(verifyToken.getName());
                        ThatimeApplication.member.setHasTodayDiary(verifyToken.isHasTodayDiary());
                        // A stored gesture password, set by GestureLockActivity, routes through
                        // CheckGesturePasswordActivity instead of going straight home.
                        String gesture_password = ThatimeApplication.SHARED.getString("gesture_password", null);
                        if (TextUtils.isEmpty(gesture_password)) {
                            startActivity(new Intent(context, HomePageActivity.class));
                        } else {
                            startActivity(new Intent(context, CheckGesturePasswordActivity.class));
                        }
                        finish();
                    } else {
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network error the stored token is not retried; the user is sent to
                    // login.
                    Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                    finish();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
