/*
 * Loads one order from AppUrl.ORDER_DETAILS, using the "orderid" intent extra, and shows it in two
 * tabs switched by onClick. onCreate scales the window, binds the views, registers a receiver that
 * finishes the screen on a "success" broadcast, sets the listeners and only then posts the
 * request. The response fills the text fields and prices. The order state and pay way decide the
 * state label, whether the details tab is enabled and whether the pay button shows. For unpaid
 * Alipay orders, product data is copied into the shared MarriedApp.payBean, which the pay button
 * later hands to AliPay. onDestroy unregisters the receiver that initView registered.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.zhifubao.AliPay;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ListDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView appointment;
    private TextView detailss;
    private ScrollView appointmentView;
    private ScrollView detailssView;
    private TextView id;
    private TextView state;
    private TextView company_name;
    private TextView company_address;
    private TextView company_tel;
    private TextView order_appointment;
    private TextView man_name;
    private TextView man_tel;
    private TextView lady_name;
    private TextView lady_tel;
    private TextView orderid;
    private TextView groom;
    private TextView groomiphone;
    private TextView bride;
    private TextView brideiphone;
    private TextView address_;
    private TextView start_time;
    private TextView end_time;
    private TextView room_start;
    private TextView room_end;
    private TextView room_id;
    private TextView camera;
    private TextView uppic;
    private TextView upvideo;
    private TextView livetime;
    private TextView room_time;
    private TextView photo_choose;
    private TextView pic_price;
    private TextView video_price;
    private TextView price;
    private TextView frame_price;
    private TextView photo_price;
    private TextView all_price;
    private TextView room_price;
    private TextView live_price;
    /**
     * Its visibility is set only by the order-state branches, so for state "0" it keeps whatever
     * the layout gives it.
     */
    private Button pay;
    private TextView payway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_details);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());//调用这个控制大小
        // The order matters: the listeners and the response callback write to the fields initView
        // binds, so they must not run before it.
        initView();
        allClickListener();
        order_detailsPost();
    }

    @Override
    protected void onDestroy() {
        // This is paired with the registerReceiver call in initView, which onCreate always runs,
        // so the receiver is registered by the time this is reached.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    //订单详情
    private void order_detailsPost() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("order_id", getIntent().getStringExtra("orderid"));
        // Appending "" turns the stored value into a String whatever type it was saved as.
        params.put("user_id", SPUtils.get(ListDetailsActivity.this, "userid","")+"");
        params.put("from", "android");
        try {
            // The sign is md5Encode of this endpoint's URL joined to the stored token, the same
            // scheme the nickname screen uses with its own URL.
            params.put("sign", Tools.md5Encode(AppUrl.ORDER_DETAILS + SPUtils.get(ListDetailsActivity.this, "token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        http.post(AppUrl.ORDER_DETAILS, params, new AjaxCallBack<String>() {
            // 成功
            @Override
            public void onSuccess(String s) {
                Log.d("ORDER_DETAILS", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // optString returns "" for a missing key, so a reply without code or msg does
                    // not throw. It falls through to the final toast.
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if (code.equals("200")) {
                        JSONObject data = obj.optJSONObject("data");
                        JSONObject jiage = data.optJSONObject("order_price");
                        // append keeps the label text already in the layout and adds the id after
                        // it, while orderid below gets its full text set.
                        id.append(data.optString("order_id"));
                        company_address.setText(data.optString("company_address"));
                        company_name.setText(data.optString("company_name"));
                        company_tel.setText(data.optString("company_tel"));
                        order_appointment.setText(data.optString("order_appointment"));
                        man_name.setText(data.optString("man_name"));
                        man_tel.setText(data.optString("man_tel"));
                        lady_name.setText(data.optString("lady_name"));
                        lady_tel.setText(data.optString("lady_tel"));
                        orderid.setText("订单号：" + data.optString("order_id"));
                        groom.setText("新郎：" + data.optString("man_name"));
                        groomiphone.setText("电话：" + data.optString("man_tel"));
                        bride.setText("新娘：" + data.optString("lady_name"));
                        room_time.setText("房间开启时长：" + data.optString("room_time") + "天");
                        livetime.setText("直播时长：" + data.optString("live_time") + "小时");
                        brideiphone.setText("电话：" + data.optString("lady_tel"));

                        start_time.setText("直播开启时间：" + data.optString("start_time"));
                        end_time.setText("直播结束时间：" + data.optString("end_time"));

                        room_start.setText("房间开启时间：" + data.optString("create_time"));
                        room_end.setText("房间结束时间：" + data.optString("delete_time"));
                        room_id.setText("房间名字：" + data.optString("room_name"));

                        camera.setText("摄像机:" + data.optString("machine_num") + "台");
                        uppic.setText("上传照片:" + data.optString("photo") + "张");
                        upvideo.setText("上传视频短片:" + data.optString("video") + "M");
                        photo_choose.setText("选择相框：" + data.optString("order_frame") + "号");
                        address_.setText("婚礼举行地址：" + data.optString("address"));

                        // When order_price is absent, the price views keep their layout text.
                        // optInt gives 0 for a missing or non-numeric price, so a gap shows as
                        // "0元".
                        if (jiage != null) {
                            video_price.setText(jiage.optInt("video_price") + "元");
                            photo_price.setText(jiage.optInt("photo_price") + "元");
                            frame_price.setText(jiage.optInt("frame_price") + "元");
                            room_price.setText(jiage.optInt("room_price") + "元");
                            live_price.setText(jiage.optInt("live_price") + "元");
                            all_price.setText("合计：" + jiage.optInt("all_price") + "元");
                        }

                        // State "0" marks an appointment and disables the details tab. States "3"
                        // and "4" mark a paid order and hide pay. Any other state depends on
                        // order_pay_way: "2" means company payment with pay hidden, and "1" means
                        // unpaid Alipay with pay shown. Other pay-way values leave the label and
                        // the button unchanged.
                        if (data.optString("order_state").equals("0")) {
                            state.setText("预约成功");
                            detailss.setEnabled(false);
                        } else if (data.optString("order_state").equals("3") || data.optString("order_state").equals("4")) {
                            state.setText("支付完成");
                            detailss.setEnabled(true);
                            pay.setVisibility(View.GONE);
                        } else {
                            if (data.optString("order_pay_way").equals("2")) {
                                state.setText("已选择公司支付");
                                payway.setText("公司支付");
                                detailss.setEnabled(true);
                                pay.setVisibility(View.GONE);
                            }
                            if (data.optString("order_pay_way").equals("1")) {
                                state.setText("未支付");
                                payway.setText("支付宝");
                                detailss.setEnabled(true);
                                pay.setVisibility(View.VISIBLE);
                                // Unlike the optString reads above, getString throws JSONException
                                // when a field is missing. That jumps to the catch block, leaving
                                // payBean partly filled while the views set earlier stay as they
                                // are.
                                MarriedApp.payBean.setProduct_name(data.getString("product_name"));

                                MarriedApp.payBean.setTrade_NO(data.getString("trade_NO"));

                                MarriedApp.payBean.setProduct_description(data.getString("product_description"));

                                MarriedApp.payBean.setAmount(data.getString("amount"));

                                detailss.setEnabled(true);
                            }
                        }
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(ListDetailsActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(ListDetailsActivity.this, LoginActivity.class));
                    } else UtilToast.show(ListDetailsActivity.this, msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 失败
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            // 开始
            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    private void allClickListener() {
        appointment.setOnClickListener(this);
        detailss.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    private void initView() {
        appointment = (TextView) findViewById(R.id.appointment);
        detailss = (TextView) findViewById(R.id.detailss);
        appointmentView = (ScrollView) findViewById(R.id.appointmentView);
        detailssView = (ScrollView) findViewById(R.id.detailssView);
        // The appointment tab starts selected. The matching ScrollView visibility comes from the
        // layout until onClick changes it.
        appointment.setSelected(true);
        detailss.setSelected(false);
        id = (TextView) findViewById(R.id.order_id);
        state = (TextView) findViewById(R.id.state);

        company_name = (TextView) findViewById(R.id.company_name);
        company_address = (TextView) findViewById(R.id.company_address);
        company_tel = (TextView) findViewById(R.id.company_tel);
        order_appointment = (TextView) findViewById(R.id.order_appointment);
        man_name = (TextView) findViewById(R.id.man_name);
        man_tel = (TextView) findViewById(R.id.man_tel);
        lady_name = (TextView) findViewById(R.id.lady_name);
        lady_tel = (TextView) findViewById(R.id.lady_tel);
        orderid = (TextView) findViewById(R.id.orderid);
        groom = (TextView) findViewById(R.id.groom);
        groomiphone = (TextView) findViewById(R.id.groomiphone);
        bride = (TextView) findViewById(R.id.bride);
        brideiphone = (TextView) findViewById(R.id.brideiphone);
        address_ = (TextView) findViewById(R.id.address);

        start_time = (TextView) findViewById(R.id.starttime);
        end_time = (TextView) findViewById(R.id.endtime);
        room_start = (TextView) findViewById(R.id.roomstart);
        room_end = (TextView) findViewById(R.id.roomend);
        room_id = (TextView) findViewById(R.id.roomid);

        camera = (TextView) findViewById(R.id.camera);
        uppic = (TextView) findViewById(R.id.uppic);
        upvideo = (TextView) findViewById(R.id.upvideo);
        livetime = (TextView) findViewById(R.id.livetime);
        room_time = (TextView) findViewById(R.id.roomtime);

        photo_choose = (TextView) findViewById(R.id.photochoose);
        pic_price = (TextView) findViewById(R.id.picprice);
        video_price = (TextView) findViewById(R.id.video_price);
        price = (TextView) findViewById(R.id.price);

        pay = (Button) findViewById(R.id.pay);
        all_price = (TextView) findViewById(R.id.zongji);

        photo_price = (TextView) findViewById(R.id.photo_price);
        frame_price = (TextView) findViewById(R.id.frame_price);
        live_price = (TextView) findViewById(R.id.live_price);
        payway = (TextView) findViewById(R.id.payway);
        room_price = (TextView) findViewById(R.id.room_price);

        // Any broadcast with the "success" action, from anywhere in the app, closes this screen
        // through finishReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("success");
        registerReceiver(finishReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        // Each tab branch updates both tabs together (selected flag, background and ScrollView
        // visibility), so only one panel shows at a time.
        switch (v.getId()) {
            case R.id.appointment:
                appointment.setSelected(true);
                detailssView.setVisibility(View.GONE);
                appointmentView.setVisibility(View.VISIBLE);
                appointment.setBackgroundResource(R.mipmap.yuyue);
                detailss.setSelected(false);
                detailss.setBackgroundResource(R.mipmap.moren);
                break;
            case R.id.detailss:
                appointment.setSelected(false);
                appointmentView.setVisibility(View.GONE);
                detailssView.setVisibility(View.VISIBLE);
                detailss.setBackgroundResource(R.mipmap.dingdanxinxi);
                detailss.setSelected(true);
                appointment.setBackgroundResource(R.mipmap.moren);
                break;
            // AliPay receives whatever payBean holds right now. The order reply fills it only in
            // the pay-way "1" branch, which is also the branch that makes this button visible.
            case R.id.pay:
                AliPay aliPay = new AliPay(this);
                aliPay.pay(MarriedApp.payBean);
                break;
        }
    }

    /**
     * The receiver is created with the activity instance, so it already exists when initView
     * registers it and when onDestroy unregisters it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

}
