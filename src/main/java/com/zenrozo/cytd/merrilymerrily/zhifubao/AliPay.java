/*
 * Builds an order string from a PayBean, runs the blocking PayTask on a new thread, and passes the
 * result map to a Handler on the main looper, where the outcome is shown and a paid order is
 * broadcast.
 */
package com.zenrozo.cytd.merrilymerrily.zhifubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zcx.helper.util.UtilToast;

import java.util.Map;

/**
 * Pays a PayBean through Alipay's PayTask on a worker thread; a paid answer ("9000") sends the
 * "success" broadcast, any other answer is shown to the user.
 */
public class AliPay {
    private static final int SDK_PAY_FLAG = 1;
    private Activity activity;

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    public void pay(PayBean payBean) {
        // Each value is wrapped in double quotes and pairs are joined by &, so trade A1 with
        // amount 0.01 gives out_trade_no="A1"&subject=...&total_fee="0.01".
        final String orderInfo = "out_trade_no=\"" + payBean.getTrade_NO() + "\"&subject=\"" + payBean.getProduct_name()
                + "\"&body=\"" + payBean.getProduct_description() + "\"&total_fee=\"" + payBean.getAmount() + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay is synchronous and must not run on the main thread, which is why it
                // runs here; true asks the SDK to show its loading view.
                Map<String, String> result = new PayTask(activity).pay(orderInfo, true);
                handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) return;
            Map<String, String> result = (Map<String, String>) msg.obj;
            String resultStatus = result.get("resultStatus");
            Log.d("AliPay", resultStatus + " " + result.get("memo"));
            if ("9000".equals(resultStatus)) {
                UtilToast.show(activity, "支付成功");
                activity.sendBroadcast(new Intent("success"));
            } else {
                UtilToast.show(activity, "支付未完成");
            }
        }
    };
}
