/*
 * Lists the user's orders and opens an order's details when it is tapped. The list reloads from
 * MY_ORDER on every onResume, so returning from the details screen or any other screen fetches
 * fresh data. Each successful answer replaces the contents of the list field shared with
 * OrderAdapter. A rejected sign sends the user to LoginActivity, and other failures show the
 * server's msg. The zanwu text stands in while the list is empty.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.OrderBean;
import com.zenrozo.cytd.merrilymerrily.adapter.OrderAdapter;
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
 * 我的订单: the user's orders from MY_ORDER; a row opens its details, its delete button sends
 * DEL_ORDER (OrderAdapter).
 */
public class OrderlistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private TextView zanwu;
    private OrderAdapter orderAdapter;
    /**
     * Passed to OrderAdapter by reference. myOrderPost refills this same object, so assigning a
     * new list here would cut the adapter off from the data.
     */
    private List<OrderBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        zanwu = (TextView) findViewById(R.id.zanwu);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.orderlist);
        orderAdapter = new OrderAdapter(list, this);
        listView.setAdapter(orderAdapter);
        listView.setEmptyView(zanwu);
        // No load happens here. onResume always follows onCreate and performs the first load.
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so changes made elsewhere, such as a deleted order,
        // show after coming back.
        myOrderPost();
    }

    //我的订单
    private void myOrderPost() {
        // The sign is a hash of the MY_ORDER URL followed by the stored token, matching the URL
        // posted to below. If the encoding exception is thrown, the request goes out without a
        // sign.
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id", SPUtils.get(this, "userid", "") + "");
        params.put("from", "android");
        try {
            params.put("sign", Tools.md5Encode(AppUrl.MY_ORDER + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.post(AppUrl.MY_ORDER, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("MY_ORDER", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if (code.equals("200")) {
                        JSONArray data = obj.getJSONArray("data");
                        // Clearing first means repeated onResume loads replace the rows instead of
                        // stacking them.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            OrderBean bean = new OrderBean();
                            bean.setOrder_type(item.optString("order_type"));
                            bean.setOrder_id(item.optString("order_id"));
                            bean.setOrder_appointment(item.optString("order_appointment"));
                            // optInt gives 0 when order_price is missing or not a number, so such
                            // an order gets a price of 0.
                            bean.setOrder_price(item.optInt("order_price"));
                            bean.setOrder_state(item.optString("order_state"));
                            list.add(bean);
                        }
                        orderAdapter.notifyDataSetChanged();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(OrderlistActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(OrderlistActivity.this, LoginActivity.class));
                    } else UtilToast.show(OrderlistActivity.this, msg);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ListDetailsActivity.class);
        // Only the order id travels to the details screen, under the key orderid.
        intent.putExtra("orderid", list.get(position).getOrder_id());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener.
        if (v.getId() == R.id.back) finish();
    }
}
