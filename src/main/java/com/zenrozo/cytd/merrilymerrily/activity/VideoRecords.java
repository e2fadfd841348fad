/*
 * Shows the signed-in user's list of live recordings fetched from the server, reloads it on
 * pull-down, and opens a tapped recording for playback. initView sends the first request and wires
 * the list view, adapter, back button and refresh layout. Each asynchronous reply refills the
 * shared list, notifies the adapter, toggles the empty-state text and ends the refresh indicator.
 * Pull-to-refresh sends the same request again. Tapping a row passes that entry's url to
 * PlayActivity under the "path" extra.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.zenrozo.cytd.merrilymerrily.Bean.RecodsBean;
import com.zenrozo.cytd.merrilymerrily.adapter.RecordsAdapter;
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

public class VideoRecords extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView listView;
    private BGARefreshLayout bgaRefreshLayout;
    RecordsAdapter recordsadapter;
    TextView zanwu;
    /**
     * recordsPost clears and refills this instance in place, and onItemClick reads the tapped
     * entry's url from it; the same instance is handed to RecordsAdapter.
     */
    List<RecodsBean> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_records);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        initView();
    }
    private LinearLayout back;
    private void initView() {
        zanwu = (TextView) findViewById(R.id.zanwu);
        // The reply handler uses recordsadapter, zanwu and bgaRefreshLayout, which are all
        // assigned by the end of initView; the reply is delivered asynchronously after this method
        // has returned.
        recordsPost();

        listView = (ListView) findViewById(R.id.recordslist);
        listView.setOnItemClickListener(this);
        recordsadapter = new RecordsAdapter(list,this);
        listView.setAdapter(recordsadapter);
        back = (LinearLayout) findViewById(R.id.backspace1);
        back.setOnClickListener(this);
        bgaRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshlayout);
        bgaRefreshLayout.setDelegate(this);
        // Load-more is disabled, which matches onBGARefreshLayoutBeginLoadingMore returning false.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, false);
        bgaRefreshLayout.setRefreshViewHolder(refreshViewHolder);

    }

    /**
     * 直播记录列表请求数据
     */
    private void recordsPost() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("from","android");
        try {
            // The sign is the MD5 from Tools.md5Encode of the endpoint URL joined with the stored
            // token. If encoding throws, the request still goes out, just without a sign.
            params.put("sign",Tools.md5Encode(AppUrl.RETURN_BACK+SPUtils.get(VideoRecords.this,"token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Falls back to an empty string when no user id has been saved.
        params.put("user_id", (String) SPUtils.get(this,"userid",""));
        fh.post(AppUrl.RETURN_BACK, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(String s) {
                Log.d("recordsPost",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    // Only code "200" touches the list; any other code leaves the entries already
                    // on screen unchanged.
                    if (code.equals("200")){
                        JSONArray dataarray =jsonObject.getJSONArray("data");
                        // a reload replaces the previous entries
                        list.clear();
                        // Server keys order_start_time, order_room_name and duration map onto the
                        // bean's time, videoname and shichang fields.
                        for (int i = 0; i < dataarray.length(); i++) {
                            JSONObject object = dataarray.getJSONObject(i);
                            RecodsBean bean = new RecodsBean();
                            bean.setOrder_id(object.optString("order_id"));
                            bean.setTime(object.optString("order_start_time"));
                            bean.setUrl(object.optString("url"));
                            bean.setVideoname(object.optString("order_room_name"));
                            bean.setShichang(object.optString("duration"));
                            list.add(bean);
                            Log.d("list",""+list.size());
                        }
                        recordsadapter.notifyDataSetChanged();
                    }else {
                        // Only this exact sign-rejection message marks the login as invalid and
                        // opens LoginActivity; any other error message is ignored.
                        if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                            MarriedApp.isLoginFalse();
                            UtilToast.show(VideoRecords.this, "您的账号已在其他设备登陆，请重新登陆");
                            startActivity(new Intent(VideoRecords.this, LoginActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a JSON parse failure, so the empty-state text always
                // reflects whatever the list holds once the reply is handled.
                if (list.size()==0){
                    zanwu.setVisibility(View.VISIBLE);
                }else {
                    zanwu.setVisibility(View.GONE);
                }
                bgaRefreshLayout.endRefreshing();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a network failure the list and the empty-state text keep their previous
                // state, and only the refresh indicator is stopped.
                bgaRefreshLayout.endRefreshing();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes list directly because no header views are added to the ListView, so row
        // positions equal list indices.
        intent.putExtra("path",list.get(position).getUrl());
        intent.setClass(this,PlayActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backspace1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // recordsPost's answer ends the refresh indicator.
        recordsPost();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load, so paging never starts.
        return false;
    }
}
