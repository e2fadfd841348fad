/*
 * Shows a room's welcome screen. It reads the room's photos, videos, ids and frame choice from the
 * launching Intent, fills the couple's names and address from the shared MarriedApp.roomBean, runs
 * a photo carousel and themes the page by frame id. onCreate must call init before getData,
 * because getData writes into the views that init looks up. Tapping the enter image forwards the
 * video list and room details to NewvideoActivity and finishes this screen.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.zenrozo.cytd.merrilymerrily.adapter.SplashAdpater;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity  implements View.OnClickListener{
    private RollPagerView rollPagerView;
    private TextView manName;
    private TextView womanName;
    private TextView orderAddress;
    private ImageView enter;
    private ImageView frame;
    private LinearLayout splash;
    private TextView marry;
    /**
     * Frame id string from the Intent. frame() matches "1" to "10" and uses the default theme for
     * any other value.
     */
    String order_frame;
    String nice;
    /**
     * These initial empty lists are replaced in getData by whatever getStringArrayListExtra
     * returns, which is null when the extra is absent.
     */
    private List<String> photoList=new ArrayList<>();
    private ArrayList<String>videoList=new ArrayList<>();
    String zoneid;
    String roomid;
    String code;

    String node_time;

    /**
     * Passed straight through to NewvideoActivity on tap, and defaults to 0 when the launching
     * Intent lacks a diff extra.
     */
    private long diff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //获得窗口对象
        android.view.Window window = getWindow();
        //半透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //获得根视图并调用全屏初始化
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        // Runs on the whole decor view after setContentView, so the inflated layout is already in
        // place when scaling is applied.
        MarriedApp.scaleScreenHelper.loadView(viewGroup);
        // Order matters here. init binds the view fields, getData sets text, the carousel and the
        // theme on them, and allClickListener attaches the tap handler. Running getData before
        // init would leave the fields null.
        init();
        getData();
        allClickListener();
    }
    private void getData() {
        //得到上一个页面传来的照片列表
        Intent intent=getIntent();
        photoList =intent.getStringArrayListExtra("photoList");

        order_frame = intent.getStringExtra("order_frame");
        nice = intent.getStringExtra("nice");
        node_time = intent.getStringExtra("node_time");
        diff = intent.getLongExtra("diff",0);

        //房屋各定义
        zoneid = intent.getStringExtra("zone_id");
        videoList = intent.getStringArrayListExtra("videoList");
        // These logs read indices 0, 1 and 2, so the videoList extra must be non-null and hold at
        // least three entries, or get throws and onCreate fails.
        Log.d("videoList",videoList.get(0));
        Log.d("videoList1",videoList.get(1));
        Log.d("videoList2",videoList.get(2));
        roomid = intent.getStringExtra("roomid");
        code = intent.getStringExtra("code");
        // Names and address come from the app-wide roomBean rather than this Intent, so it must
        // already be filled when this screen starts. SplashActivity2 fills it from the enter-room
        // response.
        manName.setText(MarriedApp.roomBean.getMaleName());
        Log.e(">>>>>>>>>>>11",">>>>>"+MarriedApp.roomBean.getMaleName());
        womanName.setText(MarriedApp.roomBean.getFemaleName());
        orderAddress.setText(MarriedApp.roomBean.getAddress());
        Log.e(">>>>>>>>>>22","");

        //开始轮播
        rollPagerView.setAnimationDurtion(500);
        // The adapter receives the photoList extra exactly as read above, with no null or empty
        // check.
        rollPagerView.setAdapter(new SplashAdpater(rollPagerView,this,photoList));
        // Sets the page indicator dots to white and gray on the carousel.
        rollPagerView.setHintView(new ColorPointHintView(this, Color.WHITE,Color.GRAY));
        //边框
        frame(order_frame);
    }

    private void allClickListener() {
        // Only the enter image is registered, so onClick needs no check of which view was tapped.
        enter.setOnClickListener(this);
    }

    private void init() {
        rollPagerView= (RollPagerView)findViewById(R.id.rollpager);
        manName= (TextView)findViewById(R.id.man);
        womanName= (TextView)findViewById(R.id.woman);
        orderAddress= (TextView)findViewById(R.id.address);
        enter= (ImageView)findViewById(R.id.enter);
        frame= (ImageView)findViewById(R.id.frame);
        splash= (LinearLayout)findViewById(R.id.splash);
        marry= (TextView) findViewById(R.id.marry);
    }
    /**
     * Applies the theme for a frame id. Each of "1" to "10" sets the frame image, the page
     * background, the enter button and one shared text color for the four text views. frameid must
     * be non-null because equals is called on it. Ids "4" and "6" use the same xiang frame image
     * as the fallback branch.
     */
    private void frame(String frameid) {
        if (frameid.equals("1")){
            frame.setImageResource(R.mipmap.frame1);
            splash.setBackgroundResource(R.mipmap.backgruond1);
            enter.setImageResource(R.mipmap.enterbutton1);
            manName.setTextColor(getResources().getColor(R.color.a));
            womanName.setTextColor(getResources().getColor(R.color.a));
            orderAddress.setTextColor(getResources().getColor(R.color.a));
            marry.setTextColor(getResources().getColor(R.color.a));
        }else if (frameid.equals("2")){
            frame.setImageResource(R.mipmap.frame2);
            splash.setBackgroundResource(R.mipmap.backgruond2);
            enter.setImageResource(R.mipmap.enterbutton2);
            manName.setTextColor(getResources().getColor(R.color.b));
            womanName.setTextColor(getResources().getColor(R.color.b));
            orderAddress.setTextColor(getResources().getColor(R.color.b));
            marry.setTextColor(getResources().getColor(R.color.b));
        }else if (frameid.equals("3")){
            frame.setImageResource(R.mipmap.frame3);
            splash.setBackgroundResource(R.mipmap.backgruond3);
            enter.setImageResource(R.mipmap.enterbutton3);
            manName.setTextColor(getResources().getColor(R.color.c));
            womanName.setTextColor(getResources().getColor(R.color.c));
            orderAddress.setTextColor(getResources().getColor(R.color.c));
            marry.setTextColor(getResources().getColor(R.color.c));
        }else if (frameid.equals("4")){
            frame.setImageResource(R.mipmap.xiang);
            splash.setBackgroundResource(R.mipmap.backgruond4);
            enter.setImageResource(R.mipmap.enterbutton4);
            manName.setTextColor(getResources().getColor(R.color.d));
            womanName.setTextColor(getResources().getColor(R.color.d));
            orderAddress.setTextColor(getResources().getColor(R.color.d));
            marry.setTextColor(getResources().getColor(R.color.d));
        }else if (frameid.equals("5")){
            frame.setImageResource(R.mipmap.frame5);
            splash.setBackgroundResource(R.mipmap.backgruond5);
            enter.setImageResource(R.mipmap.enterbutton5);
            manName.setTextColor(getResources().getColor(R.color.e));
            womanName.setTextColor(getResources().getColor(R.color.e));
            orderAddress.setTextColor(getResources().getColor(R.color.e));
            marry.setTextColor(getResources().getColor(R.color.e));
        }else if (frameid.equals("6")){
            frame.setImageResource(R.mipmap.xiang);
            splash.setBackgroundResource(R.mipmap.backgruond6);
            enter.setImageResource(R.mipmap.enterbutton6);
            manName.setTextColor(getResources().getColor(R.color.f));
            womanName.setTextColor(getResources().getColor(R.color.f));
            orderAddress.setTextColor(getResources().getColor(R.color.f));
            marry.setTextColor(getResources().getColor(R.color.f));
        }else if (frameid.equals("7")){
            frame.setImageResource(R.mipmap.frame7);
            splash.setBackgroundResource(R.mipmap.backgruond7);
            enter.setImageResource(R.mipmap.enterbutton7);
            manName.setTextColor(getResources().getColor(R.color.g));
            womanName.setTextColor(getResources().getColor(R.color.g));
            orderAddress.setTextColor(getResources().getColor(R.color.g));
            marry.setTextColor(getResources().getColor(R.color.g));
        }else if (frameid.equals("8")){
            frame.setImageResource(R.mipmap.frame8);
            splash.setBackgroundResource(R.mipmap.backgruond8);
            enter.setImageResource(R.mipmap.enterbutton8);
            manName.setTextColor(getResources().getColor(R.color.h));
            womanName.setTextColor(getResources().getColor(R.color.h));
            orderAddress.setTextColor(getResources().getColor(R.color.h));
            marry.setTextColor(getResources().getColor(R.color.h));
        }else if (frameid.equals("9")){
            frame.setImageResource(R.mipmap.frame9);
            splash.setBackgroundResource(R.mipmap.backgruond9);
            enter.setImageResource(R.mipmap.enterbutton9);
            manName.setTextColor(getResources().getColor(R.color.i));
            womanName.setTextColor(getResources().getColor(R.color.i));
            orderAddress.setTextColor(getResources().getColor(R.color.i));
            marry.setTextColor(getResources().getColor(R.color.i));
        }
        else if (frameid.equals("10")){
            frame.setImageResource(R.mipmap.frame10);
            splash.setBackgroundResource(R.mipmap.backgruond10);
            enter.setImageResource(R.mipmap.enterbutton10);
            manName.setTextColor(getResources().getColor(R.color.j));
            womanName.setTextColor(getResources().getColor(R.color.j));
            orderAddress.setTextColor(getResources().getColor(R.color.j));
            marry.setTextColor(getResources().getColor(R.color.j));
        }
        else {
            frame.setImageResource(R.mipmap.xiang);
            splash.setBackgroundResource(R.mipmap.beijing);
            enter.setImageResource(R.mipmap.enter);
        }

    }

    @Override
    public void onClick(View v) {
        // Forwards the videoList, roomid, code, nice, diff and zone_id values received from the
        // launching Intent. photoList, order_frame and node_time are not passed on.
        Intent intent=new Intent(this,NewvideoActivity.class);
        intent.putStringArrayListExtra("videoList",videoList);
        intent.putExtra("roomid",roomid);
        intent.putExtra("code",code);
        intent.putExtra("nice",nice);
        intent.putExtra("diff",diff);
        intent.putExtra("zone_id",zoneid);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in NewvideoActivity
        // does not return here.
        finish();
    }
}
