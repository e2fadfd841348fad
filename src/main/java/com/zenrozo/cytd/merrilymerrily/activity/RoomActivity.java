/*
 * Lists the rooms of one zone in a refreshable grid and lets a logged-in user enter one. onCreate
 * reads zone_id from the intent, sets the title and loads page 1 through room_list, which appends
 * the parsed rooms to list and sorts it before the adapter redraws. Pull-down refresh clears list
 * and reloads from page 1, and load-more raises page and fetches the next page. Tapping a room
 * checks the stored login flag, then either opens the RoomCode dialog or goes straight to
 * enterRoom, which posts the request, fills the static live lists and the photo and video lists,
 * and starts a splash activity chosen by zone_id.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.jauker.widget.BadgeView;
import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.Bean.RoomBean;
import com.zenrozo.cytd.merrilymerrily.adapter.RoomAdapter;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.ComparatorRoom;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.MyGridView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.RoomCode;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.core.AsyncTask;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the back and message buttons, for grid taps and for the refresh
 * layout, so every user event handled on this screen lands in a method of this class.
 */
public class RoomActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,BGARefreshLayout.BGARefreshLayoutDelegate {
    private ImageView mback;//返回键
    private LinearLayout index_title_news;//消息
    private MyGridView gridView;
    /**
     * Six public static slots, filled from the first group of live_list in an enterRoom reply;
     * being static, they are reachable from other classes and keep their contents after this
     * activity ends.
     */
    public static List<LiveBean> liveList= new ArrayList<>();
    public static List<LiveBean> liveList2= new ArrayList<>();
    public static List<LiveBean> liveList3= new ArrayList<>();
    public static List<LiveBean> liveList4= new ArrayList<>();
    public static List<LiveBean> liveList5= new ArrayList<>();
    public static List<LiveBean> liveList6= new ArrayList<>();
    private BadgeView badgeView;
    private TextView tv_title;
    private BGARefreshLayout bgaRefreshLayout;
    /**
     * Read from the intent in initview; "1" and "2" choose the title here and the splash class in
     * enterRoom.
     */
    private String zone_id;//婚礼直播1  会议直播2
    /**
     * Set from each successful enterRoom reply and passed on only when zone_id is "1".
     */
    private String order_frame;
    /**
     * Holds the last RoomCode shown; enterRoom reads its code field for rooms that need a code, so
     * for those rooms roomCode must have run first.
     */
    public static RoomCode dialog;
    /**
     * Filled by enterRoom and handed to the splash intent as string array list extras.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    private ArrayList<String> videoList = new ArrayList<>();
    TextView zanwu;
    /**
     * Page last requested: set back to 1 on refresh and raised by one on each load-more.
     */
    int page = 1;//下拉列表页数
    /**
     * Backs the adapter directly. The grid position in onItemClick indexes this list, so the sort
     * below keeps click positions and shown order the same.
     */
    List<RoomBean> list = new ArrayList<>();
    /**
     * Built once in initview over list; every change to list is followed by notifyDataSetChanged
     * so the grid redraws.
     */
    RoomAdapter roomAdapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        //设置根布局
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) this.getWindow().getDecorView());
        // initview must run before allClick, because allClick sets listeners on the views that
        // initview looks up; in the other order those fields would still be null.
        initview();
        allClick();
    }

    private void allClick() {
        mback.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        index_title_news.setOnClickListener(this);
        bgaRefreshLayout.setDelegate(this);
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));//设置上拉下拉样式
    }

    private void initview() {
        // getStringExtra gives null when the extra is absent and the equals call below would then
        // throw, so this screen needs a zone_id extra.
        zone_id = getIntent().getStringExtra("zone_id");
        tv_title = (TextView) findViewById(R.id.tv_title);
        if (zone_id.equals("1")){
            tv_title.setText("婚礼直播房间");
        }else if (zone_id.equals("2")){
            tv_title.setText("会议直播房间");
        }

        zanwu= (TextView) findViewById(R.id.zanwu);
        // The response callbacks use bgaRefreshLayout, roomAdapter and zanwu; the first two are
        // assigned further down, so this relies on the reply being handled after initview returns.
        room_list(page);
        mback = (ImageView) findViewById(R.id.back);
        index_title_news = (LinearLayout) findViewById(R.id.index_title_news);
        badgeView = new BadgeView(this);
        badgeView.setTargetView(index_title_news);
        // The badge count is a fixed 4 and is not read from any data here.
        badgeView.setBadgeCount(4);
        bgaRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshlayout);
        gridView = (MyGridView) findViewById(R.id.gridView);
        roomAdapter = new RoomAdapter(this,list);
        gridView.setAdapter(roomAdapter);
    }
    /**
     * Fetches one page of rooms and appends it to list, so pages add up until a refresh clears
     * list. The page number is sent as a string, e.g. "3".
     */
    private void room_list(int page) {
        //房间列表
        FinalHttp http = new FinalHttp();
        // Unlike enterRoom, this request sends no user id or sign, only the zone, the platform and
        // the page.
        AjaxParams params = new AjaxParams();
        params.put("zone_id", zone_id);
        params.put("from", "android");
        params.put("page", String.valueOf(page));
        Log.d(">>>>>>>>>>>>", "" + page);
        http.post(AppUrl.ROOMLIST, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.getInstance();
                LoadingView.startLoading(RoomActivity.this);
                super.onStart();
            }
            @Override
            public void onSuccess(String s) {
                LoadingView.getInstance();
                LoadingView.stopLoading();
                Log.d("room_list",s);
                try {
                    // getString throws JSONException when code or msg is absent, which jumps to
                    // the catch and leaves list as it was; the empty-state check and endRefreshing
                    // after the try still run.
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only code 200 adds rooms; any other code adds nothing but still reaches the
                    // empty-state check below.
                    if (code.equals("200")){
                        Log.d("room_list",msg);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray room = data.getJSONArray("room");
                        for (int i=0;i<room.length();i++){
                            RoomBean roomBean = new RoomBean();
                            JSONObject json = room.getJSONObject(i);
                            // Every key is required: a room missing any of them throws and stops
                            // the loop, so rooms parsed before it stay in list but
                            // notifyDataSetChanged is skipped for this reply.
                            roomBean.roomid = json.getString("order_room_id");
                            roomBean.imgUrl = json.getString("order_image");
                            roomBean.maleName = json.getString("order_man_name");
                            roomBean.femaleName = json.getString("order_lady_name");
                            roomBean.roomname = json.getString("order_room_name");
                            roomBean.order_room_encrypt = json.getString("order_room_encrypt");
                            list.add(roomBean);
                            //房间列表排序
                            ComparatorRoom comparator = new ComparatorRoom();
                            // Sorting the whole list after each add means rooms from earlier pages
                            // are reordered together with new ones, so a room's grid position can
                            // shift when a later page arrives.
                            Collections.sort(list,comparator);
                        }
                        roomAdapter.notifyDataSetChanged();
                    }else if (msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(RoomActivity.this,"您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(RoomActivity.this,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("listsize", ">>>>>>>"+list.size());
                // An empty list after the reply, e.g. a zone with no rooms on page 1 or a failed
                // parse on a refresh, makes zanwu visible; any room hides it again.
                if (list.size() == 0) {
                    zanwu.setVisibility(View.VISIBLE);
                } else {
                    zanwu.setVisibility(View.GONE);
                }
                bgaRefreshLayout.endRefreshing();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingView.getInstance();
                LoadingView.stopLoading();
                // The refresh is ended on failure too, so a failed pull-down does not leave the
                // header spinning.
                bgaRefreshLayout.endRefreshing();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.index_title_news:
                //消息
                startActivity(new Intent(this,NewsActivity.class));
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //进入房间,先判断登录没有
        if ((boolean) SPUtils.get(this,"isLogin",false)){
            //判断是否需要验证码 2需要
            if (list.get(position).getOrder_room_encrypt().equals("2")){
                roomCode(position);
            }else {
                enterRoom(position);
            }
        } else {
            UtilToast.show(this, "请登录！");
        }
    }

    /**
     * Shows the code dialog for the room at this position. An empty entry only shows a toast and
     * keeps the dialog open.
     */
    public void roomCode(final int position){
        // A new dialog replaces the static one on each call, so enterRoom always reads the code
        // typed into the latest dialog.
        dialog = new RoomCode(this);
        dialog.show();
        dialog.setClickListener(new RoomCode.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Only emptiness is checked here; the server judges the code itself and answers
                // 5204 when it is wrong.
                if (dialog.code.getText().toString().equals("")){
                    UtilToast.show(RoomActivity.this,"请输入验证码");
                }else {
                    //验证码不为空，进入房间
                    enterRoom(position);
                    // enterRoom only starts the request before this dismiss, and its callback
                    // reads dialog.code again afterwards, so the typed text must still be in the
                    // dismissed dialog.
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Asks the server to enter the room at this position. On code 200 it fills the shared live lists
     * and the photo and video lists, then starts the splash screen for the zone.
     */
    public void enterRoom(final int position){
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // A missing stored userid or token falls back to an empty string.
        params.put("user_id", (String) SPUtils.get(RoomActivity.this, "userid", ""));
        params.put("from", "android");
        params.put("zone_id", zone_id);
        try {
            // The sign is Tools.md5Encode applied to the ENTERROOM address joined with the stored
            // token, so it changes whenever the token changes; if encoding throws, the request
            // goes without a sign.
            params.put("sign", Tools.md5Encode(AppUrl.ENTERROOM+SPUtils.get(RoomActivity.this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("room_id",list.get(position).roomid);
        //判断是否需要验证码 2需要
        if (list.get(position).getOrder_room_encrypt().equals("2")){
            // The code is sent only for rooms marked "2"; other rooms send an empty code.
            params.put("code",dialog.code.getText().toString());
        }else {
            params.put("code","");
        }

        http.post(AppUrl.ENTERROOM, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                Log.d("111111111111111", "111111111111111");
                LoadingView.getInstance();
                LoadingView.startLoading(RoomActivity.this);
                super.onStart();
            }
            @Override
            public void onSuccess(String s) {
                LoadingView.getInstance();
                LoadingView.stopLoading();
                // Cleared on every response, so an error reply also leaves the live lists, photoList
                // and videoList empty, and a room with fewer slots keeps none of an earlier room's.
                liveList.clear();
                liveList2.clear();
                liveList3.clear();
                liveList4.clear();
                liveList5.clear();
                liveList6.clear();
                photoList.clear();
                videoList.clear();
                final Intent intent = new Intent();
                Log.d("enterroom","ssssssssss"+s);
                try {
                    JSONObject jsObject = new JSONObject(s);
                    // optString gives an empty string for a missing key, so a reply without code
                    // matches none of the branches below and shows no toast.
                    String code = jsObject.optString("code");
                    String msg = jsObject.optString("msg");
                    if (code.equals("200")) {
                        JSONObject jsonObject = jsObject.optJSONObject("data");
                        order_frame = jsonObject.optString("order_frame");
                        String nice = jsonObject.optString("liked");
                        // A reply without node_time passes "0" to the splash screen.
                        if (jsonObject.has("node_time")){
                            String node_time = jsonObject.optString("node_time");
                            intent.putExtra("node_time", node_time);
                        }else {
                            intent.putExtra("node_time", "0");
                        }
                        MarriedApp.roomBean.setMaleName(jsonObject.optString("man_name"));
                        MarriedApp.roomBean.setFemaleName(jsonObject.optString("lady_name"));
                        MarriedApp.roomBean.setAddress(jsonObject.optString("order_address"));
                        JSONArray jsArrayPhoto = jsonObject.optJSONArray("photo_list");
                        JSONArray jsonArrayVideo = jsonObject.optJSONArray("video_list");
                        for (int i = 0; i < jsArrayPhoto.length(); i++) {
                            // Each photo overwrites the shared roomBean's image, so it ends
                            // holding the last url, e.g. the third of three photos.
                            MarriedApp.roomBean.setImgUrl(jsArrayPhoto.getString(i));
                            photoList.add(jsArrayPhoto.getString(i));
                        }
                        for (int i = 0; i < jsonArrayVideo.length(); i++) {
                            videoList.add(jsonArrayVideo.getString(i));
                        }
                        if (jsonObject.has("live_list")) {
                            JSONArray liveListArray = jsonObject.optJSONArray("live_list");
                            // Only the first group of live_list is read; its arrays 0 to 5 map in
                            // order to liveList through liveList6, and any array the group lacks
                            // leaves its list empty from the clear at the top.
                            JSONArray liveGroup = liveListArray.optJSONArray(0);
                            // Array 0 is read with getJSONArray, which throws when it is missing,
                            // so the catch skips the splash start; arrays 1 to 5 use optJSONArray
                            // and are simply skipped when absent.
                            JSONArray array1 = liveGroup.getJSONArray(0);
                            if (array1!=null){
                                liveList.clear();
                                for (int j = 0; j < array1.length(); j++) {
                                    JSONObject item = array1.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    // optString gives empty strings for missing keys, so an item
                                    // lacking a field still becomes a LiveBean with that field
                                    // empty.
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList.add(liveBean);
                                }
                            }
                            JSONArray array2 = liveGroup.optJSONArray(1);
                            if (array2!=null){
                                liveList2.clear();
                                for (int j = 0; j < array2.length(); j++) {
                                    JSONObject item = array2.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList2.add(liveBean);
                                }
                            }
                            JSONArray array3 = liveGroup.optJSONArray(2);
                            if (array3!=null){
                                liveList3.clear();
                                for (int j = 0; j < array3.length(); j++) {
                                    JSONObject item = array3.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList3.add(liveBean);
                                }
                            }
                            JSONArray array4 = liveGroup.optJSONArray(3);
                            if (array4!=null){
                                liveList4.clear();
                                for (int j = 0; j < array4.length(); j++) {
                                    JSONObject item = array4.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList4.add(liveBean);
                                }
                            }
                            JSONArray array5 = liveGroup.optJSONArray(4);
                            if (array5!=null){
                                liveList5.clear();
                                for (int j = 0; j < array5.length(); j++) {
                                    JSONObject item = array5.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList5.add(liveBean);
                                }
                            }
                            JSONArray array6 = liveGroup.optJSONArray(5);
                            if (array6!=null){
                                liveList6.clear();
                                for (int j = 0; j < array6.length(); j++) {
                                    JSONObject item = array6.optJSONObject(j);
                                    LiveBean liveBean = new LiveBean();
                                    liveBean.setIs_del(item.optString("is_del"));
                                    liveBean.setMachine_id(item.optString("machine_id"));
                                    liveBean.setUrl(item.optString("url"));
                                    liveBean.setIndex(item.optString("index"));
                                    liveList6.add(liveBean);
                                }
                            }
                        }
                        // zone "1" sends order_frame to SplashActivity, and zone "2" sends the
                        // room name to SplashActivity2; both then get the extras set below.
                        if (zone_id.equals("1")) {
                            intent.setClass(RoomActivity.this, SplashActivity.class);
                            intent.putExtra("order_frame", order_frame);
                        } else if (zone_id.equals("2")) {
                            intent.setClass(RoomActivity.this, SplashActivity2.class);
                            intent.putExtra("roomname", list.get(position).roomname);
                        }
                        intent.putExtra("roomid", list.get(position).roomid);
                        //是否需要验证码
                        if (list.get(position).getOrder_room_encrypt().equals("2")){
                            intent.putExtra("code", dialog.code.getText().toString());
                        }else {
                            intent.putExtra("code", "");
                        }
                        Log.d("nice", nice);
                        intent.putExtra("nice", nice);
                        intent.putExtra("zone_id", zone_id);
                        // These lists are this activity's fields, cleared and refilled by the next
                        // enterRoom reply.
                        intent.putStringArrayListExtra("photoList", photoList);
                        intent.putStringArrayListExtra("videoList", videoList);
                        RoomActivity.this.startActivity(intent);
                    }
                    // These are separate ifs on one code value, so at most one of the four toasts
                    // shows, while the ILLEGAL_SIGN check on msg runs whatever the code is.
                    if (code.equals("5204")) {
                        UtilToast.show(RoomActivity.this, "验证码输入错误");
                    }
                    if (code.equals("5203")) {
                        UtilToast.show(RoomActivity.this, "房间尚未开启");
                    }
                    //房间是否关闭
                    if (code.equals("5205")) {
                        UtilToast.show(RoomActivity.this, "房间已经关闭");
                    }
                    if (code.equals("5202")) {
                        UtilToast.show(RoomActivity.this, "房间不存在");
                    }
                    if (msg.equals("ILLEGAL_SIGN ,签名不正确")){
                        MarriedApp.isLoginFalse();
                        UtilToast.show(RoomActivity.this,"您的账号已在其他设备登陆，请重新登陆");
                        startActivity(new Intent(RoomActivity.this,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LoadingView.getInstance();
                LoadingView.stopLoading();
                // A failed request only hides the loading view; the live lists and the photo and
                // video lists keep whatever the last reply left.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing and setting the page back to 1 makes a refresh reload from the first page
        // instead of appending. This runs on the UI thread, which the grid reads list on; the
        // room_list answer ends the refresh.
        list.clear();
        // Notifying right after the clear empties the grid at once, before the first page comes
        // back.
        roomAdapter.notifyDataSetChanged();
        page=1;
        room_list(page);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true below tells the layout that loading has begun; onPostExecute ends the
        // indicator once room_list has sent the next request, without waiting for its reply.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                page++;
                room_list(page);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs after doInBackground returns, so the load-more footer closes even if the
                // page request later fails.
                bgaRefreshLayout.endLoadingMore();
            }
        }.execute();
        return true;
    }
}
