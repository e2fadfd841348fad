/*
 * Lists the signed-in user's rooms. onCreate hands the list field to a MyroomAdapter and then
 * posts once to the MY_ROOM endpoint. The success callback refills that same list in place and
 * tells the adapter to redraw, so the adapter and the parser must keep sharing one List object. A
 * rejected sign clears the login state and opens LoginActivity. Other non-200 answers and network
 * failures leave the list as it was. The back layout is the only click source, and it closes the
 * screen.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenrozo.cytd.merrilymerrily.Bean.MyroomBean;
import com.zenrozo.cytd.merrilymerrily.adapter.MyroomAdapter;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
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

/**
 * 我的房间: the user's own rooms from my_room. MyroomAdapter enters a tapped room and sets or
 * deletes its code.
 */
public class MyroomActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout back;
    MyroomAdapter myroomAdapter;
    /**
     * Passed to MyroomAdapter by reference. myroomPost clears and refills this exact object, so
     * assigning a new list here would cut the adapter off from later data.
     */
    List<MyroomBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroom);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        listView = (ListView) findViewById(R.id.myroom_list);
        myroomAdapter = new MyroomAdapter(list, this);
        listView.setAdapter(myroomAdapter);
        back = (LinearLayout) findViewById(R.id.backspace);
        back.setOnClickListener(this);
        myroomPost();
    }

    /**
     * Sends user_id, from and sign. The sign hashes the MY_ROOM URL followed by the stored token,
     * so it must be built from the same URL string the request is posted to. If the encoding
     * exception is thrown, the request goes out without a sign.
     */
    private void myroomPost() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id", (String) SPUtils.get(this, "userid", ""));
        params.put("from", "android");
        try {
            params.put("sign", Tools.md5Encode(AppUrl.MY_ROOM + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fh.post(AppUrl.MY_ROOM, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("my_room", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (code.equals("200")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Clearing before the loop makes each successful answer replace the rows
                        // instead of appending to them. A 200 with an empty data array leaves an
                        // empty list.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            MyroomBean bean = new MyroomBean();
                            // optString yields an empty string for a missing key, so a row with
                            // absent fields still becomes a bean instead of throwing.
                            bean.setOrder_id(object.optString("order_id"));
                            bean.setRoomid(object.optString("order_room_id"));
                            bean.setCode(object.optString("code"));
                            bean.setStarttime(object.optString("start_time"));
                            bean.setEndtime(object.optString("end_time"));
                            bean.setZoneid(object.optString("order_zone_id"));
                            bean.setRoomname(object.optString("order_room_name"));
                            list.add(bean);
                        }
                        myroomAdapter.notifyDataSetChanged();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(MyroomActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(MyroomActivity.this, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one without a data array, ends here. If that
                    // happens before clear, the list keeps its old rows.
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
    public void onClick(View v) {
        // Only the back layout registers this listener, so any click here finishes the activity.
        finish();
    }
}
