/*
 * Shows the user's messages and marks one as read when it is tapped. onCreate wires a NewAdapter
 * over the list field and sets the zanwu text as the empty view. It then loads the messages once
 * through showMailPost. onItemClick hands the tapped bean to readMailPost. Both requests take
 * their user_id, from and sign fields from params(url), which signs the exact URL being posted to.
 * A rejected sign sends the user to LoginActivity, and other failed listings show the server's
 * msg.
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

import com.zenrozo.cytd.merrilymerrily.Bean.NewBean;
import com.zenrozo.cytd.merrilymerrily.adapter.NewAdapter;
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
 * 消息: the user's mail from SHOW_MAIL. Tapping a message marks it read (READ_MAIL).
 */
public class NewsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    /**
     * The ListView shows this view whenever the adapter has no rows. That includes the time before
     * the first response arrives and a 200 answer with an empty data array.
     */
    private TextView zanwu;
    private NewAdapter newAdapter;
    private List<NewBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        zanwu = (TextView) findViewById(R.id.zanwu);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.newslist);
        newAdapter = new NewAdapter(list, this);
        listView.setAdapter(newAdapter);
        listView.setEmptyView(zanwu);
        listView.setOnItemClickListener(this);
        showMailPost();
    }

    /**
     * The sign is a hash of the endpoint URL followed by the stored token, so callers must pass
     * the same URL they post to. SHOW_MAIL and READ_MAIL each get their own sign this way.
     * Appending an empty string turns the stored user id into a String without a cast.
     */
    private AjaxParams params(String url) {
        AjaxParams params = new AjaxParams();
        params.put("user_id", SPUtils.get(this, "userid", "") + "");
        params.put("from", "android");
        try {
            params.put("sign", Tools.md5Encode(url + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    //消息列表
    private void showMailPost() {
        new FinalHttp().post(AppUrl.SHOW_MAIL, params(AppUrl.SHOW_MAIL), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("SHOW_MAIL", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if (code.equals("200")) {
                        JSONArray data = obj.getJSONArray("data");
                        // Cleared before refilling, so a second load would replace the rows rather
                        // than duplicate them.
                        list.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            NewBean bean = new NewBean();
                            bean.message_id = item.optString("message_id");
                            bean.message_type = item.optString("message_type");
                            bean.orderid = item.optString("orderid");
                            bean.ordertime = item.optString("ordertime");
                            bean.company_tel = item.optString("company_tel");
                            // Kept as the server's string. readMailPost later overwrites it with
                            // "1" once the server confirms.
                            bean.is_read = item.optString("is_read");
                            list.add(bean);
                        }
                        newAdapter.notifyDataSetChanged();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(NewsActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(NewsActivity.this, LoginActivity.class));
                    } else UtilToast.show(NewsActivity.this, msg);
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

    //已读
    private void readMailPost(final NewBean bean) {
        // Starts from the shared fields and adds message_id. The sign covers only the URL and the
        // token, not the message id.
        AjaxParams params = params(AppUrl.READ_MAIL);
        params.put("message_id", bean.getMessage_id());
        new FinalHttp().post(AppUrl.READ_MAIL, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("READ_MAIL", s);
                try {
                    // Only a 200 answer changes the flag. The bean is the same object stored in
                    // list, so the change is visible to anything that reads that list. A failed or
                    // malformed answer leaves it unread.
                    if (new JSONObject(s).optString("code").equals("200")) bean.setIs_read("1");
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
        // position indexes list directly. This holds because no header rows are added to the
        // ListView here.
        readMailPost(list.get(position));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) finish();
    }
}
