/*
 * Shows the settings screen, with a back button, a logout confirmed through a bottom dialog, and a
 * switch for the gesture password. The switch mirrors whether 'gesture_password' holds a non-empty
 * value in SHARED. Turning it on opens GestureLockActivity, and turning it off removes the key.
 * onResume reads the preference again, so the switch reflects what GestureLockActivity saved once
 * the user returns.
 */
package com.jalmetia.thatime.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetia.thatime.MyApplicationManager;
import com.jalmetia.thatime.R;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.base.BaseActivity;
import com.jalmetia.thatime.view.UISwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private UISwitchButton setting_switch;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        initView();
        setData();
        // The listener is attached only after setData. Otherwise the initial setChecked call in
        // onCreate could reach onCheckedChanged, and a stored password would open
        // GestureLockActivity straight away.
        setting_switch.setOnCheckedChangeListener(this);
    }

    private void initView() {
        initDialog();

        ImageView setting_back = (ImageView) findViewById(R.id.setting_back);
        setting_back.setOnClickListener(this);

        TextView setting_exit = (TextView) findViewById(R.id.setting_exit);
        setting_exit.setOnClickListener(this);

        setting_switch = (UISwitchButton) findViewById(R.id.setting_switch);
    }

    /**
     * Builds the logout confirmation dialog with the same window setup as the other dialogs. Its
     * two buttons send their clicks to this activity's onClick.
     */
    private void initDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);

        Button exit = (Button) view.findViewById(R.id.exit);
        Button exit_cancel = (Button) view.findViewById(R.id.exit_cancel);

        exit.setOnClickListener(this);
        exit_cancel.setOnClickListener(this);

        // 创建对话框
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
    }

    private void setData() {
        // A null default and an empty string are treated the same, so either one leaves the switch
        // off.
        String gesture_password = ThatimeApplication.SHARED.getString("gesture_password", null);
        if (TextUtils.isEmpty(gesture_password)){
            setting_switch.setChecked(false);
        }else{
            setting_switch.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_exit:
                dialog.show();
                break;
            // On logout, MyApplicationManager exitAll() runs first. The in-memory token is then
            // cleared, and the 'token' and 'gesture_password' keys are removed with synchronous
            // commits before LoginActivity starts.
            case R.id.exit:
                dialog.dismiss();
                MyApplicationManager.getInstance().exitAll();
                ThatimeApplication.member.setToken(null);
                ThatimeApplication.SHARED.edit().remove("token").commit();
                ThatimeApplication.SHARED.edit().remove("gesture_password").commit();
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.exit_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch stores nothing here. The password is expected to be saved by
        // GestureLockActivity, and setData in onResume then sets the switch from what was actually
        // stored.
        if (isChecked){
            startActivity(new Intent(context, GestureLockActivity.class));
        }else{
            ThatimeApplication.SHARED.edit().remove("gesture_password").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is already attached at this point, so a change made here may reach
        // onCheckedChanged. When the key is empty, that branch only removes it again.
        setData();
    }

}
