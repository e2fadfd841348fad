/*
 * Sets up process-wide services when the app starts and holds shared state in public static beans
 * that other screens read and write. onCreate initializes the xUtils and image-loader libraries,
 * stores the application context, and builds the screen-scaling helper and the login dialog. It
 * then requests one high-accuracy location fix, whose result fills zoomBean and is broadcast as
 * "orientate". Login runs from doLogin, which validates the dialog fields and hashes the password,
 * to Login, which posts to AppUrl.LOGIN and saves the returned user fields into preferences
 * through SPUtils. Logged-in state lives in the "isLogin" preference.
 */
package com.zenrozo.cytd.merrilymerrily.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zenrozo.cytd.merrilymerrily.Bean.CompanyBean;
import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.Bean.LoginBean;
import com.zenrozo.cytd.merrilymerrily.Bean.NewBean;
import com.zenrozo.cytd.merrilymerrily.Bean.Order_details;
import com.zenrozo.cytd.merrilymerrily.Bean.RoomBean;
import com.zenrozo.cytd.merrilymerrily.Bean.RootBean;
import com.zenrozo.cytd.merrilymerrily.Bean.ZoomBean;
import com.zenrozo.cytd.merrilymerrily.activity.ForgetpasswordActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RegisterChangeActivity;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.Logindialog;
import com.zenrozo.cytd.merrilymerrily.zhifubao.PayBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zcx.helper.app.AppApplication;
import com.zcx.helper.scale.ScaleScreenHelper;
import com.zcx.helper.util.UtilToast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class MarriedApp extends AppApplication {
    public static ZoomBean zoomBean = new ZoomBean();
    /**
     * Assigned in onCreate. Every static helper below shows toasts, stores preferences or starts
     * activities through it, so none of them may run before onCreate.
     */
    public static Context context;
    public static ScaleScreenHelper scaleScreenHelper;
    public static RootBean rootBean = new RootBean();
    public static LoginBean loginBean = new LoginBean();

    public static Order_details order_details = new Order_details();
    public static CompanyBean companyBean = new CompanyBean();
    public static NewBean newBean = new NewBean();
    public static PayBean payBean = new PayBean();
    public static RoomBean roomBean = new RoomBean();
    public static LiveBean liveBean = new LiveBean();
    /**
     * Created once in onCreate; doLogin reads the credentials from its tel and pwd fields.
     */
    public static Logindialog logindialog;
    public AMapLocationClient aMapLocationClient;
    public AMapLocationClientOption aMapLocationClientOption = null;


    /**
     * Receives the one-shot fix requested in initLocation. On success it writes city, latitude and
     * longitude into the shared zoomBean, then broadcasts the city.
     */
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // A null city becomes "" so the substring calls below cannot throw.
                    String city = aMapLocation.getCity() == null ? "" : aMapLocation.getCity();
                    Log.e("AmapError",city);
                    // Drops the last character of the city name. Math.max keeps the end index at 0
                    // for an empty name, so "" stays "" and a four-character name keeps its first
                    // three.
                    zoomBean.setCity(city.substring(0,Math.max(city.length()-1,0)));
                    // Latitude goes into wd and longitude into jd; Login later sends them in the
                    // order "jd,wd".
                    zoomBean.setWd(String.valueOf(aMapLocation.getLatitude()));
                    zoomBean.setJd(String.valueOf(aMapLocation.getLongitude()));
                    Intent intent = new Intent();
                    // Receivers registered for "orientate" get the same trimmed city under the
                    // extra "cityss".
                    intent.setAction("orientate");
                    intent.putExtra("cityss", city.substring(0,Math.max(city.length()-1,0)));
                    context.sendBroadcast(intent);
                } else {
                    // On a non-zero error code, zoomBean keeps its previous values and nothing is
                    // broadcast.
                    Log.e("AmapError", "location Error, ErrCode:" +
                            aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Set before initLocation so the location listener has a context to broadcast through.
        context = getApplicationContext();
        scaleScreenHelper = new ScaleScreenHelper(this, 414, 1.0f);
        logindialog = new Logindialog(getApplicationContext());
        initLocation();
        Log.e("sha1", sHA1(this));
    }

    private void initLocation() {
        aMapLocationClient = new AMapLocationClient(this);
        aMapLocationClientOption = new AMapLocationClientOption();
        // The listener is attached before startLocation so the first result is delivered to it.
        aMapLocationClient.setLocationListener(aMapLocationListener);
        // Only a single fix is requested, so the city is not refreshed again unless location is
        // started anew.
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }

    /**
     * Returns the SHA-1 fingerprint of the package's first signing certificate as colon-separated
     * uppercase hex. It returns null when the package lookup or the digest algorithm fails.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] certDigest = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < certDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255; for example, -1 becomes 255
                // and prints "FF". Locale.US keeps the letters ASCII uppercase under any device
                // locale.
                String appendString = Integer.toHexString(0xFF & certDigest[i])
                        .toUpperCase(Locale.US);
                // Pads single digits so every byte takes two characters: 0x0A gives "A", which is
                // written as "0A".
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Removes the trailing colon, so the bytes 0x0A, 0xFF yield "0A:FF".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets only the flag; the user fields that Login stores are left untouched.
     */
    public static void isLoginTrue() {
        SPUtils.put(context, "isLogin", true);
    }

    /**
     * Touches MyFragment's static title views directly, so MyFragment must already have created
     * its view. The stored user fields are not cleared.
     */
    public static void isLoginFalse() {
        MyFragment.index_title_news.setVisibility(View.GONE);
        MyFragment.index_title_login.setVisibility(View.VISIBLE);
        SPUtils.put(context, "isLogin", false);
    }

    public static void doLogin() {
        // The emptiness test uses the untrimmed text. Input made only of spaces passes here and is
        // then rejected by the mobile-number check.
        if (logindialog.tel.getText().toString().equals("") || logindialog.pwd.getText().toString().equals("")) {
            UtilToast.show(context, "手机号或密码不能为空");
        } else if (Tools.isMobileNO(logindialog.tel.getText().toString().trim())) {
            String tel = logindialog.tel.getText().toString().trim();
            // The trimmed password is hashed with SHA-384, and only that hash goes into the
            // request.
            String password = EncryptUtils.encryptSHA384ToString(logindialog.pwd.getText().toString().trim());
            Login(tel,password);
        } else UtilToast.show(context, "手机号格式不正确");
    }

    public static void Login(String tel,String password) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Sent as longitude then latitude. Before a location fix arrives, these are whatever
        // zoomBean held initially.
        params.put("location", zoomBean.getJd()+","+zoomBean.getWd());
        params.put("from", "android");
        params.put("cid", zoomBean.getCid());
        params.put("tel", tel);
        params.put("password", password);
        http.post(AppUrl.LOGIN, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.startLoading(context);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The loading view is stopped before parsing, so it closes even when the body is
                // not valid JSON.
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(s);
                    String msg = obj.optString("msg");
                    String code = obj.optString("code");
                    JSONObject data = obj.optJSONObject("data");

                    // The code is compared as a string. On "200", the user fields go into
                    // preferences under the keys that other screens read, such as userid and
                    // token, which ConsumptionFragment uses to sign its request.
                    if (code.equals("200")) {
                        SPUtils.put(context, "userid", data.optString("user_id"));
                        SPUtils.put(context, "tel", data.optString("tel"));
                        SPUtils.put(context, "user_name", data.optString("user_name"));
                        SPUtils.put(context, "userhead", data.optString("user_head_img"));
                        SPUtils.put(context, "sex", data.optString("sex"));
                        SPUtils.put(context, "address", data.optString("address"));
                        SPUtils.put(context, "token", data.optString("user_token"));
                        SPUtils.put(context, "logintime", data.optString("user_login_time"));
                        // Writes the same flag as isLoginTrue, set here directly.
                        SPUtils.put(context, "isLogin", true);
                        UtilToast.show(context, "登录成功");
                        logindialog.dismiss();
                    } else UtilToast.show(context, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure only closes the loading view; no message is shown.
                LoadingView.stopLoading();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    public static void doRegister() {
        context.startActivity(new Intent(context, RegisterChangeActivity.class));
    }

    public static void doRetPass() {
        context.startActivity(new Intent(context, ForgetpasswordActivity.class));
    }
}
