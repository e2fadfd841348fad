/*
 * Locks a button for a 60-second countdown, showing the remaining seconds such as "59s". When the
 * countdown finishes, it makes the button clickable again and restores its prompt text.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeDown {
    public static void Time(final Button tx){
        CountDownTimer time = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                tx.setClickable(false);
                tx.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tx.setClickable(true);
                tx.setText("点击获取验证码");
            }
        };
        time.start();
    }
}
