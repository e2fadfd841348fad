/*
 * Builds the "me" tab: it shows the stored login state (masked phone or user name, and last login
 * time) and sends each tap either to the login screen or to a feature screen. Login state and
 * profile fields live in SPUtils storage, keyed by strings such as "isLogin", "tel", "user_name",
 * "userhead" and "logintime". A broadcast receiver registered on the host activity redraws the
 * avatar and name when "head" or "updateInfo" is sent, and onDestroy unregisters it. Logging in
 * posts to AppUrl.LOGIN and fills the same keys. Logging out, confirmed in ExitAccount, clears the
 * flag and broadcasts "return".
 */
package com.zenrozo.cytd.merrilymerrily.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.activity.ForgetpasswordActivity;
import com.zenrozo.cytd.merrilymerrily.activity.InfoActivity;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.MyroomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.NewsActivity;
import com.zenrozo.cytd.merrilymerrily.activity.OrderlistActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RegisterChangeActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SettingActivity;
import com.zenrozo.cytd.merrilymerrily.activity.VideoRecords;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.Logindialog;
import com.zenrozo.cytd.merrilymerrily.window.ModifyLoginPass;
import com.zenrozo.cytd.merrymerry.R;
import com.squareup.picasso.Picasso;
import com.zcx.helper.util.UtilToast;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout myorder;
    /**
     * Static so the receiver and other code can reach the current views through the class; each
     * onCreateView overwrites them with the newly inflated widgets.
     */
    public static TextView tel;
    public static CircleImageView head;
    private ImageView modifyinfo;
    public static TextView logintime;
    private LinearLayout repwd;
    private LinearLayout myroom;
    private ImageView news;
    private LinearLayout video_records;
    private Logindialog loginDialog;
    /**
     * Only recoverPost uses this dialog, dismissing it after a successful reset; nothing in this
     * class assigns it.
     */
    ModifyLoginPass dialog;
    private FragmentManager manager;
    private LinearLayout about;
    private LinearLayout imageView7;
    private MyFragment myFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument is false so the layout is not attached here; the fragment framework
        // adds the returned view to the container.
        view = inflater.inflate(R.layout.fg_me, container, false);
        // Scales the inflated hierarchy through the app-wide helper before any views are looked
        // up.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);

        // initView must run before allClick, because allClick calls setOnClickListener on the
        // fields that initView fills.
        initView();
        allClick();
        return view;
    }

    /**
     * Every listener is this fragment, so onClick tells the taps apart by view id.
     */
    private void allClick() {
        myorder.setOnClickListener(this);
        repwd.setOnClickListener(this);
        myroom.setOnClickListener(this);
        modifyinfo.setOnClickListener(this);
        video_records.setOnClickListener(this);
        head.setOnClickListener(this);
        tel.setOnClickListener(this);
        news.setOnClickListener(this);
    }

    /**
     * Registers the receiver, binds the views, then fills the header from stored login data.
     */
    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("head");   //添加动作
        intentFilter.addAction("updateInfo");
        // Registered on the host activity rather than the fragment, so onDestroy must unregister
        // it on the same activity.
        getActivity().registerReceiver(receiver, intentFilter);   //动态注册一个广播

        tel = view.findViewById(R.id.phone);
        head = view.findViewById(R.id.imageView);
        modifyinfo = view.findViewById(R.id.modifyinfo);
        logintime = view.findViewById(R.id.logintime);
        news = view.findViewById(R.id.imageView4);
        myorder = view.findViewById(R.id.myorder);
        myroom = view.findViewById(R.id.myroom);
        repwd = view.findViewById(R.id.repwd);
        video_records = view.findViewById(R.id.video_records);

        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The cast works because the stored default is a Boolean; a missing key reads as logged
        // out.
        boolean isLogin = (boolean) SPUtils.get(getActivity(), "isLogin", false);

        // Logged out shows the placeholder "not logged in" and a bare "last login time" label.
        if (isLogin == false) {
            tel.setText("未登录");
            logintime.setText("上次登录时间");
        } else {
            // With no stored user name, the masked phone number is shown instead.
            if ("".equals(SPUtils.get(getActivity(), "user_name", ""))) {
                // Keeps the first three and last four digits of an 11-digit run, so "12345678901"
                // becomes "123****8901"; a value with no such run is shown unchanged.
                tel.setText(String.valueOf(SPUtils.get(getActivity(), "tel", "")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

            } else {
                tel.setText((String) SPUtils.get(getActivity(), "user_name", ""));
            }
            // Adds the stored login time after the label; a missing value leaves only the label
            // and colon.
            logintime.setText("上次登录时间:" + SPUtils.get(getActivity(), "logintime", ""));

        }
        transaction.commit();
    }

    /**
     * Each case reads "isLogin" again at tap time rather than caching it, so a login or logout
     * made elsewhere applies at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_title_news:
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
            case R.id.myorder:  //我的预约
                boolean isLogin1 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin1 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), OrderlistActivity.class));
                }
                break;
            case R.id.repwd: //修改密码
                boolean isLogin = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Opens the settings screen with request code 1, which onActivityResult checks
                    // for.
                    ModifyLoginPass();
                }
                break;
            case R.id.video_records:  //视频记录

                boolean isLogin2 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin2 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), VideoRecords.class));
                }
                break;
            case R.id.myroom: //我的家
                boolean isLogin3 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin3 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), MyroomActivity.class));
                }
                break;
            // Tapping the avatar and tapping the phone/name text both lead to InfoActivity once
            // the user is logged in.
            case R.id.imageView: //头像
                boolean isLogin31 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin31 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), InfoActivity.class));
                }
                break;
            case R.id.phone: //电话号码
                boolean isLogin4 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin4 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), InfoActivity.class));
                }
                break;
            case R.id.imageView4: //消息通知
                boolean isLogin5 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin5 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), NewsActivity.class));
                }
                break;
            case R.id.imageView7:
                boolean isLogin6 = (boolean) SPUtils.get(getActivity(), "isLogin", false);
                if (isLogin6 == false) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), NewsActivity.class));
                }
                break;
            // Ids with no case, such as modifyinfo, do nothing on tap.
            default:
                break;
        }

    }


    /**
     * Field initialiser, so the receiver exists before initView registers it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "head" means the stored avatar URL has new content, so that URL is dropped from
            // Picasso's cache and reloaded.
            if (intent.getAction().equals("head")) {
                // Invalidating first stops Picasso from serving the old bitmap cached under the
                // same URL.
                Picasso.with(context).invalidate(String.valueOf(SPUtils.get(getActivity(), "userhead", "")));
                Picasso.with(context).load(String.valueOf(SPUtils.get(getActivity(), "userhead", ""))).into(MeFragment.head);
            } else if (intent.getAction().equals("updateInfo")) {
                // Extras carry the new avatar URL and nickname; an empty string means that field
                // did not change.
                String touxiang = intent.getStringExtra("info_head_img");
                String nicheng = intent.getStringExtra("info_nick");
                Log.d("ajdflkjakfj", "头像" + touxiang + "\n昵称" + nicheng);
                // Each of the four branches picks the avatar from the extra when it is non-empty,
                // otherwise from stored "userhead", and does the same for the name. With an empty
                // avatar and nickname "Amy", for example, the stored avatar is reloaded and "Amy"
                // is shown.
                if (touxiang.equals("") && nicheng.equals("")) {
                    Picasso.with(context).invalidate(String.valueOf(SPUtils.get(getActivity(), "userhead", "")));
                    Picasso.with(context).load(String.valueOf(SPUtils.get(getActivity(), "userhead", ""))).into(MeFragment.head);
                    tel.setText((String) SPUtils.get(getActivity(), "user_name", ""));
                } else if (!touxiang.equals("") && nicheng.equals("")) {
                    Picasso.with(context).invalidate(touxiang);
                    Picasso.with(context).load(touxiang).into(MeFragment.head);
                    tel.setText((String) SPUtils.get(getActivity(), "user_name", ""));
                } else if (touxiang.equals("") && !nicheng.equals("")) {
                    Picasso.with(context).invalidate(String.valueOf(SPUtils.get(getActivity(), "userhead", "")));
                    Picasso.with(context).load(String.valueOf(SPUtils.get(getActivity(), "userhead", ""))).into(MeFragment.head);
                    tel.setText(nicheng);
                } else if (!touxiang.equals("") && !nicheng.equals("")) {
                    Picasso.with(context).invalidate(touxiang);
                    Picasso.with(context).load(touxiang).into(MeFragment.head);
                    tel.setText(nicheng);
                }
            }
        }
    };

    /**
     * 修改密码
     */
    private void ModifyLoginPass() {
        // The result comes back through onActivityResult with request code 1.
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 1);
    }

    /** SettingActivity 点击"退出登录"后返回 RESULT_OK */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass: request 1 from ModifyLoginPass and RESULT_OK. Only then is the
        // logout confirmation shown.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) ExitAccount();
    }

    /***
     * 发送验证码
     */
    private void sendsmsPost() {
        // Posts a "recover_pass" SMS request for the number shown in tel.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // The server picks the operation from "action"; "from" marks the client as android.
        params.put("action", "recover_pass");
        params.put("from", "android");
        params.put("tel", tel.getText().toString());

        http.post(AppUrl.SENDSMS, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("短信", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // A code of "200" means success; the response's data object is read but not
                    // used.
                    if (obj.optString("code").equals("200")) {
                        JSONObject data = obj.optJSONObject("data");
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

    /***
     * 找回密码
     */
    private void recoverPost() {
        // Sends the reset form held in ModifyLoginPass's static fields to AppUrl.RECOVER_PASS.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Shows a toast when the two password fields differ or either is empty.
        if (!(ModifyLoginPass.pwd.getText().toString().equals(ModifyLoginPass.repwd.getText().toString())) || ModifyLoginPass.pwd.getText().toString().equals("") || ModifyLoginPass.repwd.getText().toString().equals("")) {
            UtilToast.show(getActivity(), "请详细核对密码信息");
        } else {
            // Parameters are only added when a captcha was entered.
            if (!ModifyLoginPass.codeedit.getText().toString().equals("")) {
                params.put("tel", ModifyLoginPass.textPhone.getText().toString());
                params.put("captcha", ModifyLoginPass.codeedit.getText().toString());
                // Both password fields go through EncryptUtils.encryptSHA384ToString, so plain
                // text is never put in the request.
                params.put("password", EncryptUtils.encryptSHA384ToString(ModifyLoginPass.pwd.getText().toString()));
                params.put("repassword", EncryptUtils.encryptSHA384ToString(ModifyLoginPass.repwd.getText().toString()));
            }
        }

        // The callback decides the outcome from the response body's "code" field, not from the
        // HTTP status.
        http.post(AppUrl.RECOVER_PASS, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("recoverPost", s);
                // Stops the shared loading indicator before the response is parsed.
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.optString("code").equals("200")) {
                        UtilToast.show(getActivity(), "修改成功");
                        // On code "200", closes the reset dialog.
                        dialog.dismiss();
                    } else {
                        UtilToast.show(getActivity(), "修改失败，请核对验证码");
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

    /**
     * 登录对话框
     */
    private void isLogin() {

        // Shows the login dialog and handles its three buttons; each check reads the dialog's
        // static tel and pwd fields.
        loginDialog = new Logindialog(getActivity());
        loginDialog.show();

        // Login is only posted after both checks pass; each failing check shows a toast and
        // returns.
        loginDialog.setClickListener(new Logindialog.ClickListenerInterface() {
            @Override
            public void doLogin() {
                Log.d("登录", "登录");
                // The number must pass Tools.isMobileNO before the password is checked.
                if (!Tools.isMobileNO(Logindialog.tel.getText().toString())) {
                    UtilToast.show(getActivity(), "请输入正确手机号");
                    return;
                } else if (Logindialog.pwd == null || Logindialog.pwd.getText().toString().equals("")) {
                    UtilToast.show(getActivity(), "请输入密码");
                    return;
                } else {
                    // Qualified with MeFragment.this because this code runs inside an anonymous
                    // listener.
                    MeFragment.this.loginPost();
                }
            }

            @Override
            public void doRegister() {
                Log.d("注册", "注册");
                // Registration and password reset open their own screens, and the dialog stays up.
                startActivity(new Intent(getActivity(), RegisterChangeActivity.class));
            }

            @Override
            public void doResetPass() {
                Log.d("忘记", "忘记");
                startActivity(new Intent(getActivity(), ForgetpasswordActivity.class));
            }
        });
    }

    /***
     * 登录
     */
    private void loginPost() {
        // Posts the login form, then on code "200" copies the returned profile into storage and
        // updates the UI.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Location is sent as "jd,wd" from the app-wide zoomBean, along with its cid.
        params.put("location", MarriedApp.zoomBean.getJd() + "," + MarriedApp.zoomBean.getWd());
        params.put("from", "android");
        params.put("cid", MarriedApp.zoomBean.getCid());
        params.put("tel", Logindialog.tel.getText().toString());
        // The password is sent only as its EncryptUtils.encryptSHA384ToString output.
        params.put("password", EncryptUtils.encryptSHA384ToString(Logindialog.pwd.getText().toString()));

        http.post(AppUrl.LOGIN, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                // Shows the loading indicator when the request starts; onSuccess stops it.
                LoadingView.startLoading(getActivity());
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("loginpost", s);
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    String msg = obj.optString("msg");
                    String code = obj.optString("code");
                    JSONObject data = obj.optJSONObject("data");
                    // On "200", every profile field is read from the "data" object with optString,
                    // which returns "" for a missing key.
                    if (code.equals("200")) {
                        //若为成功：
                        UtilToast.show(getActivity(), "登录成功");
                        loginDialog.dismiss();
                        SPUtils.put(getActivity(), "userid", data.optString("user_id"));
                        SPUtils.put(getActivity(), "tel", data.optString("tel"));
                        SPUtils.put(getActivity(), "user_name", data.optString("user_name"));
                        SPUtils.put(getActivity(), "userhead", data.optString("user_head_img"));
                        SPUtils.put(getActivity(), "sex", data.optString("sex"));
                        SPUtils.put(getActivity(), "address", data.optString("address"));
                        SPUtils.put(getActivity(), "token", data.optString("user_token"));
                        SPUtils.put(getActivity(), "logintime", data.optString("user_login_time"));
                        // "isLogin" is written after the profile keys. Any code that sees the flag
                        // set can then read those keys.
                        SPUtils.put(getActivity(), "isLogin", true);

                        UtilToast.show(getActivity(), "登录成功");

                        // Hides the login entry in MyFragment's title bar and shows the news
                        // entry; logout does the reverse.
                        MyFragment.index_title_login.setVisibility(View.GONE);
                        MyFragment.index_title_news.setVisibility(View.VISIBLE);

                        /*发送登录状态广播*/
                        Intent intent = new Intent();
                        // Other receivers of "return" learn that the login state changed.
                        intent.setAction("return");
                        getActivity().sendBroadcast(intent);

                    } else {
                        // Only this exact server message (an invalid signature, taken as a login
                        // on another device) forces logout and a new login. Other failure codes
                        // change nothing.
                        if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                            MarriedApp.isLoginFalse();
                            UtilToast.show(getActivity(), "您的账号已在其他设备登陆，请重新登陆");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView; the same activity and receiver
        // instance must be used.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 退出账户
     */
    public void ExitAccount() {
        // Logs out only after the user presses the positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("是否确认退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the flag is cleared; the other stored profile keys stay until the next
                // login overwrites them.
                SPUtils.put(getActivity(), "isLogin", false);
                tel.setText("未登录");
                // Restores the default avatar drawable in place of the loaded picture.
                head.setImageResource(R.mipmap.headimage);
                logintime.setText("上次登录时间");

                MyFragment.index_title_login.setVisibility(View.VISIBLE);
                MyFragment.index_title_news.setVisibility(View.GONE);

                // Drops the cached avatar so the next user's picture is not shown from cache.
                Picasso.with(getActivity()).invalidate(String.valueOf(SPUtils.get(getActivity(), "userhead", "")));

                /*发送登录状态广播*/
                Intent intent = new Intent();
                // Sends the same "return" action as a successful login, so listeners re-read the
                // login flag.
                intent.setAction("return");
                getActivity().sendBroadcast(intent);

                // This dialog is the AlertDialog parameter, which hides the field of the same
                // name.
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog and leaves the login state as it was.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
