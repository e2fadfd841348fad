/*
 * Lets the user search for rooms by text and enter one. searchData posts the text in search_edit
 * to AppUrl.SEARCH and turns the returned "room" array into SearchBean rows in list, which the
 * adapter shows. A row tap goes through onItemClick, which needs the stored "isLogin" flag. Rooms
 * whose encrypt value is "2" first open a RoomCode dialog; other rooms go straight to enterRoom.
 * enterRoom posts to AppUrl.ENTERROOM and, on code "200", fills the shared static live lists, the
 * photo and video lists and MarriedApp.roomBean, then starts a splash screen chosen by zone id.
 * list must be filled by a search before any row can be tapped.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.Bean.SearchBean;
import com.zenrozo.cytd.merrilymerrily.adapter.SearchAdapter;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.LoadingView;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.RoomCode;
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
 * This activity is its own listener for clicks on back and search_image and for taps on rows of
 * search_list, so onClick and onItemClick below receive those events.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back, search_image;
    private EditText search_edit;
    private ListView search_list;
    private SearchAdapter searchadapter;
    /**
     * These lists are public and static, so other screens can read them after enterRoom fills
     * them. liveList takes the inner array at index 0 of the live group, liveList2 index 1, and so
     * on up to liveList6 at index 5.
     */
    public static List<LiveBean> liveList = new ArrayList<>();
    public static List<LiveBean> liveList2 = new ArrayList<>();
    public static List<LiveBean> liveList3 = new ArrayList<>();
    public static List<LiveBean> liveList4 = new ArrayList<>();
    public static List<LiveBean> liveList5 = new ArrayList<>();
    public static List<LiveBean> liveList6 = new ArrayList<>();
    /**
     * The photo and video URLs from the room-entry response; they are handed to the splash screen
     * as string-list extras.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    private ArrayList<String> videoList = new ArrayList<>();
    /**
     * Set from the entry response; only the zone "1" screen receives it as an extra.
     */
    private String order_frame;
    /**
     * Shown when a search response leaves list empty and hidden otherwise; see the end of
     * searchData's onSuccess.
     */
    TextView zanwu;
    /**
     * The latest RoomCode dialog. enterRoom reads its code field both when building the request
     * and again when building the intent, so for rooms that need a code it must exist before
     * enterRoom runs.
     */
    RoomCode dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // Runs after setContentView, so the decor view already holds the inflated layout that the
        // scale helper walks.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) getWindow().getDecorView());
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        zanwu = (TextView) findViewById(R.id.zanwu);
        search_image = (ImageView) findViewById(R.id.search_image);
        search_edit = (EditText) findViewById(R.id.search_edit);
        // A search can start two ways, from the keyboard's search action here or from a tap on
        // search_image in onClick, and both end in searchData.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) { //判断按键ID
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchData();
                        break;
                }
                // Returning false means the action is not marked as consumed, so the default
                // editor handling still runs after the search starts.
                return false;
            }
        });

        search_list = (ListView) findViewById(R.id.search_list);
        search_list.setOnItemClickListener(this);
        back.setOnClickListener(this);
        search_image.setOnClickListener(this);
        // The adapter holds the same list object that searchData refills in place, so calling
        // notifyDataSetChanged is enough to redraw it. Assigning a new list to the field would
        // leave the adapter showing the old one.
        searchadapter = new SearchAdapter(list, this);
        search_list.setAdapter(searchadapter);
    }

    private void searchData() {
        FinalHttp fh = new FinalHttp();
        AjaxParams ap = new AjaxParams();

        // The raw field text is sent as is; an empty field still sends a request.
        ap.put("info", search_edit.getText().toString());
        ap.put("from", "android");
        // The loading view is started in onStart and stopped in both onSuccess and onFailure, so
        // each request leaves it closed whichever way it ends.
        fh.post(AppUrl.SEARCH, ap, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                LoadingView.startLoading(SearchActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.d("sssw", t);
                LoadingView.stopLoading();
                try {
                    JSONObject obj = new JSONObject(t);
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");

                    // The code is compared as a string. Only "200" leads to the data.room array
                    // being read.
                    if (code.equals("200")) {
                        JSONObject object = obj.getJSONObject("data");
                        JSONArray array = object.getJSONArray("room");

                        // list is cleared only on a "200" response. On any other code the previous
                        // rows stay, so a search that returns 3 rows followed by a failing one
                        // still shows those 3 rows with zanwu hidden.
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject room = array.getJSONObject(i);
                            SearchBean searchbean = new SearchBean();
                            searchbean.setOrder_room_id(room.optString("order_room_id"));
                            searchbean.setOrder_image(room.optString("order_image"));
                            searchbean.setOrder_man_name(room.optString("order_man_name"));
                            searchbean.setOrder_lady_name(room.optString("order_lady_name"));
                            // The value read under the key order_room_encrypy becomes the encrypt
                            // flag that onItemClick and enterRoom compare with "2" to decide
                            // whether a room code is needed.
                            searchbean.setOrder_room_encrypt(room.optString("order_room_encrypy"));
                            searchbean.setOrder_zone_id(room.optString("order_zone_id"));
                            searchbean.setRoom(room.optString("order_room_name"));
                            list.add(searchbean);
                        }
                        searchadapter.notifyDataSetChanged();
                    } else if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                        MarriedApp.isLoginFalse();
                        UtilToast.show(SearchActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                        Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This check runs after every parsed or failed response, so zanwu always matches
                // the current size of list.
                if (list.size() == 0) {
                    zanwu.setVisibility(View.VISIBLE);
                } else {
                    zanwu.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure leaves list, the adapter and zanwu exactly as they were before
                // the request.
                LoadingView.stopLoading();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back and search_image ids are handled. Back finishes the activity without
        // waiting for any request still in flight.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_image:
                searchData();
                // searchData is asynchronous, so this redraw shows the current rows. The new rows
                // appear when onSuccess calls notifyDataSetChanged again.
                searchadapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Although declared here, this initializer runs when the activity object is built, before
     * onCreate, so initView already hands the adapter a non-null list.
     */
    List<SearchBean> list = new ArrayList<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored login flag defaults to false, so a user who never logged in only sees the
        // login toast.
        if ((Boolean) SPUtils.get(SearchActivity.this, "isLogin", false)) {
            // Only "2" asks for a code first. Any other value, including an empty string from a
            // missing key, enters the room directly.
            if (list.get(position).getOrder_room_encrypt().equals("2")) {
                roomCode(position);
            } else {
                enterRoom(position);
            }
        } else {
            UtilToast.show(this, "请登录！");
        }

    }

    //房间号验证码输入框
    public void roomCode(final int position) {
        // A new dialog replaces the field each time, so enterRoom reads the code from the dialog
        // opened for this tap.
        dialog = new RoomCode(this);
        dialog.show();
        dialog.setClickListener(new RoomCode.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // An empty code keeps the dialog open with a toast. Otherwise enterRoom reads the
                // code while the dialog is still showing, and only then is the dialog dismissed;
                // the field keeps the dismissed dialog, whose text onSuccess reads again.
                if (dialog.code.getText().toString().equals("")) {
                    UtilToast.show(SearchActivity.this, "请输入验证码");
                } else {
                    enterRoom(position);
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     * Asks the server to let the user into the room at this position and, on code "200", starts the
     * splash screen for that room's zone. The position must still be valid in list when the response
     * arrives.
     */
    public void enterRoom(final int position) {
        {
            FinalHttp fh = new FinalHttp();
            AjaxParams ap = new AjaxParams();
            // The user id comes from shared preferences, with an empty string as default.
            ap.put("user_id", (String) SPUtils.get(SearchActivity.this, "userid", ""));
            ap.put("from", "android");
            ap.put("zone_id", list.get(position).getOrder_zone_id());
            try {
                // The signature is the MD5 of the ENTERROOM URL followed by the stored token. If
                // encoding fails, the request is still sent, without a sign parameter.
                ap.put("sign",
                        Tools.md5Encode(AppUrl.ENTERROOM
                                + SPUtils.get(SearchActivity.this, "token", "")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ap.put("room_id", list.get(position).getOrder_room_id());

            // The same encrypt test as in onItemClick decides whether the typed code or an empty
            // string is sent.
            if (list.get(position).getOrder_room_encrypt().equals("2")) {
                ap.put("code", dialog.code.getText().toString());
            } else {
                ap.put("code", "");
            }
            fh.post(AppUrl.ENTERROOM, ap, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    Log.d("111111111111111", "111111111111111");
                    LoadingView.getInstance();
                    // LoadingView.getInstance is called before the static start and stop calls
                    // here and in onSuccess.
                    LoadingView.startLoading(SearchActivity.this);
                    super.onStart();
                }

                @Override
                public void onSuccess(String t) {
                    LoadingView.getInstance();
                    LoadingView.stopLoading();
                    // The live lists and the photo and video lists are cleared on every response,
                    // even when the code is not "200". A failed entry therefore leaves them empty.
                    liveList.clear();
                    liveList2.clear();
                    liveList3.clear();
                    liveList4.clear();
                    liveList5.clear();
                    liveList6.clear();
                    photoList.clear();
                    videoList.clear();
                    Log.d("enterroom", "ssssssssss" + t);
                    try {
                        // Any JSONException from here on jumps to the catch at the end, so no
                        // screen is started and no code toast is shown.
                        JSONObject jsObject = new JSONObject(t);
                        String code = jsObject.optString("code");
                        String msg = jsObject.optString("msg");
                        if (code.equals("200")) {
                            // Names and address go into the shared MarriedApp.roomBean, where
                            // other screens can read them.
                            JSONObject jsonObject = jsObject.optJSONObject("data");
                            order_frame = jsonObject.optString("order_frame");
                            String nice = jsonObject.optString("liked");
                            MarriedApp.roomBean.setMaleName(jsonObject.optString("man_name"));
                            MarriedApp.roomBean.setFemaleName(jsonObject.optString("lady_name"));
                            MarriedApp.roomBean.setAddress(jsonObject.optString("order_address"));

                            JSONArray jsArrayPhoto = jsonObject
                                    .optJSONArray("photo_list");
                            JSONArray jsArrayVideo = jsonObject
                                    .optJSONArray("video_list");
                            // setImgUrl is called once for each photo, so roomBean ends up with
                            // the last one. For photos [a, b, c] roomBean holds c, while photoList
                            // holds all three.
                            for (int k = 0; k < jsArrayPhoto.length(); k++) {
                                MarriedApp.roomBean.setImgUrl(jsArrayPhoto
                                        .getString(k));
                                photoList.add(jsArrayPhoto.getString(k));
                            }
                            for (int k = 0; k < jsArrayVideo.length(); k++) {
                                videoList.add(jsArrayVideo.getString(k));
                            }
                            // live_list is an array of arrays, and only its first element, the
                            // live group, is read. A group with two inner arrays fills liveList
                            // and liveList2, and liveList3 to liveList6 stay empty from the clears
                            // at the top of onSuccess.
                            if (jsonObject.has("live_list")) {
                                JSONArray liveListArray = jsonObject
                                        .optJSONArray("live_list");
                                JSONArray liveGroup = liveListArray.optJSONArray(0);
                                // getJSONArray throws if index 0 is missing, which sends control
                                // to the catch before any intent is built. The other five groups
                                // use optJSONArray and are simply skipped when absent.
                                JSONArray array = liveGroup.getJSONArray(0);

                                if (array != null) {
                                    liveList.clear();
                                    for (int k = 0; k < array.length(); k++) {
                                        JSONObject item = array
                                                .optJSONObject(k);
                                        // Each field is read with optString, so a missing key
                                        // gives an empty string rather than an error.
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList.add(liveBean);
                                    }
                                }
                                // Same parsing as above for the second inner array, into
                                // liveList2.
                                JSONArray array1 = liveGroup.optJSONArray(1);
                                if (array1 != null) {
                                    liveList2.clear();
                                    for (int k = 0; k < array1.length(); k++) {
                                        JSONObject item = array1
                                                .optJSONObject(k);
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList2.add(liveBean);
                                    }
                                }
                                // Third inner array, into liveList3.
                                JSONArray array2 = liveGroup.optJSONArray(2);
                                if (array2 != null) {
                                    liveList3.clear();
                                    for (int k = 0; k < array2.length(); k++) {
                                        JSONObject item = array2
                                                .optJSONObject(k);
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList3.add(liveBean);
                                    }
                                }
                                // Fourth inner array, into liveList4.
                                JSONArray array3 = liveGroup.optJSONArray(3);
                                if (array3 != null) {
                                    liveList4.clear();
                                    for (int k = 0; k < array3.length(); k++) {
                                        JSONObject item = array3
                                                .optJSONObject(k);
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList4.add(liveBean);
                                    }
                                }
                                // Fifth inner array, into liveList5.
                                JSONArray array4 = liveGroup.optJSONArray(4);
                                if (array4 != null) {
                                    liveList5.clear();
                                    for (int k = 0; k < array4.length(); k++) {
                                        JSONObject item = array4
                                                .optJSONObject(k);
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList5.add(liveBean);
                                    }
                                }
                                // Sixth inner array, into liveList6.
                                JSONArray array5 = liveGroup.optJSONArray(5);
                                if (array5 != null) {
                                    liveList6.clear();
                                    for (int k = 0; k < array5.length(); k++) {
                                        JSONObject item = array5
                                                .optJSONObject(k);
                                        LiveBean liveBean = new LiveBean();
                                        liveBean.setIs_del(item
                                                .optString("is_del"));
                                        liveBean.setMachine_id(item
                                                .optString("machine_id"));
                                        liveBean.setUrl(item
                                                .optString("url"));
                                        liveBean.setIndex(item
                                                .optString("index"));
                                        liveList6.add(liveBean);
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            // The target screen depends on the zone id of the tapped row. Zone "1"
                            // opens SplashActivity with order_frame, and zone "2" opens
                            // SplashActivity2 with the room name; no other value sets a target
                            // class.
                            if (list.get(position).getOrder_zone_id().equals("1")) {
                                intent.setClass(SearchActivity.this, SplashActivity.class);
                                intent.putExtra("order_frame", order_frame);
                            } else if (list.get(position).getOrder_zone_id().equals("2")) {
                                intent.setClass(SearchActivity.this, SplashActivity2.class);
                                intent.putExtra("roomname", list.get(position).getRoom());
                            }

                            intent.putExtra("roomid", list.get(position).getOrder_room_id());
                            // The code extra repeats the request's rule, so the splash screen gets
                            // the code that was used to enter.
                            if (list.get(position).getOrder_room_encrypt().equals("2")) {
                                intent.putExtra("code", dialog.code.getText().toString());
                            } else {
                                intent.putExtra("code", "");
                            }
                            Log.d("nice", nice);
                            intent.putExtra("nice", nice);
                            intent.putExtra("zone_id", list.get(position).getOrder_zone_id());
                            // Only the photo and video lists travel as extras. The live lists stay
                            // in the static fields, where the next screen can read them.
                            intent.putStringArrayListExtra("photoList", photoList);
                            intent.putStringArrayListExtra("videoList", videoList);
                            startActivity(intent);


                        }
                        // These checks are separate ifs after the "200" branch, but each tests a
                        // different code, so at most one toast is shown per response.
                        if (code.equals("5204")) {
                            UtilToast.show(SearchActivity.this, "验证码输入错误");
                        }
                        if (code.equals("5203")) {
                            UtilToast.show(SearchActivity.this, "房间尚未开启");
                        }
                        if (code.equals("5205")) {
                            UtilToast.show(SearchActivity.this, "房间已经关闭");
                        }
                        if (code.equals("5202")) {
                            UtilToast.show(SearchActivity.this, "房间不存在");
                        }
                        {
                            // The sign check runs whatever the code was, and handles a rejected
                            // signature the same way searchData does.
                            if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                                MarriedApp.isLoginFalse();
                                UtilToast.show(SearchActivity.this, "您的账号已在其他设备登陆，请重新登陆");
                                Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }

                        }
                    } catch (JSONException e) {
                        // A parse error only prints the trace. The loading view was already
                        // stopped at the top of onSuccess, and the cleared lists stay empty.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Network failures close the loading view. This screen shows no message for
                    // them.
                    LoadingView.stopLoading();
                    super.onFailure(t, errorNo, strMsg);
                }

            });

        }
    }


}
