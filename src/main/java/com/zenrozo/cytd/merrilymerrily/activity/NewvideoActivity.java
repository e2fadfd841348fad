/*
 * Plays a room's live panorama streams and lets the viewer like the room and write a blessing.
 * onCreate picks six shared live lists by where the user came from, starts the player, shows list
 * 0 and asks the server for a refresh. The fields current and selected record which list and which
 * camera position are shown. showList, the grid clicks and refreshPost all change these fields or
 * the lists and then call play, which restarts the player only when the chosen URL differs from
 * playing. Likes and refreshes are signed and carry the room id, zone and code from the intent.
 * The surface view follows the activity's resume and pause, and the player is released on destroy.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;
import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
import com.zenrozo.cytd.merrilymerrily.adapter.LivelistAdapter;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;
import com.zenrozo.cytd.merrilymerrily.window.MessageWindow;
import com.zenrozo.cytd.merrilymerrily.window.ScrollDialog;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live room. Plays the room's live streams in the panorama player: the six live lists that
 * entering the room filled (the meeting splash fills its own, and is the only one that sends
 * "people"; a wedding room was entered from the room grid or from the search). The camera
 * positions of the current list pick the stream, the list dialog picks the list, and refresh
 * brings the lists up to date.
 */
public class NewvideoActivity extends AppCompatActivity implements View.OnClickListener {
    private PanoPlayerSurfaceView panoView;
    PanoPlayer player;
    private GridView livelist;
    private TextView niceText, blessing;
    private LivelistAdapter adapter;
    ScrollDialog scrollDialog;
    MessageWindow messageWindow;
    /**
     * Six lists, indexed 0-5 by the list dialog. Arrays.asList wraps only the references, so these
     * are the very static lists of the source activity, and refreshPost's clear and add change
     * them there too.
     */
    List<List<LiveBean>> lists;
    /**
     * current is the index of the shown list. selected is the camera position within it and is
     * reset to 0 whenever the list changes.
     */
    private int current, selected;
    /**
     * The URL last handed to the player. It is null until the first play, so the first call always
     * starts a stream.
     */
    String playing;
    String roomid, code, zoneid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newvideo);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) getWindow().getDecorView());
        Intent intent = getIntent();
        roomid = intent.getStringExtra("roomid");
        code = intent.getStringExtra("code");
        zoneid = intent.getStringExtra("zone_id");
        // The people extra is checked first, so it wins even when RoomActivity's lists hold
        // entries. The head count is shown with 人 appended.
        if (intent.hasExtra("people")) {
            lists = Arrays.asList(SplashActivity2.liveList, SplashActivity2.liveList2, SplashActivity2.liveList3,
                    SplashActivity2.liveList4, SplashActivity2.liveList5, SplashActivity2.liveList6);
            ((TextView) findViewById(R.id.people)).setText(intent.getStringExtra("people") + "人");
        } else if (RoomActivity.liveList.isEmpty()) {
            lists = Arrays.asList(SearchActivity.liveList, SearchActivity.liveList2, SearchActivity.liveList3,
                    SearchActivity.liveList4, SearchActivity.liveList5, SearchActivity.liveList6);
        } else {
            lists = Arrays.asList(RoomActivity.liveList, RoomActivity.liveList2, RoomActivity.liveList3,
                    RoomActivity.liveList4, RoomActivity.liveList5, RoomActivity.liveList6);
        }
        panoView = (PanoPlayerSurfaceView) findViewById(R.id.pano_view);
        // The player renders into panoView through setRenderer. The later onResume, onPause and
        // release calls act on this pair.
        player = new PanoPlayer(panoView, this);
        panoView.setRenderer(player);
        niceText = (TextView) findViewById(R.id.nice);
        niceText.setText(intent.getStringExtra("nice"));
        blessing = (TextView) findViewById(R.id.blessing);
        findViewById(R.id.like).setOnClickListener(this);
        findViewById(R.id.switch_list).setOnClickListener(this);
        findViewById(R.id.bless).setOnClickListener(this);
        livelist = (GridView) findViewById(R.id.livelist);
        livelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before play, so play reads the new selection. The adapter
                // is told as well, so it can mark the row.
                selected = position;
                adapter.changSelected(position);
                play();
            }
        });
        // showList runs first, so a stream from the lists already in memory plays while the
        // refresh is in flight. The refresh then replays only if that URL changed.
        showList(0);
        refreshPost();
    }

    /** Shows list k (0-5) with its first camera position selected and plays it. */
    private void showList(int k) {
        current = k;
        selected = 0;
        // A new adapter is built for each list, so the grid shows list k's positions from scratch
        // and drops the previous list's marked row.
        adapter = new LivelistAdapter(lists.get(k), this);
        livelist.setAdapter(adapter);
        play();
    }

    /** Plays the selected camera position of the current list, unless it is already playing. */
    private void play() {
        List<LiveBean> list = lists.get(current);
        // Covers an empty list and a selection left past the end after a refresh shrank the list.
        // For example, selected 2 with a refreshed list of 2 entries returns here, and the old
        // stream keeps playing.
        if (selected >= list.size()) {
            return;
        }
        String url = list.get(selected).getUrl();
        // playing starts null, and equals(null) is false, so the first call plays. Tapping the
        // current position again, or a refresh that keeps the same URL, does not restart the
        // stream.
        if (!url.equals(playing)) {
            playing = url;
            PanoPlayerUrl playerUrl = new PanoPlayerUrl();
            playerUrl.SetVideoUrlImage(url, "");
            player.Play(playerUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like:
                likedPost();
                break;
            case R.id.switch_list:
                // The dialog and its listener are built once and reused. Buttons one to six map to
                // list indexes 0 to 5 through pick, and backcut only closes the dialog.
                if (scrollDialog == null) {
                    scrollDialog = new ScrollDialog(this);
                    scrollDialog.setClickListener(new ScrollDialog.ClickListenerInterface() {
                        public void backcut() { scrollDialog.dismiss(); }
                        public void buttonone() { pick(0); }
                        public void buttontwo() { pick(1); }
                        public void buttonthree() { pick(2); }
                        public void buttonfour() { pick(3); }
                        public void buttonfive() { pick(4); }
                        public void buttonsix() { pick(5); }
                    });
                }
                scrollDialog.show();
                break;
            case R.id.bless:
                // Built once and reused. Its confirm click writes the relation, name and wish into
                // the blessing line as "[relation] name：wish", makes the line visible and closes
                // the window.
                if (messageWindow == null) {
                    messageWindow = new MessageWindow(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            blessing.setText("[" + messageWindow.relation + "] " + messageWindow.fullname.getText()
                                    + "：" + messageWindow.benediction.getText());
                            blessing.setVisibility(View.VISIBLE);
                            messageWindow.dismiss();
                        }
                    });
                }
                messageWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the dialog and then shows list k with position 0 selected, which plays that list's
     * first stream if its URL differs.
     */
    private void pick(int k) {
        scrollDialog.dismiss();
        showList(k);
    }

    /**
     * Common fields of the signed room requests. The sign hashes the URL followed by the stored
     * token, so it must be built with the same URL that is posted to. room_id, zone_id and code
     * are taken from the intent as they arrived.
     */
    private AjaxParams roomParams(String url) {
        AjaxParams params = new AjaxParams();
        params.put("user_id", (String) SPUtils.get(this, "userid", ""));
        params.put("from", "android");
        params.put("room_id", roomid);
        params.put("zone_id", zoneid);
        params.put("code", code);
        try {
            params.put("sign", Tools.md5Encode(url + SPUtils.get(this, "token", "")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** Answers other than 200: a rejected sign logs out, anything else shows its message. */
    private void failed(JSONObject jsonObject) {
        String msg = jsonObject.optString("msg");
        // Only this exact message is treated as a session taken over by another login.
        if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
            MarriedApp.isLoginFalse();
            UtilToast.show(this, "您的账号已在其他设备登陆，请重新登陆");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            UtilToast.show(this, msg);
        }
    }

    /**
     * 刷新直播列表: live_list[0][k] replaces list k, the camera positions are redrawn and the
     * selected one plays if its stream changed.
     */
    private void refreshPost() {
        new FinalHttp().post(AppUrl.REFRESH, roomParams(AppUrl.REFRESH), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("REFRESH", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.optString("code").equals("200")) {
                        failed(jsonObject);
                        return;
                    }
                    // Only the first entry of live_list is read, and its k-th array replaces list
                    // k. A missing data or live_list, or an empty live_list, throws and is caught
                    // below, leaving every list as it was.
                    JSONArray group = jsonObject.getJSONObject("data").getJSONArray("live_list").getJSONArray(0);
                    for (int k = 0; k < lists.size(); k++) {
                        // optJSONArray returns null past the end or for a value that is not an
                        // array. So a group with fewer than six slots leaves the remaining lists
                        // untouched.
                        JSONArray slot = group.optJSONArray(k);
                        if (slot == null) {
                            continue;
                        }
                        // A list is cleared only when a slot for it arrived, so an absent slot
                        // never empties a list.
                        lists.get(k).clear();
                        for (int j = 0; j < slot.length(); j++) {
                            JSONObject item = slot.getJSONObject(j);
                            LiveBean bean = new LiveBean();
                            bean.setIs_del(item.optString("is_del"));
                            bean.setMachine_id(item.optString("machine_id"));
                            bean.setUrl(item.optString("url"));
                            bean.setIndex(item.optString("index"));
                            lists.get(k).add(bean);
                        }
                    }
                    // adapter belongs to the current list only. The other lists get fresh adapters
                    // when showList switches to them.
                    adapter.notifyDataSetChanged();
                    // Re-reads selected in the possibly changed current list. If position 1's URL
                    // changed, the new stream starts; otherwise nothing restarts.
                    play();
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

    /** 点赞: the room's new like count replaces the shown one. */
    private void likedPost() {
        new FinalHttp().post(AppUrl.LIKED, roomParams(AppUrl.LIKED), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("LIKED", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("code").equals("200")) {
                        // The returned liked value replaces the count that onCreate took from the
                        // nice extra.
                        niceText.setText(jsonObject.getJSONObject("data").optString("liked"));
                    } else {
                        failed(jsonObject);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle, so the panorama surface resumes and pauses with the
        // screen.
        panoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created once in onCreate and released here once the activity is destroyed.
        player.release();
    }
}
