/*
 * Counts down on the given TextView. Each tick disables it and shows the whole seconds left, and
 * onFinish restores its text and enables it again.
 */
package com.melvefen.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: the button shows the seconds left and stays disabled until the count ends.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView textView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // The count rounds up: 59001 ms shows 60 and 1 ms shows 1, so the label never shows 0.
        textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取验证码");
        textView.setEnabled(true);
    }
}
