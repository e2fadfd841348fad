/*
 * Collects a phone number, an SMS code and the password twice, asks the server to text a
 * registration code, and then posts the registration. onClick splits by button. The code button
 * validates the number, calls sendsmsPost and starts the TimeDown countdown on that button; any
 * other click runs the local checks and then registerPost. A successful registration saves the
 * returned user fields through SPUtils, broadcasts "loginOk" and hands the button to RegisterTime.
 * The screen closes when a "register_ok" broadcast reaches the receiver registered in onCreate.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.RegisterTime;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.TimeDown;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面：手机号、验证码、两次密码
 */
public class RegisterChangeActivity extends Activity implements View.OnClickListener {

    private EditText tel, captcha, pwd, repwd;
    private Button getcode, register_btn;

    /** RegisterTime 倒计时结束后关闭界面 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        tel = (EditText) findViewById(R.id.tel);
        captcha = (EditText) findViewById(R.id.captcha);
        pwd = (EditText) findViewById(R.id.editText);
        repwd = (EditText) findViewById(R.id.repwd);
        getcode = (Button) findViewById(R.id.get_code);
        register_btn = (Button) findViewById(R.id.register_btn);
        getcode.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active for the
        // screen's whole life.
        registerReceiver(receiver, new IntentFilter("register_ok"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.get_code) {
            // The empty check trims the text, but isMobileNO below receives the untrimmed text.
            if (tel.getText().toString().trim().equals("")) {
                UtilToast.show(this, "请输入手机号");
            } else if (!Tools.isMobileNO(tel.getText().toString())) {
                UtilToast.show(this, "手机格式不正确");
            } else {
                sendsmsPost();
                // The countdown starts right after the request is queued, whatever the server
                // answers.
                TimeDown.Time(getcode);
            }
        } else if (!pwd.getText().toString().trim().equals(repwd.getText().toString().trim())) {
            UtilToast.show(this, "两次密码不一致");
        } else if (!Tools.isMobileNO(tel.getText().toString())) {
            UtilToast.show(this, "手机格式不正确");
        } else if (captcha.getText().toString().trim().isEmpty()) {
            UtilToast.show(this, "验证码不能为空");
        } else if (pwd.getText().toString().length() < 6) {
            UtilToast.show(this, "密码不得小于6位");
        } else {
            registerPost();
        }
    }

    /**
     * 发送注册验证码
     */
    private void sendsmsPost() {
        AjaxParams ajaxParams = new AjaxParams();
        // "register" selects the registration SMS; SettingActivity sends "recover_pass" to the
        // same endpoint.
        ajaxParams.put("action", "register");
        ajaxParams.put("from", "android");
        ajaxParams.put("tel", tel.getText().toString());
        new FinalHttp().post(AppUrl.SENDSMS, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("短信", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    // Only code 513 (number already registered) is shown to the user; any other
                    // reply appears only in the log.
                    if (code.equals("513")) {
                        UtilToast.show(RegisterChangeActivity.this, "该号码已注册");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交注册数据
     */
    private void registerPost() {
        AjaxParams ajaxParams = new AjaxParams();
        // Sends getJd and getWd joined by a comma from the shared MarriedApp.zoomBean, so that
        // bean must be set before this runs.
        ajaxParams.put("location", MarriedApp.zoomBean.getJd() + "," + MarriedApp.zoomBean.getWd());
        ajaxParams.put("from", "android");
        ajaxParams.put("cid", MarriedApp.zoomBean.getCid());
        ajaxParams.put("tel", tel.getText().toString());
        ajaxParams.put("captcha", captcha.getText().toString());
        // Both passwords go out as SHA-384 hex digests from EncryptUtils rather than as typed.
        ajaxParams.put("password", EncryptUtils.encryptSHA384ToString(pwd.getText().toString()));
        ajaxParams.put("repassword", EncryptUtils.encryptSHA384ToString(repwd.getText().toString()));
        new FinalHttp().post(AppUrl.REGISTER, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                // The loading view is closed in both onSuccess and onFailure.
                LoadingView.startLoading(RegisterChangeActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("registerPost", s);
                // Stopped before parsing, so a malformed reply still clears the loading view.
                LoadingView.stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if (code.equals("200")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Each server field is copied into preferences under the app's own key
                        // names, for example user_token into "token". OrderAdapter later reads
                        // "userid" and "token" from these keys.
                        SPUtils.put(RegisterChangeActivity.this, "userid", data.optString("user_id"));
                        SPUtils.put(RegisterChangeActivity.this, "tel", data.optString("tel"));
                        SPUtils.put(RegisterChangeActivity.this, "user_name", data.optString("user_name"));
                        SPUtils.put(RegisterChangeActivity.this, "userhead", data.optString("user_head_img"));
                        SPUtils.put(RegisterChangeActivity.this, "sex", data.optString("sex"));
                        SPUtils.put(RegisterChangeActivity.this, "address", data.optString("address"));
                        SPUtils.put(RegisterChangeActivity.this, "token", data.optString("user_token"));
                        SPUtils.put(RegisterChangeActivity.this, "isSign", data.optString("is_sign_in"));
                        SPUtils.put(RegisterChangeActivity.this, "isLogin", true);
                        UtilToast.show(RegisterChangeActivity.this, "注册成功");
                        sendBroadcast(new Intent("loginOk"));
                        // The button stays disabled while RegisterTime runs, which blocks a second
                        // submission.
                        register_btn.setEnabled(false);
                        RegisterTime.rTime(RegisterChangeActivity.this, register_btn);
                    } else if (code.equals("516")) {
                        UtilToast.show(RegisterChangeActivity.this, "短信宝错误");
                    } else if (code.equals("515")) {
                        UtilToast.show(RegisterChangeActivity.this, "每日验证码不能超过4条");
                    } else if (code.equals("513")) {
                        UtilToast.show(RegisterChangeActivity.this, "该号码已注册");
                    } else {
                        // Any other code shows the server's msg text.
                        UtilToast.show(RegisterChangeActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingView.stopLoading();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
