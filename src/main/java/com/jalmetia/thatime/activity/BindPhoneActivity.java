/*
 * Binds a phone number to an account after a third-party login, using the token passed in the
 * "token" intent extra. The user first asks for an SMS code, which starts a 60-second countdown on
 * the send button and posts the number. The user then submits the number and code together with
 * the token. On success, the returned token is saved to preferences and to
 * ThatimeApplication.member, screens other than the home page are closed, and HomePageActivity is
 * opened. A loading dialog covers each request.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mingle.widget.ShapeLoadingDialog;
import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.Report;
import com.jalmetia.thatime.model.VerifySms;
import com.jalmetia.thatime.util.CheckUtils;
import com.jalmetia.thatime.util.CountDownTimerUtils;
import com.jalmetia.thatime.util.PhoneUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 第三方登录后绑定手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Shown at the start of each request and dismissed in onSuccess or onError; onCancelled and
     * onFinished do not touch it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    private EditText bind_mobile, bind_code;
    private TextView bind_sendSmsCode;
    /**
     * Null if the launching intent has no "token" extra; it is sent unchanged as the Token
     * parameter.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        context = this;
        token = getIntent().getStringExtra("token");

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");
        // Tapping outside does not hide the dialog while a request is pending.
        shapeLoadingDialog.setCanceledOnTouchOutside(false);

        bind_mobile = (EditText) findViewById(R.id.bind_mobile);
        bind_code = (EditText) findViewById(R.id.bind_code);
        bind_sendSmsCode = (TextView) findViewById(R.id.bind_sendSmsCode);
        bind_sendSmsCode.setOnClickListener(this);
        findViewById(R.id.bind).setOnClickListener(this);
        findViewById(R.id.bind_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read once before the switch, so both the send and bind branches check the same trimmed
        // text. For example, " 12345678901 " becomes "12345678901" and passes the format check.
        String mobile = bind_mobile.getText().toString().trim();
        switch (view.getId()) {
            case R.id.bind_back:
                finish();
                break;
            case R.id.bind_sendSmsCode:
                if (CheckUtils.checkPhoneNumber(mobile)) {
                    // The countdown starts before the request, so the button is disabled at once,
                    // and it keeps running even if sending fails. It uses 60000 ms with ticks
                    // every 1000 ms.
                    new CountDownTimerUtils(bind_sendSmsCode, 60000, 1000).start();
                    sendSmsCode(mobile);
                } else {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bind:
                String code = bind_code.getText().toString().trim();
                // The number is checked before the code, so a bad number and an empty code
                // together show only the phone-format message.
                if (!CheckUtils.checkPhoneNumber(mobile)) {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    verifySms(mobile, code);
                }
                break;
        }
    }

    /**
     * sendSmsCode http请求
     */
    private void sendSmsCode(String mobile) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/SendSmsCode");
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Mobile", mobile);
        params.addBodyParameter("Mode", String.valueOf(0));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // On success the server text is shown for a failure, and a fixed message for a
                // sent code; the dialog is dismissed after either toast.
                Report report = new Gson().fromJson(result, Report.class);
                if (report.isSuccess()) {
                    Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures reach here, and the dialog is dismissed before the
                // generic message is shown.
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 用第三方账号的token绑定手机号
     */
    private void verifySms(final String mobile, String code) {
        shapeLoadingDialog.show();
        RequestParams params = new RequestParams("https://www.app-server.example/i/api/Member/VerifySms");
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Mobile", mobile);
        params.addBodyParameter("Code", code);
        params.addBodyParameter("InviteCode", "");
        params.addBodyParameter("Token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                VerifySms verifySms = new Gson().fromJson(result, VerifySms.class);
                if (verifySms.isSuccess()) {
                    // This finishes every tracked non-home activity, including this one. finish()
                    // only schedules the close, so the rest of this callback still runs.
                    MyApplicationManager.getInstance().exit();
                    // commit() writes synchronously, so the new token is on disk before the home
                    // page is launched.
                    ThatimeApplication.SHARED.edit().putString("token", verifySms.getToken()).commit();
                    ThatimeApplication.member.setToken(verifySms.getToken());
                    ThatimeApplication.member.setName(verifySms.getName());
                    ThatimeApplication.member.setHasTodayDiary(verifySms.isHasTodayDiary());
                    // The mobile stored on the member is the number the user typed; the response
                    // supplies the token, the name and the today-diary flag.
                    ThatimeApplication.member.setMobile(mobile);
                    startActivity(new Intent(context, HomePageActivity.class));
                } else {
                    Toast.makeText(context, verifySms.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                shapeLoadingDialog.dismiss();
                Toast.makeText(context, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
