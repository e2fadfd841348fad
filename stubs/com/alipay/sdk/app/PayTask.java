// Stand-in for the Alipay SDK's PayTask (a payment service is not rebuilt): it takes the order,
// charges nothing and answers unpaid (resultStatus 6001). Only a test's own call to answerPaid
// makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;
    private static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** The order string of the last payment asked for. */
    public static String lastOrder() {
        return lastOrder;
    }

    /** Runs one payment; call it off the main thread. Keys: resultStatus, memo, result. */
    public Map<String, String> pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "支付成功" : "未支付");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
