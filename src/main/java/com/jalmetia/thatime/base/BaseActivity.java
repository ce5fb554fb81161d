/*
 * Adds every subclass instance to MyApplicationManager in onCreate and removes it in onDestroy, so
 * that exit() and exitAll() act only on activities that are still alive.
 */
package com.jalmetia.thatime.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalmetia.thatime.MyApplicationManager;

/**
 * 所有页面的基类：创建时入栈，销毁时出栈
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplicationManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyApplicationManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
