/*
 * Unlock screen that checks a drawn gesture against the pattern stored in shared preferences. It
 * also fills in the member's avatar and name from the LoadInfo endpoint. A correct pattern opens
 * HomePageActivity. Each wrong one increments a failure counter that survives activity recreation
 * through the saved instance state. On the fifth failure the token and stored pattern are removed
 * and the user is sent to LoginActivity.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.takwolf.android.lock9.Lock9View;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.model.LoadInfo;
import com.jalmetia.thatime.util.CircleTransform;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckGesturePasswordActivity extends BaseActivity implements Lock9View.CallBack {

    private Context context;
    private ImageView lock_icon;
    private TextView lock_name;
    private TextView lock_hint;
    private Lock9View lock_view;

    /**
     * Count of wrong patterns of valid length; it is reset only when the activity is created
     * fresh.
     */
    private int failNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_gesture_password);

        context = this;
        if (savedInstanceState != null) { // 转屏等重建后保留错误次数
            failNumber = savedInstanceState.getInt("failNumber");
        }

        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("failNumber", failNumber);
    }

    private void initView() {
        lock_icon = (ImageView) findViewById(R.id.lock_icon);
        lock_name = (TextView) findViewById(R.id.lock_name);
        lock_hint = (TextView) findViewById(R.id.lock_hint);
        lock_view = (Lock9View) findViewById(R.id.lock_view);
        lock_view.setCallBack(this);
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.diary-app.example/i/api/Member/LoadInfo");
        params.addBodyParameter("Token", ThatimeApplication.member.getToken());
        // If the request fails, the default views stay as they are and unlocking still works,
        // since onFinish does not depend on this data.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadInfo loadInfo = new Gson().fromJson(result, LoadInfo.class);
                if (loadInfo.isSuccess()) {
                    String avatar = loadInfo.getAvatar();
                    // An empty avatar loads the bundled head image. A set avatar uses that same
                    // image as both placeholder and error fallback. Both are cropped to a circle.
                    if (TextUtils.isEmpty(avatar)) {
                        Picasso.with(context)
                                .load(R.mipmap.head)
                                .transform(new CircleTransform())
                                .into(lock_icon);
                    } else {
                        Picasso.with(context)
                                .load(avatar)
                                .error(R.mipmap.head)
                                .placeholder(R.mipmap.head)
                                .transform(new CircleTransform())
                                .into(lock_icon);
                    }
                    lock_name.setText(loadInfo.getName());
                } else {
                    Toast.makeText(context, loadInfo.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onFinish(String password) {
        // If no pattern is stored, this is null, the equals check below is false, and every
        // valid-length attempt counts as a failure.
        String gesture_password = ThatimeApplication.SHARED.getString("gesture_password", null);
        // Patterns shorter than four points are rejected without touching failNumber.
        if (password.length() < 4) { // 最少连接4个点
            lock_hint.setText("手势密码不能少于四个点");
        } else {
            if (password.equals(gesture_password)) {
                // Finishing first keeps the lock screen off the back stack, so Back from the home
                // page does not return here.
                finish();
                startActivity(new Intent(context, HomePageActivity.class));
            } else {
                failNumber++;
                // The equality check fires once, when the fifth failure is reached.
                if (failNumber == 5) { // 错误5次，需要重新设置密码
                    lock_hint.setText("请重新设置密码");
                    // Clears the in-memory token as well as the saved "token" and
                    // "gesture_password" keys. Each commit writes synchronously before the login
                    // screen opens.
                    ThatimeApplication.member.setToken(null);
                    ThatimeApplication.SHARED.edit().remove("token").commit();
                    ThatimeApplication.SHARED.edit().remove("gesture_password").commit();
                    finish();
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The remaining count is 5 - failNumber, so after two failures the hint shows
                    // 3.
                    StringBuffer buffer = new StringBuffer()
                            .append("密码错误，还可以登录")
                            .append(5 - failNumber)
                            .append("次");
                    lock_hint.setText(buffer);
                }
            }
        }
    }
}
