/*
 * Provides the phone-and-password login screen. A refresh that runs once a second enables the
 * login button only while both fields hold text. A login click checks the phone number and the
 * password length, then loginPost sends the number, location data and a hashed password. A 200
 * reply stores the user profile through SPUtils, sets isLogin to true, broadcasts the loginOk
 * action that MainActivity's receiver handles, and closes this screen.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText phoneNum,passWord;
    private Button login;
    private TextView forget,register;
    /**
     * Built as a field on the main thread, so it runs on the main looper and may touch views;
     * message what 1 is the only case it handles.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                if (msg.what==1){
                    // Only emptiness is checked here: text in both fields enables the button with
                    // the ok drawable. Phone format and password length are checked in onClick.
                    if (!phoneNum.getText().toString().equals("")&&!passWord.getText().toString().equals("")){
                        login.setEnabled(true);
                        login.setBackground(getResources().getDrawable(R.drawable.background_button_login_ok));
                    }else {
                        login.setEnabled(false);
                        login.setBackground(getResources().getDrawable(R.drawable.background_button_login));
                    }
                }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        setClick();
        // change must run after init, because the first refresh reads phoneNum, passWord and
        // login.
        change();

    }

    /**
     * 每秒刷新一次登录按钮状态
     */
    private void change(){
        // Only the first run happens on the new thread. postDelayed hands the same Runnable to the
        // main-thread handler, so each later run happens on the main looper and reschedules itself
        // 1000 ms later until onDestroy clears the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what=1;
                handler.sendMessage(message);
                handler.postDelayed(this,1000);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Clearing all callbacks and messages stops the self-rescheduling refresh; without it the
        // loop would keep updating views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * 设置点击事件
     */
    private void setClick(){
        login.setOnClickListener(this);
        forget.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    /**
     * 初始化
     */
    private void init(){
     phoneNum = (EditText) findViewById(R.id.phoneNum);
     passWord = (EditText) findViewById(R.id.passWord);
     login= (Button) findViewById(R.id.login);
     forget = (TextView) findViewById(R.id.forget);
     register = (TextView) findViewById(R.id.register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //登录
            case R.id.login:
                // For example, a valid number with a five-character password gets the length
                // toast, and six or more characters reach loginPost.
                if (Tools.isMobileNO(phoneNum.getText().toString())&&passWord.getText().toString().length()>0){
                    if (passWord.getText().toString().length()<6){
                        UtilToast.show(this,"密码不得小于6位");
                    }else {
                        loginPost();
                    }
                }else {
                    UtilToast.show(this,"请输入正确手机号或密码");
                }
                break;
            //忘记密码
            case R.id.forget:
                Intent intent = new Intent(this,ForgetpasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            //注册
            case R.id.register:
                Intent intent1 = new Intent(this,RegisterChangeActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    private void loginPost(){
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Location is the two MarriedApp.zoomBean values joined by a comma. The password is sent
        // as the string returned by EncryptUtils.encryptSHA384ToString, not as typed.
        params.put("location", MarriedApp.zoomBean.getJd()+","+MarriedApp.zoomBean.getWd());
        params.put("from","android");
        params.put("cid",MarriedApp.zoomBean.getCid());
        params.put("tel",phoneNum.getText().toString());
        params.put("password", EncryptUtils.encryptSHA384ToString(passWord.getText().toString()));
        http.post(AppUrl.LOGIN, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.startLoading(LoginActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("loginpost",s);
                // The loading view stops before parsing, so it is cleared even when the body is
                // not JSON and the catch only prints the trace.
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    JSONObject data = obj.optJSONObject("data");
                    if (code.equals("200")){
                        UtilToast.show(LoginActivity.this,"登录成功");
                        String userid = data.optString("user_id");
                        String tel = data.optString("tel");
                        String user_name = data.optString("user_name");
                        String userhead = data.optString("user_head_img");
                        String sex = data.optString("sex");
                        String address = data.optString("address");
                        String token = data.optString("user_token");
                        String logintime = data.optString("user_login_time");
                        // isLogin, userid and token are read later by MainActivity: isLogin
                        // decides whether the me tab fetches the profile, and token feeds that
                        // request's sign.
                        SPUtils.put(LoginActivity.this,"isSign",data.optString("is_sign_in"));
                        SPUtils.put(LoginActivity.this,"userid",userid);
                        SPUtils.put(LoginActivity.this,"tel",tel);
                        SPUtils.put(LoginActivity.this,"user_name",user_name);
                        SPUtils.put(LoginActivity.this,"userhead",userhead);
                        SPUtils.put(LoginActivity.this,"sex",sex);
                        SPUtils.put(LoginActivity.this,"address",address);
                        SPUtils.put(LoginActivity.this,"token",token);
                        SPUtils.put(LoginActivity.this,"logintime",logintime);
                        SPUtils.put(LoginActivity.this,"isLogin",true);
                        UtilToast.show(LoginActivity.this,"登录成功");
                        Intent intent = new Intent();
                        // MainActivity's receiver picks this up and returns to its first tab.
                        intent.setAction("loginOk");
                        sendBroadcast(intent);
                        finish();
                    }
                    // Any code other than 200, 500 or 501 leaves the screen open with no message.
                    if (code.equals("500")){
                        UtilToast.show(LoginActivity.this,"用户不存在");
                    }
                    if (code.equals("501")){
                        UtilToast.show(LoginActivity.this,"帐号密码不正确");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure only clears the loading view; no message is shown and the user
                // can press login again.
                LoadingView.stopLoading();
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }


}
