/*
 * Countdown that turns a TextView into a resend button: disabled with the seconds left on each
 * tick, then re-enabled with a retry label when time runs out.
 */
package com.jalmetia.thatime.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView textView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Milliseconds are divided down to whole seconds, so 59500 ms shows 59.
        textView.setText(new StringBuffer().append(millisUntilFinished / 1000).append("秒后重新获取"));
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取验证码");
        // The view is re-enabled only here, so it stays disabled for the whole countdown.
        textView.setEnabled(true);
    }
}
