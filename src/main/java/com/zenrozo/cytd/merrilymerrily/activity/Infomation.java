/*
 * Lets the user edit a nickname, prefilled from the "namenick" extra, and save it to the server.
 * The soft keyboard opens on its own 500 ms after creation. Tapping the save layout posts the
 * trimmed text to AppUrl.UPLOAD_NAME with the common user_id/from/sign fields. A "200" reply
 * stores the returned user_name, broadcasts it and closes the screen. A signature-rejection reply
 * sends the user to LoginActivity, and any other reply shows its message as a toast.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Infomation extends Activity {


    private EditText nickNames;
    private String nick;
    private LinearLayout saves;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        Intent intent = getIntent();
        saves = (LinearLayout) findViewById(R.id.saves);
        nickNames = (EditText) findViewById(R.id.nickNames);
        nickNames.setText(intent.getStringExtra("namenick"));
        // Putting the cursor at the end of the prefilled text means typing continues after the
        // existing nickname.
        nickNames.setSelection(nickNames.getText().length());//设置光标位置
        // The timer fires only once because the task cancels it after showing the keyboard, so the
        // timer thread does not keep running.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)nickNames.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nickNames,0);
                timer.cancel();
            }
        },500);

        saves.setOnClickListener(new saveClick());
    }
    public class saveClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            saveNickName(nickNames.getText().toString().trim());
        }
    }
    private FinalHttp getHttp() {
        return new FinalHttp();
    }
    /**
     * On malformed text this returns an empty JSONObject instead of throwing, so the later
     * getString("code") throws JSONException, which onSuccess catches and only prints.
     */
    private JSONObject getJson(String t) {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(t);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private AjaxParams getNickNameParams(String nickName) {
        AjaxParams ajaxParams = new AjaxParams();
        commonData(ajaxParams, AppUrl.UPLOAD_NAME);
        ajaxParams.put("user_name", nickName);
        return ajaxParams;
    }

    /**
     * Adds the fields every request shares: the stored user id, the fixed "android" source, and a
     * sign equal to md5Encode(url + stored token). For a token "abc", the sign hashes
     * AppUrl.UPLOAD_NAME + "abc". If encoding throws, the sign field is left out.
     */
    private void commonData(AjaxParams ajaxParams, String url) {
        ajaxParams.put("user_id", (String) SPUtils.get(this, "userid", ""));
        ajaxParams.put("from", "android");
        try {
            ajaxParams.put("sign", Tools.md5Encode(url + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void saveNickName(String nickName) {
        getHttp().post(AppUrl.UPLOAD_NAME, getNickNameParams(nickName), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d("saveNickNames", t);
                try {
                    JSONObject json = getJson(t);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // The code is compared as a string, so the server's "200" must arrive as that
                    // exact text.
                    if (code.equals("200")) {
                        String user_name = json.getJSONObject("data").getString("user_name");
                        SPUtils.put(Infomation.this, "user_name",user_name);
                        // The name is read back from preferences right after being stored, so nick
                        // holds the server's user_name and not the typed text.
                        nick=(String)SPUtils.get(Infomation.this,"user_name","");
                        Intent intent = new Intent();
                        // Receivers registered for the "updateNick" action get the new name under
                        // the "NICKNAME" extra. The activity finishes only after the broadcast is
                        // sent.
                        intent.setAction("updateNick");
                        intent.putExtra("NICKNAME",nick);
                        sendBroadcast(intent);
                        finish();
                    }else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(Infomation.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(Infomation.this,LoginActivity.class));
                    } else {
                        UtilToast.show(Infomation.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }
}
