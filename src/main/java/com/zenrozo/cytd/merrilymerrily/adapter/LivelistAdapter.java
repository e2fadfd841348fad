/*
 * Renders each LiveBean as a single text cell showing its machine id and a two-digit position
 * number, with one row highlighted as selected. changSelected stores the chosen position and
 * redraws only when it changes; getView then marks the matching row's text view as selected.
 * delvideoPost asks the server to delete the playback at a given position. On a "200" reply it
 * removes that entry from the list and redraws. The list is the same instance the caller passes to
 * the constructor, so removals are visible to both.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.Bean.LiveBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LivelistAdapter extends BaseAdapter{
    /**
     * The initializer is replaced by the constructor, which stores the caller's list itself.
     */
    List<LiveBean> list = new ArrayList<>();
    Context context;
    public TextView id;
    public ImageView del;
    public ImageView start;
    public ImageView pause;
    String zoneid;
    String roomid;

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * changSelected picks another.
     */
    private int select = 0;


    public LivelistAdapter(List<LiveBean> list,Context context) {
        this.list = list;
        this.context=context;
    }
    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        // Positions serve as ids, so every later id shifts down by one when an entry is removed.
        return i;
    }

    public void  changSelected(int position){
        // Skipping an equal position avoids a full redraw when the same row is chosen again.
        if(position != select){
            select = position;
            notifyDataSetChanged();
        }
    }
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // A recycled row already carries its ViewHolder as the tag, so inflation and findViewById
        // run only for new rows.
        if(view==null){
            vh=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_livelist, null);
            MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
            vh.name=(TextView)view.findViewById(R.id.videoid);
            view.setTag(vh);
        }else {
            vh=(ViewHolder) view.getTag();
        }
        // Both branches are needed because a recycled view may still hold the selected state from
        // the row it showed before.
        if(select == i){
            vh.name.setSelected(true);
        }else{
            vh.name.setSelected(false);
        }
        // The label number is 1-based and zero-padded to two digits: position 4 gives index 5 and
        // shows "05", while position 12 shows "13".
        int index = i + 1;
        if (index < 10) {
            vh.name.setText(list.get(i).getMachine_id() + "机位" + "\n" + "0" + index);
        } else if (index >= 10) {
            vh.name.setText(list.get(i).getMachine_id() + "机位" + "\n" + index);
        }
        return view;
    }
    public class ViewHolder {
        public TextView name;
    }
    /**
     * 删除视频接口
     */
    private void delvideoPost(final int i) {
        // i is the list position of the entry to delete; its machine_id and index identify the
        // playback, and room_id and zone_id come from this adapter's fields.
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("user_id",(String)SPUtils.get(context,"userid",""));
        params.put("from","android");
        params.put("room_id",roomid);
        params.put("zone_id",zoneid);
        params.put("machine_id",list.get(i).getMachine_id());
        params.put("index",list.get(i).getIndex());
        try {
            // Signed the same way as the other requests, with the MD5 of the endpoint URL joined
            // with the stored token.
            params.put("sign", Tools.md5Encode(AppUrl.DEL_PLAYBACK + SPUtils.get(context,"token","")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        fh.post(AppUrl.DEL_PLAYBACK, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.d("DEL_PLAYBACK",s);
                    String ret = jsonObject.optString("code");
                    if (ret.equals("200")) {
                        // Removing by position and then notifying makes getView renumber every
                        // later row from its new position.
                        list.remove(i);
                        notifyDataSetChanged();
                        UtilToast.show(context,"删除成功");
                    }else {
                        String msg = jsonObject.optString("msg");
                        // Only the sign-rejection message marks the login as invalid, and unlike
                        // VideoRecords no login screen is opened; other failures show nothing.
                        if (msg.equals("ILLEGAL_SIGN ,签名不正确")) {
                            MarriedApp.isLoginFalse();
                            UtilToast.show(context, "您的账号已在其他设备登陆，请重新登陆");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network failure only reaches the base handler, so the list and the view stay
                // unchanged.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

}
