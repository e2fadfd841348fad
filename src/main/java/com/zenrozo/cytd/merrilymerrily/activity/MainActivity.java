/*
 * Hosts the home screen as four bottom tabs that share one content frame. Each tab is backed by a
 * fragment that is created on first selection and only hidden or shown after that. onClick
 * highlights one tab and calls selectIndex, which hides every existing fragment and adds or shows
 * the chosen one in a single transaction. Choosing the me tab while isLogin is stored true calls
 * centerPost, which refreshes the cached profile in SPUtils and writes it into MeFragment's static
 * views. A receiver registered in initView for the loginOk and return actions brings the screen
 * back to the first tab, and onDestroy unregisters it.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igexin.sdk.PushManager;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.fragment.ConsumptionFragment;
import com.zenrozo.cytd.merrilymerrily.fragment.DynamicFragment;
import com.zenrozo.cytd.merrilymerrily.fragment.MeFragment;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.Logindialog;
import com.zenrozo.cytd.merrymerry.R;
import com.squareup.picasso.Picasso;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

   private Logindialog dialog;
    private LinearLayout
            index,dynamic,consume,me;
    private FrameLayout ly_content;
    private FragmentManager fragmentManager;
    private FragmentTransaction fTransaction;
    private MyFragment myFragment;
    private DynamicFragment dynamicFragment;
    private ConsumptionFragment consumptionFragment;
    private MeFragment meFragment;

    /**
     * Both branches do the same work. Either action the filter admits clears the tab highlights,
     * selects the index tab, dismisses the dialog if one exists and shows fragment 0.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loginOk")){
                unselectTabs();
                index.setSelected(true);
                if (dialog!=null){
                    dialog.dismiss();
                }
                selectIndex(0);
            }else {
                unselectTabs();
                index.setSelected(true);
                if (dialog!=null){
                    dialog.dismiss();
                }
                selectIndex(0);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PushManager.getInstance().initialize(getApplicationContext());
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) getWindow().getDecorView());
        // fragmentManager must be set before selectIndex(0), which begins a transaction from it.
        // initView must run before the index.setSelected call, since it assigns index.
        fragmentManager = getFragmentManager();
        initView();
        index.setSelected(true);
        selectIndex(0);
    }

    private void initView() {
        index = (LinearLayout) findViewById(R.id.txt_index);
        dynamic = (LinearLayout) findViewById(R.id.txt_dynamic);
        consume = (LinearLayout) findViewById(R.id.txt_consume);
        me = (LinearLayout) findViewById(R.id.txt_me);
        ly_content = (FrameLayout) findViewById(R.id.ly_content);
        index.setOnClickListener(this);
        dynamic.setOnClickListener(this);
        consume.setOnClickListener(this);
        me.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("return");
        intentFilter.addAction("loginOk");
        // onDestroy's unregisterReceiver relies on this registration having happened in onCreate.
        registerReceiver(receiver,intentFilter);
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        // Each null check skips fragments that have not been created yet, so early transactions
        // hide only what exists.
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
        if (consumptionFragment != null) {
            fragmentTransaction.hide(consumptionFragment);
        }
        if (dynamicFragment != null) {
            fragmentTransaction.hide(dynamicFragment);
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }
    }

    private void unselectTabs(){
        index.setSelected(false);
        dynamic.setSelected(false);
        consume.setSelected(false);
        me.setSelected(false);

    }


    private void showLoginDialog(){
        dialog = new Logindialog(this);
        dialog.show();
        dialog.setClickListener(new Logindialog.ClickListenerInterface() {
            @Override
            public void doLogin() {
                Log.d("登录","登录");
                if (!Tools.isMobileNO(Logindialog.tel.getText().toString())){
                    UtilToast.show(MainActivity.this,"请输入正确手机号");
                }else if (Logindialog.pwd==null||Logindialog.pwd.getText().toString().equals("")){
                    UtilToast.show(MainActivity.this,"请输入密码");
                }else {
                    loginPost();
                }
            }

            @Override
            public void doRegister() {
                Log.d("注册","注册");
                startActivity(new Intent(MainActivity.this,RegisterChangeActivity.class));
            }

            @Override
            public void doResetPass() {
                Log.d("忘记","忘记");
               startActivity(new Intent(MainActivity.this,ForgetpasswordActivity.class));
            }
        });
    }

    private void loginPost(){
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("location", MarriedApp.zoomBean.getJd()+","+MarriedApp.zoomBean.getWd());
        params.put("from","android");
        params.put("cid",MarriedApp.zoomBean.getCid());
        params.put("tel",Logindialog.tel.getText().toString());
        params.put("password",EncryptUtils.encryptSHA384ToString(Logindialog.pwd.getText().toString()));

        http.post(AppUrl.LOGIN, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.startLoading(MainActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("loginpost",s);
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    String msg = obj.optString("msg");
                    String code = obj.optString("code");
                    JSONObject data = obj.optJSONObject("data");
                    if (code.equals("200")){
                        UtilToast.show(MainActivity.this,"登录成功");
                        dialog.dismiss();
                        SPUtils.put(MainActivity.this,"userid",data.optString("user_id"));
                        SPUtils.put(MainActivity.this,"tel",data.optString("tel"));
                        SPUtils.put(MainActivity.this,"user_name",data.optString("user_name"));
                        SPUtils.put(MainActivity.this,"userhead",data.optString("user_head_img"));
                        SPUtils.put(MainActivity.this,"sex",data.optString("sex"));
                        SPUtils.put(MainActivity.this,"address",data.optString("address"));
                        SPUtils.put(MainActivity.this,"token",data.optString("user_token"));
                        SPUtils.put(MainActivity.this,"logintime",data.optString("user_login_time"));
                        SPUtils.put(MainActivity.this,"isLogin",true);
                        UtilToast.show(MainActivity.this,"登录成功");
                        MyFragment.index_title_login.setVisibility(View.GONE);
                        MyFragment.index_title_news.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        selectIndex(0);
                    }else if (msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(MainActivity.this,"您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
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

    /**
     * Tab positions are 0 MyFragment, 1 ConsumptionFragment, 2 DynamicFragment and 3 MeFragment,
     * and onClick maps the dynamic tab to 2 and the consume tab to 1. For example, the first tap
     * on consume hides MyFragment and adds a new ConsumptionFragment; a later tap only shows that
     * same instance again.
     */
    public void selectIndex(int index) {
        fTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fTransaction);
        switch (index) {
            case 0:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    fTransaction.add(R.id.ly_content, myFragment);
                } else {
                    fTransaction.show(myFragment);
                }
                break;
            case 1:
                if (consumptionFragment == null) {
                    consumptionFragment = new ConsumptionFragment();
                    fTransaction.add(R.id.ly_content, consumptionFragment);
                } else {
                    fTransaction.show(consumptionFragment);
                }
                break;
            case 2:
                if (dynamicFragment == null) {
                    dynamicFragment = new DynamicFragment();
                    fTransaction.add(R.id.ly_content, dynamicFragment);
                } else {
                    fTransaction.show(dynamicFragment);
                }
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                   // On first creation centerPost is started before the fragment is added. Its
                   // reply arrives asynchronously and writes into MeFragment's static fields. When
                   // logged out, nothing is reset on this first path.
                   if ((Boolean) SPUtils.get(this,"isLogin",false)){
                       centerPost();
                   }
                    fTransaction.add(R.id.ly_content, meFragment);
                } else {
                    // For an existing fragment the stored isLogin flag chooses the content. True
                    // refreshes it through centerPost. False blanks the phone text and restores
                    // the login-time label and the default head image before the fragment is
                    // shown.
                    if ((Boolean) SPUtils.get(this,"isLogin",false)){
                        centerPost();
                        fTransaction.show(meFragment);
                    }else {
                        MeFragment.tel.setText(" ");
                        MeFragment.logintime.setText("上次登录时间");
                        MeFragment.head.setImageResource(R.mipmap.headimage);
                        fTransaction.show(meFragment);
                    }
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, for example when a broadcast arrives while the activity is in the
        // background. The cost is that the change is not kept if that saved state is restored.
        fTransaction.commitAllowingStateLoss();
    }


    private void centerPost(){
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id", (String) SPUtils.get(this,"userid", ""));
        params.put("from","android");
        try {
            // The sign is Tools.md5Encode of the PERSONAL URL string followed directly by the
            // stored token, so a new token from a later login changes the sign. If encoding
            // throws, the request goes out with no sign parameter.
            params.put("sign", Tools.md5Encode(AppUrl.PERSONAL+SPUtils.get(this,"token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.post(AppUrl.PERSONAL, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                // The loading view is shown here and stopped on both success and failure, so every
                // request clears it when it ends.
                LoadingView.getInstance().startLoading(MainActivity.this);
            }

            @Override
            public void onSuccess(String s) {
                Log.d("centerPost",s);
                LoadingView.getInstance().stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    JSONObject data = obj.optJSONObject("data");
                    if (code.equals("200")){
                        // The profile endpoint uses different field names from the login reply
                        // (user_tel, user_sex, last_login_time), but they are stored under the
                        // same SPUtils keys that login writes.
                        SPUtils.put(MainActivity.this,"tel",data.optString("user_tel"));
                        SPUtils.put(MainActivity.this,"user_name",data.optString("user_name"));
                        SPUtils.put(MainActivity.this,"userhead",data.optString("user_head_img"));
                        SPUtils.put(MainActivity.this,"sex",data.optString("user_sex"));
                        SPUtils.put(MainActivity.this,"logintime",data.optString("last_login_time"));
                        // A blank stored user_name falls back to the phone number with its middle
                        // digits masked. The regex keeps the first three and last four of an
                        // eleven-digit run, so 13812345678 becomes 138****5678, and a string with
                        // no such run is shown unchanged.
                        if (SPUtils.get(MainActivity.this,"user_name","").equals("")){
                            MeFragment.tel.setText(String.valueOf(SPUtils.get(MainActivity.this,"tel","")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                        }else {
                            MeFragment.tel.setText((String) SPUtils.get(MainActivity.this,"user_name",""));
                        }

                        MeFragment.logintime.setText("上次登录时间:"+SPUtils.get(MainActivity.this,"logintime",""));
                        // Invalidating the URL first makes Picasso drop its cached copy, so a new
                        // head image stored at the same URL is fetched again instead of reused.
                        Picasso.with(MainActivity.this).invalidate(data.optString("user_head_img"));
                        Picasso.with(MainActivity.this).load(data.optString("user_head_img")).into(MeFragment.head);
                    }else if (msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(MainActivity.this,"您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));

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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in initView; each onCreate registers once and
        // each onDestroy unregisters once.
        unregisterReceiver(receiver);
    }


    @Override
    public void onClick(View v) {

        // Each case clears every highlight before setting its own, so exactly one tab stays
        // selected.
        switch (v.getId()){
            case R.id.txt_index:
                unselectTabs();
                index.setSelected(true);
                selectIndex(0);
                break;
            case R.id.txt_dynamic:
                unselectTabs();
                dynamic.setSelected(true);
                selectIndex(2);
                break;
            case R.id.txt_consume:
                unselectTabs();
                consume.setSelected(true);
                selectIndex(1);
                break;
            case R.id.txt_me:
                unselectTabs();
                me.setSelected(true);
                selectIndex(3);
                break;
        }
    }
}
