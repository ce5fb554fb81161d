/*
 * Lets the user set a gesture password by drawing the same pattern twice on a nine-dot lock view.
 * The first valid drawing is held in the password field. The second drawing either matches it and
 * is saved to shared preferences before the screen closes, or clears the field so the next drawing
 * starts over.
 */
package com.jalmetia.thatime.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.takwolf.android.lock9.Lock9View;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;

/**
 * 手势密码页面
 */
public class GestureLockActivity extends BaseActivity implements View.OnClickListener, Lock9View.CallBack {

    private Context context;
    private TextView lock_hint;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);

        context = this;
        initView();
    }

    private void initView() {
        ImageView lock_back = (ImageView) findViewById(R.id.lock_back);
        lock_back.setOnClickListener(this);

        Lock9View lock_view = (Lock9View) findViewById(R.id.lock_view);
        lock_view.setCallBack(this);
        lock_hint = (TextView) findViewById(R.id.lock_hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_back:
                finish();
                break;
        }
    }

    @Override
    public void onFinish(String password) {
        // Patterns under four points are rejected without touching the stored first drawing, so a
        // short second try keeps the first one.
        if (password.length() < 4) {
            lock_hint.setText("手势密码不能少于四个点");
            lock_hint.setTextColor(Color.parseColor("#ff0000"));
        } else if (TextUtils.isEmpty(this.password)) {
            this.password = password;
            lock_hint.setText("请再次设置密码");
            lock_hint.setTextColor(Color.parseColor("#464646"));
        } else if (this.password.equals(password)) {
            // commit writes synchronously, so the key is stored before finish; GuidePageActivity
            // reads it at startup to decide whether to ask for the gesture.
            ThatimeApplication.SHARED.edit().putString("gesture_password", this.password).commit();
            Toast.makeText(context, "手势密码设置成功！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            lock_hint.setText("两次密码设置不一致请重新设置");
            lock_hint.setTextColor(Color.parseColor("#ff0000"));
            this.password = null;
        }
    }
}
