/*
 * Shows and edits the signed-in user's profile: head image, nickname and sex. On start, values
 * stored in SPUtils fill the views, and a background thread copies the remote head image to a
 * local file. One HeadDialog serves two purposes: onClick relabels its two buttons, and the click
 * listener reads those labels back to choose between camera and album for the image, or male and
 * female for sex. Picture results arrive through resultPhotoPath and are uploaded by
 * saveHeadImage, and saveSex posts the sex change; both sign their requests through commonData.
 * The nickname is edited in Infomation and returns through the "updateNick" broadcast, and
 * pressing back broadcasts "updateInfo" with the new image URL and nickname.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.FileSizeUtil;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.HeadDialog;
import com.zenrozo.cytd.merrymerry.R;
import com.squareup.picasso.Picasso;
import com.zcx.helper.util.UtilToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends PictureActivity implements View.OnClickListener {
    /**
     * Server head image URL, set only after a successful upload; it stays empty otherwise, and
     * onBackPressed sends it.
     */
    private String image = "";
    /**
     * Sex code read back after a successful saveSex; it is only logged.
     */
    private String sex = "";
    /**
     * Nickname last received by nickReceiver; empty until the Infomation screen reports one.
     */
    private String nick = "";

    private CircleImageView headImage;
    private LinearLayout uploadImg, uploadNick, uploadSex;
    private TextView nickName, infoSex;
    private HeadDialog headDialog;
    private String userName, userSex, userHead;
    /**
     * Set by HeadThred, on its own thread, to default.png inside the info folder under external
     * storage.
     */
    private String localHeadPath;
    private HeadThred headThred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyinfo);
        // Runs after setContentView so the scaling helper gets the inflated layout through the
        // decor view.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) getWindow().getDecorView());
        initView();
        allClickListener();
        /** 注册广播 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateNick");
        // Registered here and unregistered in onDestroy, so the receiver's life matches the
        // activity's.
        registerReceiver(nickReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(nickReceiver);
        super.onDestroy();
    }

    /**
     * 给界面上的项目添加事件监听
     */
    private void allClickListener() {
        uploadImg.setOnClickListener(this);
        uploadNick.setOnClickListener(this);
        uploadSex.setOnClickListener(this);
        findViewById(R.id.backspace).setOnClickListener(this);
    }

    /**
     * 获取界面上的控件
     */
    private void initView() {
        // Values come from what login or registration stored under these keys; each defaults to an
        // empty string.
        userName = (String) SPUtils.get(this, "user_name", "");
        userHead = (String) SPUtils.get(this, "userhead", "");
        userSex = (String) SPUtils.get(this, "sex", "");
        // userHead must be read before the thread starts, since HeadThred downloads from it.
        headThred = new HeadThred();
        headThred.start();
        headDialog = new HeadDialog(this);
        headImage = (CircleImageView) findViewById(R.id.headImage);
        nickName = (TextView) findViewById(R.id.nickName);
        infoSex = (TextView) findViewById(R.id.infoSex);
        uploadImg = (LinearLayout) findViewById(R.id.uploadImg);
        uploadNick = (LinearLayout) findViewById(R.id.uploadNick);
        uploadSex = (LinearLayout) findViewById(R.id.uploadSex);
        //显示图片
        Picasso.with(this)
                .load(userHead)
                .into(headImage);

        //显示昵称
        nickName.setText(userName);

        //显示性别
        if (userSex.equals("1")) {
            infoSex.setText("男");
        } else {
            infoSex.setText("女");
        }
    }

    @Override
    protected String getCameraAbsolutePath() {
        // Same info folder that HeadThred creates, so camera output and the local head copy share
        // it.
        return Environment.getExternalStorageDirectory()+"/info";
    }

    @Override
    protected Crop getCrop() {
        return new Crop().setCrop(true);
    }

    @Override
    protected void resultPhotoPath(ImageView imageView, String photoPath) {
        // The view argument is ignored, and the file at the given path is uploaded at once.
        saveHeadImage(photoPath);
    }

    /**
     * 点击事件处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //从相册或者拍照上传头像
            case R.id.uploadImg:
                // The two dialog buttons are relabelled on every open. The click listener tells
                // image mode from sex mode only by these texts, so the labels here and the
                // comparisons in click must match.
                headDialog.show();
                headDialog.photograph.setText("拍       照");
                headDialog.albums.setText("相册选择");
                /** 弹出界面中相册或者拍照按钮的事件监听 */
                headDialog.setClickListener(new click());
                break;
            //修改昵称
            case R.id.uploadNick:
                /** 跳转到修改昵称的界面 */
                Intent intent = new Intent();
                // The current nickname is passed under namenick; the edited name comes back
                // through the updateNick broadcast, not an activity result.
                intent.setClass(InfoActivity.this, Infomation.class);
                intent.putExtra("namenick", nickName.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.uploadSex:
                headDialog.show();
                headDialog.photograph.setText("男");
                headDialog.albums.setText("女");
                headDialog.setClickListener(new click());
                break;
            case R.id.backspace:
                // Closing here skips onBackPressed, so no updateInfo broadcast is sent on this
                // path.
                finish();
                break;
            default:
                break;
        }
    }

    private FinalHttp getHttp() {
        return new FinalHttp();
    }

    /**
     * 将字符转化为json对象
     *
     * @param result
     * @return
     */
    private JSONObject getJson(String result) {
        // Starts as an empty object so a bad body gives an object with no keys instead of null;
        // callers then hit JSONException on getString("code") and fall into their catch.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 为修改头像拼接参数
     *
     * @return
     */
    private AjaxParams getPicParams(String photoPath) {
        AjaxParams param = new AjaxParams();
        commonData(param, AppUrl.UPLOAD_HEAD);
        try {
            // If the file is missing, the exception is only logged and the request goes out
            // without an image part.
            param.put("user_head_img", new File(photoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 为修改性别拼接参数
     *
     * @param newSex
     * @return
     */
    private AjaxParams getSexParams(String newSex) {
        AjaxParams param = new AjaxParams();
        commonData(param, AppUrl.UPLOAD_SEX);
        param.put("user_sex", newSex);
        return param;
    }

    /**
     * 初始化参数
     *
     * @param params
     * @param url
     */
    private void commonData(AjaxParams params, String url) {
        // Every signed request carries user_id, from and sign. The sign is the MD5 of the endpoint
        // URL followed by the stored token, so for URL u and token t it is md5(u + t).
        params.put("user_id", (String) SPUtils.get(this, "userid", ""));
        params.put("from", "android");
        try {
            params.put("sign", Tools.md5Encode(url + SPUtils.get(this, "token", "")));  //签名sign=MD5(url+token)
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头像及时的在界面上显示
     *
     * @param photoPath
     */
    private void saveHeadImage(final String photoPath) {
        FinalHttp fh = getHttp();

        // 提交并下载图片
        fh.post(AppUrl.UPLOAD_HEAD, getPicParams(photoPath), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("saveHeadImages", s);
                try {
                    JSONObject json = getJson(s);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if (code.equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        // The server's URL is stored as the new userhead, but the view is
                        // refreshed from the local photo file rather than downloaded again.
                        String user_head_img = data.getString("user_head_img");
                        SPUtils.put(InfoActivity.this, "userhead", user_head_img);
                        image = (String) SPUtils.get(InfoActivity.this, "userhead", "");
                        Log.d("saveHeadImages", code + "---" + msg + "---" + image);
                        Picasso.with(InfoActivity.this)
                                .load(new File(photoPath))
                                .into(headImage);
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        //或者此地方添加跳转登录界面
                    	MarriedApp.isLoginFalse();
                        // A rejected signature clears the login state through
                        // MarriedApp.isLoginFalse, then opens LoginActivity; this screen is not
                        // finished and stays underneath.
                        UtilToast.show(InfoActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(InfoActivity.this, LoginActivity.class));
                    } else {
                        UtilToast.show(InfoActivity.this, msg);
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
     * 修改性别post
     *
     * @param newSex
     */
    private void saveSex(String newSex) {
        FinalHttp fh = getHttp();
        fh.post(AppUrl.UPLOAD_SEX, getSexParams(newSex), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("saveSexs", s);
                try {
                    JSONObject json = getJson(s);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    if (code.equals("200")) {
                        JSONObject data = json.getJSONObject("data");
                        String user_sex = data.getString("user_sex");
                        SPUtils.put(InfoActivity.this, "sex", user_sex);
                        sex = (String) SPUtils.get(InfoActivity.this, "sex", "");
                        Log.d("saveSexs", code + "---" + msg + "---" + sex);
                        // The label follows the requested newSex, not the user_sex the server
                        // returned; only "1" and "0" change it.
                        if (newSex.equals("1")) {
                            infoSex.setText("男");
                        } else if (newSex.equals("0")) {
                            infoSex.setText("女");
                        }
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        //或者此地方添加跳转登录界面
                        MarriedApp.isLoginFalse();
                        UtilToast.show(InfoActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(InfoActivity.this, LoginActivity.class));
                    } else {
                        UtilToast.show(InfoActivity.this, msg);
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
     * 返回更新界面并且传值
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("updateInfo");
        // Empty strings are sent for anything not changed during this visit.
        intent.putExtra("info_head_img", image);
        intent.putExtra("info_nick", nick);
        sendBroadcast(intent);
        // The broadcast goes out before super.onBackPressed finishes the activity.
        super.onBackPressed();
        Log.d("aueiujgj", "照片" + image + "\n昵称" + nick);
    }

    /**
     * 遮挡层相册或者拍照按钮监听
     */
    public class click implements HeadDialog.ClickListenerInterface {
        @Override
        public void doPhotograph() {
            // The label set in onClick decides the mode: "男" means the sex dialog is open, so this
            // button saves "1". Any other label opens the camera, passing null for the crop
            // argument.
            if (headDialog.photograph.getText().toString().equals("男")) {
                saveSex("1");
            } else {
                startCamera(null);//参数为自动裁剪配置
            }
            headDialog.dismiss();
        }

        @Override
        public void doAlbum() {
            // Mirrors doPhotograph: the "女" label saves "0"; any other label opens the album.
            if (headDialog.albums.getText().toString().equals("女")) {
                saveSex("0");
            } else {
                startAlbum(null);
            }
            headDialog.dismiss();
        }

        @Override
        public void doCancel() {
            headDialog.dismiss();
        }
    }

    /**
     * 广播接收者接收昵称的变化
     */
    BroadcastReceiver nickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取intent对象中的信息
            nick = intent.getStringExtra("NICKNAME");
            // Updates both the field sent back on exit and the visible name.
            nickName.setText(nick);
        }
    };

    /**
     * 将网络加载的图片转化为本地图片
     */
    public class HeadThred extends Thread {
        @Override
        public void run() {
            // Only the info folder itself is created, one level under the external storage root.
            File file = new File(Environment.getExternalStorageDirectory() + "/info");
            if (!file.exists()) {
                file.mkdir();
            }
            localHeadPath = file.getAbsolutePath() + "/default.png";
            // Runs off the UI thread; Picasso loads the on-screen image from the URL on its own,
            // so this local copy is not what the screen shows.
            FileSizeUtil.getNetBitmap(userHead, new File(localHeadPath), InfoActivity.this);
        }
    }
}
