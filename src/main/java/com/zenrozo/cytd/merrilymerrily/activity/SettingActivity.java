/*
 * A settings screen with two actions: changing the password through the ModifyLoginPass dialog,
 * and leaving the account. The dialog is created and shown as soon as the screen opens, and it
 * calls back into doCode and doConfirm. Those methods read the dialog's inputs through its static
 * fields textPhone, pwd, repwd and codeedit. The exit button finishes with RESULT_OK so the caller
 * can act on it.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.TimeDown;
import com.zenrozo.cytd.merrilymerrily.window.ModifyLoginPass;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置：修改密码（ModifyLoginPass）与退出登录（交给 MeFragment.ExitAccount）
 */
public class SettingActivity extends Activity implements View.OnClickListener, ModifyLoginPass.ClickListenerInterface {

    private ModifyLoginPass dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.modify_pass).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        dialog = new ModifyLoginPass(this);
        dialog.setClickListener(this);
        // The dialog opens at once on entry; the modify_pass button only shows it again.
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.modify_pass) {
            dialog.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** 发送验证码 */
    @Override
    public void doCode() {
        AjaxParams params = new AjaxParams();
        params.put("action", "recover_pass");
        params.put("from", "android");
        // "recover_pass" selects the password-reset SMS; the number is sent here without any
        // format check.
        params.put("tel", ModifyLoginPass.textPhone.getText().toString());
        // The countdown starts before the reply arrives and runs regardless of what the reply
        // says.
        TimeDown.Time(dialog.get_code);
        new FinalHttp().post(AppUrl.SENDSMS, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("短信", s);
            }
        });
    }

    /** 修改密码 */
    @Override
    public void doConfirm() {
        String pwd = ModifyLoginPass.pwd.getText().toString();
        // Checks stop at the first failure: an empty or mismatched pair first, then length, then
        // the code. For example, "12345" entered twice fails the length rule.
        if (!pwd.equals(ModifyLoginPass.repwd.getText().toString()) || pwd.equals("")) {
            UtilToast.show(this, "请详细核对密码信息");
        } else if (pwd.length() < 6) {
            UtilToast.show(this, "密码不得小于6位");
        } else if (ModifyLoginPass.codeedit.getText().toString().equals("")) {
            UtilToast.show(this, "验证码不能为空");
        } else {
            recoverPost(pwd);
        }
    }

    private void recoverPost(String pwd) {
        AjaxParams params = new AjaxParams();
        params.put("tel", ModifyLoginPass.textPhone.getText().toString());
        params.put("captcha", ModifyLoginPass.codeedit.getText().toString());
        params.put("password", EncryptUtils.encryptSHA384ToString(pwd));
        params.put("repassword", EncryptUtils.encryptSHA384ToString(ModifyLoginPass.repwd.getText().toString()));
        new FinalHttp().post(AppUrl.RECOVER_PASS, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("recoverPost", s);
                try {
                    // Only code 200 closes the dialog; on any other code it stays open for another
                    // try.
                    if (new JSONObject(s).optString("code").equals("200")) {
                        UtilToast.show(SettingActivity.this, "修改成功");
                        dialog.dismiss();
                    } else {
                        UtilToast.show(SettingActivity.this, "修改失败，请核对验证码");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
