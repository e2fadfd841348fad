/*
 * Runs a 5-second countdown that writes the remaining whole seconds into the given text view on
 * each tick. When the countdown ends, it sends a broadcast with action "register_ok" for any
 * registered receiver.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.TextView;

public class RegisterTime {
    public static void rTime(final Context context, final TextView tx){
        CountDownTimer time = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4999 ms left shows as 4.
                tx.setText((millisUntilFinished / 1000)+"秒后重新发送");
            }

            public void onFinish() {
                Intent intent = new Intent();
                intent.setAction("register_ok");
                context.sendBroadcast(intent);
            }
        };
        time.start();
    }
}
