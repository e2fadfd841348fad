/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For a
 * pass-through message it sends a delivery receipt, parses the payload as JSON and, depending on
 * the payload's action field, fills MarriedApp's shared pay bean or shows a toast. Every non-null
 * payload is also appended to a static text buffer. For a client id message it stores the id on
 * MarriedApp.zoomBean.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zcx.helper.util.UtilToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Grows for the life of the process: each payload is appended followed by a newline, and
     * nothing here clears it.
     */
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Bundle.getInt returns 0 when the extra is absent, which falls through to the default
        // branch.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // The task and message ids identify this message to the receipt call below, which
                // is sent whether or not a payload is present.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

               // Only a non-null payload is parsed, logged and buffered.
               if (payload != null) {
                     // Decoded with the platform default charset.
                     final String pushdata = new String(payload);
                    Log.e(">>><<<",">><<>><<" + pushdata);
                     try {
                          // A malformed payload or a missing action or data key throws
                          // JSONException. The catch below then skips the remaining branches, but
                          // the payload is still logged and appended to the buffer.
                          JSONObject jsObject = new JSONObject(pushdata);
                          String action = jsObject.getString("action");
                         // All four getString calls run before any setter, so one missing field
                         // throws before the shared pay bean is changed, leaving the previous
                         // order's values in place.
                         if (action.equals("complete_order")) {
                             JSONObject jsonObject = jsObject.getJSONObject("data");
                             String productName = jsonObject.getString("product_name");
                             String tradeNo = jsonObject.getString("trade_NO");
                            String productDescription = jsonObject.getString("product_description");
                            String amount = jsonObject.getString("amount");
                            MarriedApp.payBean.setProduct_name(productName);
                             MarriedApp.payBean.setTrade_NO(tradeNo);
                             MarriedApp.payBean.setProduct_description(productDescription);
                             MarriedApp.payBean.setAmount(amount);
                             UtilToast.show(context,"请前往我的订单页面支付");
                     }
                         // The action checks are separate ifs, but one action string can match at
                         // most one of them.
                         if (action.equals("company_pay")) {
                         UtilToast.show(context,"已选择婚庆公司支付，请等待");
                         }
                         if (action.equals("mail_reminder")) {
                             JSONObject jsonObject = jsObject.getJSONObject("data");

                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                    Log.d("GetuiSdkDemo", "qwert payload : " + pushdata);
                     // Appended after the try block, so failed parses are recorded as well.
                     payloadData.append(pushdata);
                     payloadData.append("\n");
                }

                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // Kept on the shared MarriedApp.zoomBean for other code to read.
                MarriedApp.zoomBean.setCid(cid);
                Log.d("cidddddddd",cid);
                break;

            default:
                break;
        }
    }
}
