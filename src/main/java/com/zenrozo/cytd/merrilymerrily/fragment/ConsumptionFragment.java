/*
 * Lists the signed-in user's booking orders and offers buttons to make a booking or to pay. While
 * the user is logged in, mybespeakorderPost posts a signed request to MY_BESPEAK_ORDER from
 * initview and again on each onResume. The response fills the shared static list that the adapter
 * displays. Logging out or a "return" broadcast empties that list instead. The receiver is
 * registered in initview and released in onDestroyView.
 */
package com.zenrozo.cytd.merrilymerrily.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.zenrozo.cytd.merrilymerrily.Bean.MybespeakorderBean;
import com.zenrozo.cytd.merrilymerrily.activity.AppointmentActivity;
import com.zenrozo.cytd.merrilymerrily.activity.LoginActivity;
import com.zenrozo.cytd.merrilymerrily.activity.NewsActivity;
import com.zenrozo.cytd.merrilymerrily.adapter.MybespeakAdpater;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.MyListView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.Logindialog;
import com.zenrozo.cytd.merrilymerrily.zhifubao.AliPay;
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

public class ConsumptionFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button add, pay;
    private TextView appointment,detailss;
    private TextView address;//地址
    private ScrollView  appointmentView,detailssView;
    private RadioButton alipay, weixin;
    private RadioGroup radioGroup;
    /**
     * Holds the payment choice: 1 when the weixin button is checked and 0 for any other choice.
     * The pay button calls AliPay only while it is not 1.
     */
    public int x;
    private MyListView listview;
    /**
     * Static, so the list survives view recreation and is shared by all instances, while the
     * adapter is replaced each time initview runs.
     */
    public static MybespeakAdpater mybespeakadpater;
    public static List<MybespeakorderBean> list = new ArrayList<>();
    private Logindialog dialog;
    private BadgeView badgeView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_consumption, container, false);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        initview();
        allClick();

        return view;
    }

    private void initview() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("return");
        getActivity().registerReceiver(receiver, intentFilter);

        add = (Button) view.findViewById(R.id.add);
        address = (TextView) view.findViewById(R.id.address);
        pay = (Button) view.findViewById(R.id.pay);
        listview = (MyListView) view.findViewById(R.id.consumption_list);
        mybespeakadpater = new MybespeakAdpater(list, getActivity());
        listview.setAdapter(mybespeakadpater);
        // SPUtils.get returns an Object that is cast to boolean, defaulting to false when the key
        // is absent. The same check gates onClick and onResume.
        if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            mybespeakorderPost();
        }
    }

    private void allClick() {
        add.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:

                // Logged-in users go to the booking screen; others are sent to LoginActivity
                // instead.
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false))
                    startActivity(new Intent(getActivity(), AppointmentActivity.class));
                else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.pay:
                // With x == 1 the tap does nothing. Otherwise the shared MarriedApp.payBean is
                // handed to AliPay as it currently stands.
                if (x != 1) {
                    AliPay aliPay = new AliPay(getActivity());
                    aliPay.pay(MarriedApp.payBean);
                }
                break;
            case R.id.index_title_news:
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than weixin's sets x back to 0.
        if (checkedId == weixin.getId()) {
            x = 1;
        } else x = 0;

    }

    private void mybespeakorderPost() {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        try {
            // The sign is the MD5 of the endpoint URL followed by the stored token; for example,
            // token "abc" signs MY_BESPEAK_ORDER + "abc". If encoding fails, the request goes out
            // without a sign.
            params.put("sign", Tools.md5Encode(AppUrl.MY_BESPEAK_ORDER + SPUtils.get(getActivity(), "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("from", "android");
        // Appending "" turns the stored value into a String.
        params.put("user_id", SPUtils.get(getActivity(), "userid", "") + "");
        http.post(AppUrl.MY_BESPEAK_ORDER, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String s) {
                // Clearing first makes each response replace the list rather than add to it.
                // Creating the view posts from both initview and onResume, so this clear keeps the
                // two responses from duplicating rows.
                list.clear();
                Log.d("mybespeakorderPost", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if (code.equals("200")) {
                        // getJSONArray throws when data is missing or is not an array; the catch
                        // below then leaves the list empty.
                        JSONArray data = obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject arr = data.getJSONObject(i);
                            MybespeakorderBean mybespeakBean = new MybespeakorderBean();
                            String order_type = arr.optString("order_type");
                            String order_id = arr.optString("order_id");
                            String order_appointment = arr.optString("order_appointment");
                            // optInt yields 0 when the price is absent or not numeric.
                            int order_price = arr.optInt("order_price");
                            String order_state = arr.optString("order_state");
                            mybespeakBean.setOrder_appointment(order_appointment);
                            mybespeakBean.setOrder_id(order_id);
                            mybespeakBean.setOrder_price(order_price);
                            mybespeakBean.setOrder_type(order_type);
                            mybespeakBean.setOrder_state(order_state);
                            list.add(mybespeakBean);
                        }
                    }
                    // This exact message is treated as a session taken over by another device.
                    // Login state is reset and the login screen is opened.
                    if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(getActivity(), "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the list shows whatever was parsed up to that
                // point.
                mybespeakadpater.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    private void isLogin() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume while the user is logged in. When logged out, the shared list
        // is emptied so the previous user's orders do not stay visible.
        if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            mybespeakorderPost();
        } else {
            list.clear();
            mybespeakadpater.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initview, which runs with each new view.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * A "return" broadcast empties the list without refetching it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            list.clear();
            mybespeakadpater.notifyDataSetChanged();
        }
    };
}
