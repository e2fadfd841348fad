/*
 * Loads a room before showing it. On creation it posts an enter-room request, and the reply fills
 * the shared MarriedApp.roomBean, this activity's videoList and its nice and people values, plus
 * six static live lists. A single Intent aimed at NewvideoActivity is built in onCreate; the reply
 * adds node_time to it, and the enter tap adds the rest before starting it and finishing. The tap
 * does not wait for the reply, so a tap before the reply arrives sends an empty videoList and null
 * nice and people. Known error codes and a rejected signature are reported by toast, and a
 * rejected signature also opens the login screen.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity2 extends Activity implements View.OnClickListener {
    private ImageView enter;
    String order_frame;
    String nice;
    /**
     * Set from the reply's people field, and stays null until a code 200 reply has been parsed.
     */
    String people;
    private ArrayList<String>videoList=new ArrayList<>();
    String zoneid;
    String roomid;
    String code;
    /**
     * Outgoing Intent to NewvideoActivity, created once in onCreate and filled in two stages:
     * node_time in onSuccess, the rest in onClick. getData declares a local named intent that
     * shadows this field while reading the launch extras.
     */
    Intent intent;
    String node_time;
    /**
     * These are static, so they outlive this activity and are shared process-wide. Each response
     * clears them, and each one is filled only when its slot in the response is present.
     */
    public static List<LiveBean> liveList = new ArrayList<>();//第一个位置的直播列表
    public static List<LiveBean> liveList2 = new ArrayList<>();//第二个位置的直播列表
    public static List<LiveBean> liveList3 = new ArrayList<>();//第三个位置的直播列表
    public static List<LiveBean> liveList4 = new ArrayList<>();//第四个位置的直播列表
    public static List<LiveBean> liveList5 = new ArrayList<>();
    public static List<LiveBean> liveList6 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash2);
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        MarriedApp.scaleScreenHelper.loadView(viewGroup);
        // Created before getData starts the request, because onSuccess writes node_time into this
        // same Intent.
        intent=new Intent(SplashActivity2.this,NewvideoActivity.class);
        initview();
        getData();

    }



    private void initview() {
        enter= (ImageView)findViewById(R.id.enterroom);
        enter.setOnClickListener(this);
    }
    /**
     * Reads the launch extras. On tap, onClick forwards zoneid but sends fixed roomid and code
     * values instead of these fields, and the reply overwrites order_frame.
     */
    private void getData() {
        Intent intent=getIntent();
        order_frame = intent.getStringExtra("order_frame");
       //房屋定义
        zoneid = intent.getStringExtra("zone_id");
        roomid = intent.getStringExtra("roomid");
        code = intent.getStringExtra("code");

        //进入房间，获取直播列表等
        enterRoom(1);
    }
    /**
     * Posts the enter-room request with FinalHttp and handles the reply in the callback. It sends
     * the stored user id, the platform, a fixed zone and room id, an empty code, and a sign. The
     * sign is the MD5 of the endpoint URL joined with the stored token. SPUtils is asked for both
     * stored values with an empty-string default.
     */
    public void enterRoom(int type) {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id", (String) SPUtils.get(this,"userid",""));
        params.put("from", "android");
        params.put("zone_id", "2");

        try {
            // If md5Encode throws UnsupportedEncodingException, the stack trace is printed and the
            // request is sent without a sign parameter.
            params.put("sign", Tools.md5Encode(AppUrl.ENTERROOM + SPUtils.get(this,"token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        params.put("room_id", "1");
        params.put("code", "");

        fh.post(AppUrl.ENTERROOM, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                Log.d("111111111111111","111111111111111");
                // The loading view started here is stopped at the top of onSuccess and in
                // onFailure.
                LoadingView.getInstance();
                LoadingView.startLoading(SplashActivity2.this);
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                LoadingView.getInstance();
                LoadingView.stopLoading();
                // Cleared before parsing, so an unsuccessful response leaves the live lists and
                // videoList empty rather than stale.
                liveList.clear();
                liveList2.clear();
                liveList3.clear();
                liveList4.clear();
                liveList5.clear();
                liveList6.clear();
                videoList.clear();
                Log.d("enterroom","ssssssssss"+s);
                try {
                    JSONObject jsObject = new JSONObject(s);
                    String code = jsObject.optString("code");
                    String msg = jsObject.optString("msg");
                    // Only code "200" parses the data object. Every reply, including a 200 one,
                    // then goes through the checks below. These compare against different codes,
                    // so at most one of the four code toasts appears.
                    if(code.equals("200")){
                        JSONObject jsonObject=jsObject.optJSONObject("data");
                        order_frame = jsonObject.optString("order_frame");
                        nice = jsonObject.optString("liked");
                        people = jsonObject.optString("people");
                        // When node_time is absent, the Intent gets the string "0". After a fully
                        // parsed 200 reply, NewvideoActivity therefore always receives a node_time
                        // extra.
                        if (jsonObject.has("node_time")){
                            node_time = jsonObject.optString("node_time");
                            Log.e("node_time",">>>>>>>>>>"+node_time);
                            intent.putExtra("node_time",node_time);
                        }else {
                            intent.putExtra("node_time","0");
                        }

                        //房屋信息
                        MarriedApp.roomBean.setMaleName(jsonObject.optString("man_name"));
                        MarriedApp.roomBean.setFemaleName(jsonObject.optString("lady_name"));
                        MarriedApp.roomBean.setAddress(jsonObject.optString("order_address"));
                        MarriedApp.roomBean.setRoomname(jsonObject.optString("room_name"));
                        //photoList和videoList
                        JSONArray jsArrayPhoto=jsonObject.optJSONArray("photo_list");
                        JSONArray jsArrayVideo=jsonObject.optJSONArray("video_list");
                        // Both photo_list and video_list must be present, since optJSONArray
                        // returns null for a missing key. Each photo URL is passed to setImgUrl in
                        // order, and each video URL is appended to videoList, which onClick
                        // forwards.
                        for (int i = 0; i < jsArrayPhoto.length(); i++) {
                            MarriedApp.roomBean.setImgUrl(jsArrayPhoto.getString(i));

                        }
                        for (int i = 0; i <jsArrayVideo.length() ; i++) {
                            videoList.add(jsArrayVideo.getString(i));
                        }
                        //从live_list里面取实时列表
                        //liveList进入即调用enter_room接口 成功后保存live_list

                        if(jsonObject.has("live_list")){
                            JSONArray json_list=jsonObject.optJSONArray("live_list");
                            JSONArray liveGroup = json_list.optJSONArray(0);

                            // Slot 0 uses getJSONArray, which throws JSONException when that slot
                            // is missing or not an array. The catch below then skips the remaining
                            // slots and the error-code checks.
                            JSONArray systemPlay=liveGroup.getJSONArray(0);
                            if(systemPlay!=null){
                                liveList.clear();
                                for (int z = 0; z < systemPlay.length(); z++) {
                                    // Any field missing from an item becomes an empty string
                                    // through optString, so every LiveBean gets all four values
                                    // set.
                                    JSONObject item =systemPlay.optJSONObject(z);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList.add(bean);
                                }
                            }

                            // The later slots use optJSONArray: an absent slot leaves its static
                            // list empty.
                            JSONArray videoPlay =liveGroup.optJSONArray(1);
                            if(videoPlay!=null){
                                liveList2.clear();
                                for (int n = 0; n < videoPlay.length(); n++) {
                                    JSONObject item =videoPlay.optJSONObject(n);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList2.add(bean);
                                }
                            }
                            JSONArray replayVideo=liveGroup.optJSONArray(2);
                            if(replayVideo!=null){
                                liveList3.clear();
                                for (int n = 0; n < replayVideo.length(); n++) {
                                    JSONObject item = replayVideo.optJSONObject(n);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList3.add(bean);
                                }
                            }

                            JSONArray weddingCar=liveGroup.optJSONArray(3);
                            if(weddingCar!=null){
                                liveList4.clear();
                                for (int h =0; h < weddingCar.length(); h++) {
                                    JSONObject item = weddingCar.optJSONObject(h);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList4.add(bean);
                                }
                            }
                            JSONArray playOne=liveGroup.optJSONArray(4);
                            if(playOne!=null){
                                liveList5.clear();
                                for (int h = 0; h < playOne.length(); h++) {
                                    JSONObject item = playOne.optJSONObject(h);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList5.add(bean);
                                }
                            }
                            JSONArray livesixth=liveGroup.optJSONArray(5);
                            if(livesixth!=null){
                                liveList6.clear();
                                for (int h = 0; h < livesixth.length(); h++) {
                                    JSONObject item = livesixth.optJSONObject(h);
                                    LiveBean bean = new LiveBean();
                                    bean.setIs_del(item.optString("is_del"));
                                    bean.setMachine_id(item.optString("machine_id"));
                                    bean.setUrl(item.optString("url"));
                                    bean.setIndex(item.optString("index"));
                                    liveList6.add(bean);
                                }
                            }
                        }

                        Log.d("nice",nice);

                    }

                    // Each of these codes maps to its own toast and leaves the lists as cleared
                    // above.
                    if(code.equals("5204")){
                        UtilToast.show(SplashActivity2.this,"验证码输入错误");
                    }
                    if(code.equals("5203")){
                        UtilToast.show(SplashActivity2.this,"房间尚未开启");
                    }
                    if(code.equals("5205")){
                        UtilToast.show(SplashActivity2.this,"房间已经关闭");
                    }
                    if(code.equals("5202")){
                        UtilToast.show(SplashActivity2.this,"房间不存在");
                    }
                    // Matched by the exact msg text rather than by code. It clears the login state
                    // through MarriedApp.isLoginFalse, tells the user, and opens LoginActivity
                    // without finishing this activity.
                    if(msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(SplashActivity2.this,"您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(SplashActivity2.this,LoginActivity.class));

                    }

                } catch (JSONException e) {

                    // Malformed JSON or a missing slot 0 ends parsing here. Lists not yet refilled
                    // stay empty, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a network failure only the loading view is stopped. videoList and the static
                // live lists keep their previous contents, and node_time is never added to the
                // intent.
                LoadingView.stopLoading();
                super.onFailure(t, errorNo, strMsg);



            }
        });
    }
    @Override
    public void onClick(View v) {
        // Reuses the Intent built in onCreate, so node_time from onSuccess is already in it if the
        // reply arrived. roomid and code are sent as the same fixed values used in the request,
        // not the launch extras.
        intent.putStringArrayListExtra("videoList",videoList);
        intent.putExtra("roomid","1");
        intent.putExtra("code","");
        intent.putExtra("nice",nice);
        Log.e("nice",">>>>"+nice);
        intent.putExtra("people",people);
        intent.putExtra("zone_id",zoneid);
        startActivity(intent);
        // finish keeps this screen off the back stack, so going back from NewvideoActivity does
        // not return here.
        finish();
    }
}
