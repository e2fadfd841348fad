/*
 * Shows a sign-in dialog whose single image button posts a check-in request to the server. The
 * request carries the platform name, the saved user id and the location from MarriedApp.zoomBean
 * as "jd,wd". It also carries a signature made by MD5-hashing the endpoint URL joined with the
 * saved token. On a 200 response, the dialog records isSign as "1" in preferences. On 200, 540 or
 * 541 it shows a toast and closes, while any other code leaves it open.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDialog extends Dialog implements View.OnClickListener {
    public SignDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context=context;
    }
    Context context;
    /**
     * The only view given a click listener, so every onClick call comes from this image.
     */
    ImageView sign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.sign_dialog, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Comes before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        sign = (ImageView) findViewById(R.id.signbutton);
        sign.setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 1080 by 1920 screen gives a window of 972 by 768 pixels after the int casts.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
        lp.height = (int) (d.heightPixels * 0.4); // 高度为屏幕高度的0.4
        dialogWindow.setAttributes(lp);
    }
    @Override
    public void onClick(View view) {
        // Each tap sends a fresh request built from the current preferences and location.
        signin_Post();
    }
    private void signin_Post() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("from", "android");
        params.put("user_id", String.valueOf(SPUtils.get(context, "userid","")));
        // Joins the two zoomBean values with a comma in jd, then wd, order.
        params.put("location", MarriedApp.zoomBean.getJd() + "," + MarriedApp.zoomBean.getWd());
        try {
            // If md5Encode throws, the sign parameter is left out, and the post below is still
            // sent.
            params.put("sign", Tools.md5Encode(AppUrl.SIGN_IN + SPUtils.get(context, "token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the success callback is overridden here; failures go to the callback's inherited
        // onFailure.
        http.post(AppUrl.SIGN_IN, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(String s) {
                Log.d("signin_Post", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optString does not throw on a missing key, so a response without a code
                    // matches none of the branches below and the dialog stays open.
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (code.equals("200")) {
                        UtilToast.show(context, "签到成功!");
                        // Only the 200 branch writes the isSign flag.
                        SPUtils.put(getContext(), "isSign", "1");
                        dismiss();
                    }
                    // Codes 540 and 541 are handled the same way: the server's msg text is shown
                    // and the dialog closes, but isSign is left unchanged.
                    if (code.equals("540")) {
                        UtilToast.show(context, msg);
                        dismiss();
                    }
                    if (code.equals("541")) {
                        UtilToast.show(context, msg);
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
