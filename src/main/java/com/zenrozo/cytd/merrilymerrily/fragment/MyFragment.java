/*
 * Runs the home screen: a banner carousel filled from an index request, a title bar that shows
 * either the login entry or the news icon depending on the stored "isLogin" flag, and a check-in
 * that depends on a geofence. onCreateView inflates and scales the layout, then initview starts
 * the index request, binds the views, creates the fence and registers a receiver, and only then
 * does allClick attach listeners. The receiver sets isCome from fence broadcasts and switches the
 * title views on "loginOk"; onClick reads isCome together with the "isLogin" and "isSign"
 * preferences to decide between the sign dialog and a toast. Preferences via SPUtils, the static
 * title views and the list given to the carousel adapter are the state these parts share.
 */
package com.zenrozo.cytd.merrilymerrily.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.jauker.widget.BadgeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.zenrozo.cytd.merrilymerrily.Bean.IndexImageBean;
import com.zenrozo.cytd.merrilymerrily.Bean.ZoneBean;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.NewsActivity;
import com.zenrozo.cytd.merrilymerrily.activity.RoomActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SearchActivity;
import com.zenrozo.cytd.merrilymerrily.activity.SplashActivity2;
import com.zenrozo.cytd.merrilymerrily.adapter.RollpagerAdapter;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.SocketClient;
import com.zenrozo.cytd.merrilymerrily.window.Logindialog;
import com.zenrozo.cytd.merrilymerrily.window.SignDialog;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RollPagerView rollPagerView;
    private ImageView one,two;
    private RelativeLayout secrch_re;
    /**
     * Static so that code outside the current instance can toggle it; loginPost reaches it through
     * the class name, and each new view replaces the reference.
     */
    public static  TextView index_title_login;
    private TextView address;
    public static ImageView index_title_news;

    public static BadgeView badgeView;
    Logindialog dialog;
    /**
     * Starts false, so check-in is refused until a fence broadcast reports an inside status; only
     * the receiver assigns it.
     */
    private Boolean isCome=false;
    /**
     * Used both as the action of the fence PendingIntent and in the receiver's filter, so the two
     * must stay equal for fence events to arrive.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    SocketClient client;
    RollpagerAdapter rollpagerAdapter;
    GeoFenceClient mGeoFenceClient;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_content, container, false);
        // The whole inflated tree is passed to the screen scaling helper before any view is looked
        // up.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Must run before allClick, which dereferences the view fields assigned in initview; the
        // reverse order would throw on null fields.
        initview(view);
        allClick();
        return  view;
    }


    /**
     *所有点击事件
     *
     */
    private void allClick() {
        index_title_login.setOnClickListener(this);
        index_title_news.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        address.setOnClickListener(this);




    }
    /**
     * The same list instance is handed to the carousel adapter, and indexPost clears and refills
     * it in place before notifying, so the field must not be reassigned.
     */
    List<IndexImageBean> advert_lists=new ArrayList<>();
    List<ZoneBean> zone_list=new ArrayList<>();

    private void initview(View view) {

        // The request is asynchronous; its success callback fills advert_lists and notifies the
        // adapter created further down in this method.
        indexPost();

        index_title_login= (TextView) view.findViewById(R.id.index_title_login);
        index_title_news= (ImageView) view.findViewById(R.id.index_title_news);
        // SPUtils.get returns an Object with false as the default, so a user with no stored flag
        // is treated as logged out: the news icon is hidden and the login entry stays visible.
        if ( (Boolean) SPUtils.get(getActivity(),"isLogin",false)){
        index_title_login.setVisibility(View.GONE);}else {
            index_title_news.setVisibility(View.GONE);
        }
        address= (TextView) view.findViewById(R.id.address);
        rollPagerView= (RollPagerView) view.findViewById(R.id.rollpager);
        //设置切换动画时长
        rollPagerView.setAnimationDurtion(500);
        //设置适配器
        rollPagerView.setAdapter( rollpagerAdapter=new RollpagerAdapter(rollPagerView,getActivity(),advert_lists));
        //设置圆点指示器颜色
        rollPagerView.setHintView(new ColorPointHintView(getActivity(), Color.WHITE,Color.GRAY));
        one= (ImageView) view.findViewById(R.id.one);
        two= (ImageView) view.findViewById(R.id.two);
        secrch_re= (RelativeLayout) view.findViewById(R.id.secrch_re);
        secrch_re.setOnClickListener(this);
        /**
         * 创建地理围栏客户端实例
         */
        mGeoFenceClient=new GeoFenceClient(getActivity());
//创建地理围栏
        mGeoFenceClient.addGeoFence("北京海淀永泰福朋喜来登酒店","酒店","北京",5,"签到");
        mGeoFenceClient.setGeoFenceListener(geoFenceListener);
        //通过pendingIntent方式获取创建进度与返回围栏
//设置pendingIntent
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);


        // One receiver handles three actions: city updates ("orientate"), fence events, and
        // "loginOk".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("orientate");
        intentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
        intentFilter.addAction("loginOk");
        // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Only logs the outcome of fence creation; an errorCode of 0 means success and anything else
     * is logged as failure.
     */
    GeoFenceListener geoFenceListener=new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> objList, int errorCode) {
            Log.d("地理围栏", ">>>>>>"+errorCode);
            if (errorCode == 0) {

                Log.d("地理围栏", ">>>>>>>>创建成功>>>>>围栏个数为："+objList.toString());

            } else {
                Log.d("地理围栏", "xxxxxxxx创建失败");
            }
        }
    };


    /**
     * 首页的请求
     */
    private void indexPost() {
        FinalHttp finalHttp=new FinalHttp();
        AjaxParams params=new AjaxParams();
        // MarriedApp.zoomBean is dereferenced here, so it has to be set before this fragment's
        // view is created.
        params.put("location",MarriedApp.zoomBean.getJd()+","+MarriedApp.zoomBean.getWd());
        Log.e("ssssssss", MarriedApp.zoomBean.getJd()+","+MarriedApp.zoomBean.getWd());
        params.put("from","android");
        finalHttp.post(AppUrl.INITPOST, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.getInstance().startLoading(getActivity());

                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("index",s);
                LoadingView.getInstance().stopLoading();
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // The code field is compared as a string; a missing field throws
                    // JSONException, which the catch below absorbs, and any code other than "200"
                    // leaves both lists untouched.
                    if (jsonObject.getString("code").equals("200")){
                      JSONObject data=jsonObject.optJSONObject("data");
                        // Both lists are cleared before refilling so a repeat request does not
                        // duplicate slides or zones.
                        advert_lists.clear();
                        zone_list.clear();
                        JSONArray advertlists=data.getJSONArray("advert_list");
                        for (int i = 0; i < advertlists.length(); i++) {

                            IndexImageBean indexImageBean=new IndexImageBean();

                       // Each array element is used as the image value as-is, whether it is a
                       // plain string or not.
                       indexImageBean.setImage(advertlists.get(i).toString());

                            advert_lists.add(indexImageBean);
                        }
                        // Notified before the zones are parsed, so the carousel still shows the
                        // new slides if zone parsing later throws.
                        rollpagerAdapter.notifyDataSetChanged();

                        JSONArray zoneList=data.getJSONArray("zone");

                        for (int i=0;i<zoneList.length();i++){
                            ZoneBean zoneBean=new ZoneBean();
                            JSONObject obj=zoneList.getJSONObject(i);
                            // getString throws on a missing key, which stops the loop; zones added
                            // before that entry stay in zone_list.
                            zoneBean.zone_id=obj.getString("zone_id");
                            zoneBean.zone_type=obj.getString("zone_type");
                            zoneBean.zone_room_list=obj.getString("zone_room_list");
                            zone_list.add(zoneBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Stops the loading indicator started in onStart so it does not stay on screen
                // after a failed request.
                LoadingView.getInstance().stopLoading();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 账号登录的接口
     *
     */
    private void loginPost() {
        FinalHttp finalHttp=new FinalHttp();
        AjaxParams ajaxParams=new AjaxParams();
        ajaxParams.put("location",MarriedApp.zoomBean.getJd()+","+MarriedApp.zoomBean.getWd());
        ajaxParams.put("from","android");
        ajaxParams.put("cid",MarriedApp.zoomBean.getCid());
        ajaxParams.put("tel",Logindialog.tel.getText().toString());
        // Only the SHA-384 result of the typed password is sent, not the plain text.
        ajaxParams.put("password",EncryptUtils.encryptSHA384ToString(Logindialog.pwd.getText().toString()));
        finalHttp.post(AppUrl.LOGIN, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.startLoading(getActivity());
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                Log.d("loginpost",s);
                LoadingView.stopLoading();
                try {
                    JSONObject obj=new JSONObject(s);
                    String code=obj.optString("code");
                    JSONObject data=obj.optJSONObject("data");

                    // On "200" the user fields are saved to preferences and the title bar is
                    // switched; "500" and "501" each get their own toast, and any other code shows
                    // nothing.
                    if (code.equals("200")){
                       UtilToast.show(getActivity(),"登录成功");
                        dialog.dismiss();
                        // optString yields an empty string for a missing key, so absent fields are
                        // stored as "" rather than null.
                        String userid=data.optString("user_id");
                        String tel=data.optString("tel");
                        String user_name=data.optString("user_name");
                        String userhead=data.optString("user_head_img");
                        String sex=data.optString("sex");
                        String address=data.optString("address");
                        String token=data.optString("user_token");
                        String logintime=data.optString("user_login_time");
                        SPUtils.put(getActivity(),"userid",userid);
                        SPUtils.put(getActivity(),"tel",tel);
                        SPUtils.put(getActivity(),"user_name",user_name);
                        SPUtils.put(getActivity(),"userhead",userhead);
                        SPUtils.put(getActivity(),"sex",sex);
                        SPUtils.put(getActivity(),"address",address);
                        SPUtils.put(getActivity(),"token",token);
                        SPUtils.put(getActivity(),"logintime",logintime);
                        // This flag is what initview, onClick and the fence receiver read to
                        // decide whether the user is logged in.
                        SPUtils.put(getActivity(),"isLogin",true);
                        UtilToast.show(getActivity(),"登录成功");
                        MyFragment.index_title_login.setVisibility(View.GONE);
                        index_title_news.setVisibility(View.VISIBLE);
                        dialog.dismiss();

                    }
                    if (code.equals("500")){
                        UtilToast.show(getActivity(),"用户不存在");

                    }
                    if (code.equals("501")){
                        UtilToast.show(getActivity(),"帐号密码不正确");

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

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            // Fence broadcast: isCome holds while the "event" status says inside the fence (entered
            // or stayed); leaving it clears isCome.
            if(action.equals(GEOFENCE_BROADCAST_ACTION)){
                Bundle bundle = intent.getExtras();
                //获取围栏行为：
                int status = bundle.getInt("event");
                // 获取自定义的围栏标识：
                String customId = bundle.getString("customId");
                String fenceid = bundle.getString("fenceid");
                //获取围栏：
                GeoFence fence = bundle.getParcelable("fence");
                // For example, a STATUS_IN or STATUS_STAYED event sets isCome to true, while any
                // other status such as leaving sets it to false.
                isCome=status==GeoFence.STATUS_IN||status==GeoFence.STATUS_STAYED;
                // The sign dialog opens by itself only when the user is inside, logged in and
                // "isSign" is "0"; if "isSign" was never stored the default "" does not equal "0",
                // so no dialog appears.
                if (isCome&&(Boolean) SPUtils.get(getActivity(),"isLogin",false)){
                    if (  (SPUtils.get(getActivity(),"isSign","")).equals("0")){

                        SignDialog signDialog=new SignDialog(context);
                        signDialog.show();
                    }
                }


                Log.d("地理围栏",">>>>>>"+fenceid+">>>>>"+fence+">>>>"+customId);
            }else if (action.equals("orientate")){

                // city is read but not used; the label is always set to "签到".
                String city=intent.getStringExtra("cityss");
                address.setText("签到");


            }else  if (action.equals("loginOk")){
                // Performs the same title-bar switch as a successful loginPost, driven by a
                // broadcast instead.
                index_title_login.setVisibility(View.GONE);
                index_title_news.setVisibility(View.VISIBLE);

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Check-in requires three things in order: logged in, "isSign" equal to "0", and the
            // last fence broadcast of this fragment's life saying inside the fence (isCome).
            case R.id.address:
                if ( (Boolean) SPUtils.get(getActivity(),"isLogin",false)){
                    Log.e("isSign",""+SPUtils.get(getActivity(),"isSign",""));
               // When "isSign" was never saved, the default "" is not "0", so the user is told
               // they have already checked in.
               if (  ((String)SPUtils.get(getActivity(),"isSign","")).equals("0")){
                if (isCome){
                    SignDialog signDialog=new SignDialog(getActivity());
                    signDialog.show();
                }else {
                    // Logged in and not yet checked in, but the last fence status was not inside,
                    // or no fence broadcast has arrived since isCome started false.
                    UtilToast.show(getActivity(),"签到失败，未在会场内");
                }
                }
                 else{
                    UtilToast.show(getActivity(),"已签到，请勿重复签到");
                }}else {
                    UtilToast.show(getActivity(),"请先登录！");
                }

                break;
            case R.id.index_title_login:
                // Opens LoginActivity; the Logindialog that loginPost reads is not involved in
                // this path.
                Login();
                break;
            case R.id.index_title_news:
                startActivity(new Intent(getActivity(),NewsActivity.class));
                break;
            case R.id.secrch_re:
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
            // The two entry images differ only in target: "two" opens SplashActivity2 with zone_id
            // "2", "one" opens RoomActivity with zone_id "1", and both send a logged-out user to
            // LoginActivity instead.
            case R.id.two:
                if ( (Boolean) SPUtils.get(getActivity(),"isLogin",false)){
                Intent intent2=new Intent(getActivity(),SplashActivity2.class);
                intent2.putExtra("zone_id","2");
                startActivity(intent2);
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
                break;
            case R.id.one:
               if ( (Boolean) SPUtils.get(getActivity(),"isLogin",false)){
                Intent intent=new Intent(getActivity(),RoomActivity.class);
                intent.putExtra("zone_id","1");
                startActivity(intent);}else {
                   Intent intent=new Intent(getActivity(),LoginActivity.class);
                   startActivity(intent);
               }
                break;
        }
    }

    private void Login() {
        Intent intent=new Intent(getActivity(),LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fence is made with each new view, so it goes with the view.
        mGeoFenceClient.removeGeoFence();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initview; the receiver stays registered until
        // the fragment itself is destroyed.
        getActivity().unregisterReceiver(receiver);
    }
}
